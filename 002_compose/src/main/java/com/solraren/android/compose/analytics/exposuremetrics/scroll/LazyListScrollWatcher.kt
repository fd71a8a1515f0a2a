/*
 * Tracks a lazy list's scroll distance in pixels along one axis. It caches the measured size of
 * every item it has seen, then adds up the sizes of all items before the first visible one plus
 * that item's scroll offset. A position read recomputes only when the (first index, offset,
 * visible count) triple has changed; otherwise it returns the stored value. The size cache is
 * guarded by a lock on the map, restored from a SaveableStateRegistry as flat index/size pairs and
 * saved back in the same form.
 */
package com.solraren.android.compose.analytics.exposuremetrics.scroll

import android.annotation.SuppressLint
import android.util.SparseIntArray
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.saveable.SaveableStateRegistry
import com.solraren.android.core.features.logging.Logger
import com.solraren.android.core.utils.Debouncer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class LazyListScrollWatcher(
    nodeStateProvider: BaseComposeScrollWatcher.NodeStateProvider,
    debouncer: Debouncer,
    override val isHorizontal: Boolean,
    onCanceled: () -> Unit = {},
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : BaseComposeScrollWatcher(nodeStateProvider, debouncer, onCanceled, coroutineScope) {

    private var currentViewScrollX = 0
    private var currentViewScrollY = 0
    val itemSizeMap = SparseIntArray()
    // The sentinel (-1, -1, -1) cannot equal a real triple, so the first read always computes a
    // position.
    private var lastScrollStateValue: Triple<Int, Int, Int> = Triple(-1, -1, -1)

    private fun getUpdatedScrollPosition(currentPosition: Int): Int =
        (nodeScrollableState as? LazyListState)?.let { state ->
            val scrollStateValue = getScrollStateValue(state)
            // A null triple means the state is not a LazyListState, so the stored position is
            // kept.
            if (scrollStateValue != null && scrollStateValue != lastScrollStateValue) {
                lastScrollStateValue = scrollStateValue
                getCurrentScrollPosition(state)
            } else {
                currentPosition
            }
        } ?: currentPosition

    // Adds the cached sizes of all items before the first visible one to its scroll offset.
    private fun getCurrentScrollPosition(state: LazyListState): Int {
        synchronized(itemSizeMap) {
            state.layoutInfo.visibleItemsInfo.forEach {
                itemSizeMap.put(it.index, it.size)
            }
            val first = state.firstVisibleItemIndex
            var offset = 0
            offset += state.firstVisibleItemScrollOffset
            for (i in 0 until first) {
                // Items never measured add 0, because SparseIntArray.get returns 0 for missing
                // keys. For example, first = 2 with sizes 100 and 120 and an offset of 30 gives
                // 250.
                offset += itemSizeMap.get(i)
            }
            return offset
        }
    }

    // Only the axis that matches isHorizontal is computed, and the other always reads 0. The
    // result is written back so an unchanged state returns it directly.
    override val viewScrollX: Int
        get() = if (isHorizontal) getUpdatedScrollPosition(currentViewScrollX).also { currentViewScrollX = it } else 0

    override val viewScrollY: Int
        get() = if (!isHorizontal) getUpdatedScrollPosition(currentViewScrollY).also { currentViewScrollY = it } else 0

    override fun getScrollStateValue(scrollableState: ScrollableState): Triple<Int, Int, Int>? =
        (scrollableState as? LazyListState)?.let {
            Triple(it.firstVisibleItemIndex, it.firstVisibleItemScrollOffset, it.layoutInfo.visibleItemsInfo.size)
        }

    @SuppressLint("UseKtx")
    override fun handleSavedState(stateRegistry: SaveableStateRegistry) {
        try {
            val savedState = stateRegistry.consumeRestored(STATE_KEY) as? ArrayList<Int>
            savedState?.let {
                runCatching {
                    synchronized(itemSizeMap) {
                        // Resetting the triple makes the next read recompute its position using
                        // the restored sizes.
                        lastScrollStateValue = Triple(-1, -1, -1)
                        itemSizeMap.clear()
                        // Restored sizes are put back under the item indices saved with them.
                        savedState.chunked(2).forEach { (index, value) ->
                            itemSizeMap.put(index, value)
                        }
                    }
                }.onFailure { logger.e(it, "consumeRestored") }
            }
            stateRegistry.registerProvider(STATE_KEY) {
                // If building the list fails, the provider returns null after logging.
                runCatching {
                    arrayListOf<Int>().also { arrayList ->
                        synchronized(itemSizeMap) {
                            // Each key is saved followed by its value, in ascending key order.
                            repeat(itemSizeMap.size()) {
                                arrayList.add(itemSizeMap.keyAt(it))
                                arrayList.add(itemSizeMap.valueAt(it))
                            }
                        }
                    }
                }.onFailure { logger.e(it, "registerProvider") }.getOrNull()
            }
        } catch (exception: Exception) {
            logger.e(exception, "handleSavedState")
        }
    }

    companion object {
        private val logger = Logger("LazyListScrollWatcher")
        private const val STATE_KEY = "LazyListScrollWatcher"
    }
}
