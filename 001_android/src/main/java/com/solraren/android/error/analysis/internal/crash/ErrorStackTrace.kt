/*
 * Converts a stack trace, and recursively its cause chain, into l7.b messages.
 */
package com.solraren.android.error.analysis.internal.crash

import com.solraren.android.sdk.l7

public data class ErrorStackTrace(
    val threadId: Long,
    val overflowCount: Int,
    val exception: ExceptionData?,
    val cause: ErrorStackTrace?,
    val frames: List<Frame>,
) {
    /**
     * toInt keeps only the low 32 bits of threadId. A null exception or cause is left unset, so
     * the recursion ends at the first null cause.
     */
    internal fun toAnalyticsProto(): l7.b =
        l7.b
            .a()
            .b(threadId.toInt())
            .a(overflowCount)
            .a(frames.map { it.toAnalyticsProto() })
            .apply { exception?.let { this.a(it.toAnalyticsProto()) } }
            .apply { cause?.let { this.a(it.toAnalyticsProto()) } }
            .a()
}
