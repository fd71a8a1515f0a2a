/*
 * Holds the data describing one crashed app's threads and converts it into an r7 message that
 * wraps a single l7 message.
 */
package com.solraren.android.error.analysis.internal.crash

import com.solraren.android.sdk.l7
import com.solraren.android.sdk.r7

public data class AndroidThreadReport(
    val packageName: String,
    val applicationVersion: String,
    val errorStackTrace: ErrorStackTrace,
    val threads: List<ThreadData>,
    val mappingVersion: String,
) {
    /**
     * The stack trace and every thread convert themselves, so the whole nested tree is built in
     * this one call.
     */
    internal fun toAnalyticsProto(): r7 =
        r7
            .a()
            .a(
                l7
                    .a()
                    .c(this.packageName)
                    .a(this.applicationVersion)
                    .a(this.errorStackTrace.toAnalyticsProto())
                    .b(this.mappingVersion)
                    .a(this.threads.map { it.toAnalyticsProto() })
                    .a(),
            ).a()
}
