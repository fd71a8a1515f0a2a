package com.solraren.android.compose.analytics.exposuremetrics.scroll

import android.annotation.SuppressLint
import android.util.SparseIntArray
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.unit.IntSize
import com.solraren.android.core.features.logging.Logger
import com.solraren.android.core.utils.Debouncer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Watches scroll in a LazyVerticalGrid Compose List using values provided by [LazyGridState].
 *
 * The watcher calculates the scrollY using the following formula:
 *
 * scrollY = sum of the heights of the rows before the first visible item's row + firstVisibleItemScrollOffset
 */
@OptIn(ExperimentalFoundationApi::class)
internal class LazyVerticalGridScrollWatcher(
    nodeStateProvider: NodeStateProvider,
    debouncer: Debouncer,
    onCanceled: () -> Unit = {},
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : BaseComposeScrollWatcher(nodeStateProvider, debouncer, onCanceled, coroutineScope) {
    override val viewScrollX: Int = 0

    // We use SparseIntArrays here (instead of a simple Int)
    // in order to support dynamic heights within the LazyVerticalGrid.
    // - itemRowMap stores the row of every item seen while scrolling, by item index.
    // - rowHeightMap stores the largest item height seen for each row.
    // Both maps grow in size each time new items are rendered and are
    // saved and restored through the SaveableStateRegistry.
    val itemRowMap = SparseIntArray()
    val rowHeightMap = SparseIntArray()
    // Sentinel that matches no real state value, so the first read of viewScrollY always computes
    // a value.
    private var lastScrollStateValue: Triple<Int, Int, Int> = Triple(-1, -1, -1)

    override var viewScrollY: Int = 0
        get() {
            val scrollableState = nodeScrollableState as? LazyGridState
            val currentScrollStateValue = scrollableState?.let { getScrollStateValue(it) }
            if (scrollableState != null && currentScrollStateValue != null) {
                // Recompute only when the first index, its offset or the visible count changed;
                // otherwise return the cached value.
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

    private fun getCurrentScrollY(scrollableState: LazyGridState): Int {
        var newScrollY: Int
        // The itemRowMap lock guards both maps; every access to rowHeightMap in this class happens
        // while holding it.
        synchronized(itemRowMap) {
            // In this approach, we need to know the first visible item's row to determine the sum to be added for the first visible item.
            scrollableState.layoutInfo.visibleItemsInfo.forEach { item ->
                if (item.row != -1) {
                    // Items reporting row -1 get no row entry, so a later lookup for that index
                    // reads row 0.
                    itemRowMap.put(item.index, item.row)
                }
                val height = item.size.height
                // Keep the tallest item seen per row, since a row is as tall as its largest item.
                // Rows never seen read as 0.
                if (height > rowHeightMap[item.row]) {
                    rowHeightMap.put(item.row, height)
                }
            }
            newScrollY = scrollableState.firstVisibleItemIndex.let { firstVisibleItemIndex ->
                val firstVisibleItemRow = itemRowMap[firstVisibleItemIndex]
                var sum = scrollableState.firstVisibleItemScrollOffset
                // Example: rows 0 and 1 with heights 200 and 150, the first visible item in row 2
                // and offset 40 give 200 + 150 + 40 = 390.
                for (i in 0 until firstVisibleItemRow) {
                    sum += rowHeightMap[i]
                }
                sum
            }
        }
        return newScrollY
    }

    override fun getScrollStateValue(scrollableState: ScrollableState): Triple<Int, Int, Int>? {
        val lazyGridState = scrollableState as? LazyGridState
        val stateValue =
            lazyGridState?.run {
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
            val restoredRowPositions =
                stateRegistry.consumeRestored(STATE_KEY) as? ArrayList<*>?
            if (restoredRowPositions != null) {
                val result = runCatching {
                    synchronized(itemRowMap) {
                        // Reset the cached state so the next viewScrollY read recomputes with the
                        // restored rows.
                        lastScrollStateValue = Triple(-1, -1, -1)
                        itemRowMap.clear()
                        // The restored list holds each item index followed by its row. A non-Int
                        // entry throws inside runCatching and is only logged.
                        restoredRowPositions.chunked(2).forEach { (index, item) ->
                            itemRowMap.put(index as Int, item as Int)
                        }
                    }
                }
                result.exceptionOrNull()?.let { logger.e(it, "consumeRestored") }
            }

            // Row heights are consumed after the item rows, in the same order the two providers
            // below are registered.
            val restoredRowHeights =
                stateRegistry.consumeRestored(STATE_KEY) as? ArrayList<*>?
            if (restoredRowHeights != null) {
                val result = runCatching {
                    synchronized(itemRowMap) {
                        rowHeightMap.clear()
                        // The list holds each row followed by its height.
                        restoredRowHeights.chunked(2).forEach { (index, item) ->
                            rowHeightMap.put(index as Int, item as Int)
                        }
                    }
                }
                result.exceptionOrNull()?.let { logger.e(it, "consumeRestored") }
            }

            stateRegistry.registerProvider(STATE_KEY) {
                val result =
                    runCatching {
                        synchronized(itemRowMap) {
                            // Each item index is written followed by its row, in key order.
                            val newList = ArrayList<Int>(itemRowMap.size() * 2)
                            repeat(itemRowMap.size()) { index ->
                                newList.add(itemRowMap.keyAt(index))
                                newList.add(itemRowMap.valueAt(index))
                            }
                            newList
                        }
                    }
                result.exceptionOrNull()?.let { logger.e(it, "registerProvider") }
                result.getOrNull()
            }
            stateRegistry.registerProvider(STATE_KEY) {
                val result =
                    runCatching {
                        synchronized(itemRowMap) {
                            // Each row is written followed by its height, in row order.
                            val newList = ArrayList<Int>(rowHeightMap.size() * 2)
                            repeat(rowHeightMap.size()) { index ->
                                newList.add(rowHeightMap.keyAt(index))
                                newList.add(rowHeightMap.valueAt(index))
                            }
                            newList
                        }
                    }
                result.exceptionOrNull()?.let { logger.e(it, "registerProvider") }
                result.getOrNull()
            }
        } catch (e: Exception) {
            // Registry failures are logged rather than thrown, so scroll tracking continues with
            // whatever maps it has.
            logger.e(e, "handleSavedState")
        }
    }

    companion object {
        private val logger = Logger("LazyVerticalGridScrollWatcher")
        private const val STATE_KEY = "LazyVerticalGridScrollWatcher"
    }
}
