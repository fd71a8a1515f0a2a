/*
 * Holds one stack frame and converts it, along with its mutable repeat count and id, into an
 * analytics proto message.
 */
package com.solraren.android.error.analysis.internal.crash

import com.solraren.android.sdk.l7

internal data class Frame(
    val file: String,
    val clazz: String,
    val method: String,
    val line: Int,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it and it starts at
     * zero.
     */
    var repeatedCount = 0
    var frameId = 0

    /**
     * Wraps this frame's data into its analytics proto message.
     */
    internal fun toAnalyticsProto(): l7.c =
        l7.c.a().a(
            l7.d.a()
                .a(frameId)
                .b(file)
                .a(clazz)
                .c(method)
                .b(line)
                .c(repeatedCount)
                .a(),
        ).a()
}
