/*
 * Reports a Compose node's vertical scroll offset, starting the shared watcher's monitoring on
 * construction and reading the offset from a plain ScrollState.
 */
package com.solraren.android.compose.analytics.exposuremetrics.scroll

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.saveable.SaveableStateRegistry
import com.solraren.android.core.utils.Debouncer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class VerticalScrollComposeScrollWatcher(
    nodeStateProvider: BaseComposeScrollWatcher.NodeStateProvider,
    debouncer: Debouncer,
    onCanceled: () -> Unit = {},
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : BaseComposeScrollWatcher(nodeStateProvider, debouncer, onCanceled, coroutineScope) {
    init {
        // Runs after the base class has received the provider, debouncer and scope.
        startMonitoring()
    }

    // Nothing is restored, so offsets come only from the live scroll state.
    override fun handleSavedState(stateRegistry: SaveableStateRegistry) {
        // no-op
    }

    // Only a ScrollState yields a value; null or any other ScrollableState gives null.
    override fun getScrollStateValue(scrollableState: ScrollableState?): Int? =
        (scrollableState as? ScrollState)?.value

    val viewScrollX = 0

    // Falls back to 0 when no ScrollState is available, so it is never null.
    val viewScrollY: Int
        get() = getScrollStateValue(nodeScrollableState) ?: 0
}
