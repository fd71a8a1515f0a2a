/*
 * Immutable snapshot of values read from a composable's modifiers, grouping layout id, alpha,
 * scroll, offset, scroll state and direction with the raw modifier entries.
 */
package com.solraren.android.compose.utils

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.ui.geometry.Offset
import com.solraren.android.compose.sessionreplay.ModifierInfoData

internal data class ModifiersSummary(
    val layoutId: String?,
    val alpha: Float,
    val scroll: Offset,
    val offset: Offset,
    val scrollableState: ScrollableState?,
    val isScrollingVertical: Boolean,
    val modifierList: List<ModifierInfoData>,
) {
    /**
     * Computed once at construction: true only when a ScrollableState was captured.
     */
    val isScrollWatcherCapable: Boolean = scrollableState != null
}
