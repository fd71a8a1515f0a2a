/*
 * Describes one crash and converts it two ways: a full n7 message built from the context and
 * thread report, and a short i2 event.
 */
package com.solraren.android.error.analysis.internal.crash

import com.solraren.android.sdk.i2
import com.solraren.android.sdk.n7

public data class Crash(
    val timestamp: Long,
    val context: CrashContext,
    val crashId: Long,
    val relativeTime: Long,
    val threadReport: AndroidThreadReport,
) {
    public fun toAnalyticsProto(): n7 =
        n7
            .c()
            .a(this.context.toAnalyticsProto())
            // OS is always Android
            .d()
            .a(this.crashId)
            .b(this.relativeTime)
            .a(this.threadReport.toAnalyticsProto())
            .a()

    /**
     * timestamp reaches only this event; the n7 message leaves it out.
     */
    internal fun toSrEvent(): i2 = i2(timestamp, crashId, relativeTime)
}
