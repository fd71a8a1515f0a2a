/*
 * Holds an exception's message and class name, converted into the l7.b.b_2 message nested in
 * ErrorStackTrace's conversion.
 */
package com.solraren.android.error.analysis.internal.crash

import com.solraren.android.sdk.l7

public data class ExceptionData(
    val message: String,
    val clazz: String,
) {
    internal fun toAnalyticsProto(): l7.b.b_2 =
        l7.b.b_2
            .a()
            .b(message)
            .a(clazz)
            .a()
}
