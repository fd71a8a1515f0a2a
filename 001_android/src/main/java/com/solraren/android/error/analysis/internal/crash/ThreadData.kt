package com.solraren.android.error.analysis.internal.crash

import com.solraren.android.sdk.l7

/**
 * The proto keeps only the low 32 bits of threadId, so 4294967297 is sent as 1.
 */
internal data class ThreadData(
    val threadId: Long,
    val threadName: String,
    val frames: List<Frame>,
) {
    /**
     * Builds the analytics proto message for this thread, including all of its frames.
     * The thread id is narrowed to an Int.
     */
    internal fun toAnalyticsProto(): l7.e =
        l7.e.a()
            .a(threadId.toInt())
            .a(threadName)
            .a(frames.map { it.toAnalyticsProto() })
            .a()
}
