/*
 * Converts project, session, view and user identifiers into the m7 message that Crash embeds.
 */
package com.solraren.android.error.analysis.internal.crash

import com.solraren.android.sdk.m7

public data class CrashContext(
    val projectId: Int,
    val sessionNumber: Int,
    val viewNumber: Int,
    val userId: String,
) {
    /**
     * projectId and userId both use setter a, picked by their Int or String type.
     */
    public fun toAnalyticsProto(): m7 =
        m7
            .d()
            .a(projectId)
            .b(sessionNumber)
            .c(viewNumber)
            .a(userId)
            // platform is always "native"
            .d()
            .a()
}
