/*
 * Reports the scroll offset of a node's Compose ScrollState as X or Y, depending on the axis given
 * at construction. Building the watcher starts the base polling loop, which reads
 * getScrollStateValue at each interval and stops once it returns null.
 */
package com.solraren.android.compose.analytics.exposuremetrics.scroll

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.saveable.SaveableStateRegistry
import com.solraren.android.core.utils.Debouncer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * ScrollableWatcher for Compose itself. It works only on Compose nodes and has only the NodeStateProvider
 */

internal class ComposeScrollWatcher(
    nodeStateProvider: BaseComposeScrollWatcher.NodeStateProvider,
    debouncer: Debouncer,
    private val isHorizontal: Boolean,
    onCanceled: () -> Unit = {},
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : BaseComposeScrollWatcher(nodeStateProvider, debouncer, onCanceled, coroutineScope) {

    // If no ScrollState is attached yet, the first read is null and monitoring ends at once,
    // calling onCanceled.
    init {
        startMonitoring()
    }

    override fun isHorizontal(): Boolean = isHorizontal

    // Off-axis watchers and a missing state both yield 0.
    override fun getViewScrollX(): Int {
        return if (isHorizontal()) {
            val value = getScrollStateValue(getNodeScrollableState())
            value ?: 0
        } else {
            0
        }
    }

    override fun getViewScrollY(): Int {
        return if (!isHorizontal()) {
            // we use the same method for both X and Y
            val value = getScrollStateValue(getNodeScrollableState())
            value ?: 0
        } else {
            0
        }
    }

    override fun getScrollStateValue(scrollableState: ScrollableState?): Int? {
        // Any other ScrollableState type gives null, which ends the base polling loop.
        val scrollState = scrollableState as? ScrollState
        return scrollState?.value
    }

    override fun handleSavedState(stateRegistry: SaveableStateRegistry) {
        // nothing to do for Compose
    }
}
