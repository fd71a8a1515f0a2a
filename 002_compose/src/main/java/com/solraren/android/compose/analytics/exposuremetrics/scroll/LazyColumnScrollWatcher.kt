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

/**
 * Watches scroll in a LazyColumn Compose List using values provided by [LazyListState].
 *
 * The watcher calculates the scrollY using the following formula:
 *
 * scrollY = sum of the sizes of the items before firstVisibleItemIndex + firstVisibleItemScrollOffset
 */
internal class LazyColumnScrollWatcher(
    nodeStateProvider: NodeStateProvider,
    debouncer: Debouncer,
    onCanceled: () -> Unit = {},
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : BaseComposeScrollWatcher(nodeStateProvider, debouncer, onCanceled, coroutineScope) {
    override val viewScrollX: Int = 0

    // We use a SparseIntArray here (instead of a simple Int)
    // in order to support dynamic heights within the LazyColumn.
    // The size of every item seen while scrolling is stored by its index.
    // - The internal itemSizeMap will grow in size each time new items are rendered.
    //    This approach gives more accurate values but can use more memory.
    //    The stored sizes are saved and restored through the SaveableStateRegistry.
    val itemSizeMap = SparseIntArray()

    // Sentinel that matches no real state value, so the first read of viewScrollY always computes
    // a value.
    private var lastScrollStateValue: Triple<Int, Int, Int> = Triple(-1, -1, -1)

    override var viewScrollY: Int = 0
        get() {
            val scrollableState = nodeScrollableState as? LazyListState
            val currentScrollStateValue = scrollableState?.let { getScrollStateValue(it) }
            if (scrollableState != null && currentScrollStateValue != null) {
                // Recompute only when the first index, its offset or the visible count changed;
                // otherwise return the cached value and skip summing every earlier item.
                if (currentScrollStateValue != lastScrollStateValue) {
                    field = getCurrentScrollY(scrollableState)
                    lastScrollStateValue = currentScrollStateValue
                }
            }
            return field
        }
        private set

    init {
        startMonitoring()
    }

    private fun getCurrentScrollY(scrollableState: LazyListState): Int {
        var newScrollY: Int
        synchronized(itemSizeMap) {
            // Record the size of each visible item before summing, so items scrolled past keep
            // their sizes. Indices never seen read as 0 from SparseIntArray and add nothing.
            scrollableState.layoutInfo.visibleItemsInfo.forEach { item ->
                itemSizeMap.put(item.index, item.size)
            }
            newScrollY = scrollableState.firstVisibleItemIndex.let { firstVisibleItemIndex ->
                var sum = scrollableState.firstVisibleItemScrollOffset
                // Example: sizes 100, 120, 80 at indices 0 to 2, firstVisibleItemIndex 3 and
                // offset 30 give 100 + 120 + 80 + 30 = 330.
                for (i in 0 until firstVisibleItemIndex) {
                    sum += itemSizeMap[i]
                }
                sum
            }
        }
        return newScrollY
    }

    override fun getScrollStateValue(scrollableState: ScrollableState): Triple<Int, Int, Int>? {
        val lazyListState = scrollableState as? LazyListState
        val stateValue =
            lazyListState?.run {
                Triple(
                    firstVisibleItemIndex,
                    firstVisibleItemScrollOffset,
                    layoutInfo.visibleItemsInfo.size,
                )
            }
        return stateValue
    }

    @SuppressLint("UseKtx")
    override fun handleSavedState(stateRegistry: SaveableStateRegistry) {
        try {
            val restoredScrollPositions =
                stateRegistry.consumeRestored(STATE_KEY) as? ArrayList<*>?
            if (restoredScrollPositions != null) {
                val result = runCatching {
                    synchronized(itemSizeMap) {
                        // Reset the cached state so the next viewScrollY read recomputes with the
                        // restored sizes.
                        lastScrollStateValue = Triple(-1, -1, -1)
                        itemSizeMap.clear()
                        // The restored list holds each item index followed by its size. A
                        // non-Int entry throws inside runCatching and is only logged.
                        restoredScrollPositions.chunked(2).forEach { (index, item) ->
                            itemSizeMap.put(index as Int, item as Int)
                        }
                    }
                }
                result.exceptionOrNull()?.let { logger.e(it, "consumeRestored") }
            }

            stateRegistry.registerProvider(STATE_KEY) {
                val result =
                    runCatching {
                        synchronized(itemSizeMap) {
                            // Each item index is written followed by its size, in key order.
                            val newList = ArrayList<Int>(itemSizeMap.size() * 2)
                            repeat(itemSizeMap.size()) { index ->
                                newList.add(itemSizeMap.keyAt(index))
                                newList.add(itemSizeMap.valueAt(index))
                            }
                            newList
                        }
                    }
                result.exceptionOrNull()?.let { logger.e(it, "registerProvider") }
                result.getOrNull()
            }
        } catch (e: Exception) {
            logger.e(e, "handleSavedState")
        }
    }

    companion object {
        private val logger = Logger("LazyColumnScrollWatcher")
        private const val STATE_KEY = "LazyColumnScrollWatcher"
    }
}
