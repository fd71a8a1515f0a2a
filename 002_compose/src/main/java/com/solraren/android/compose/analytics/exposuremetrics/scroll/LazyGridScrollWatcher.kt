/*
 * Estimates a pixel scroll offset for a lazy grid along its scrolling axis and reports it through
 * the base watcher's viewScrollX or viewScrollY, with the cross axis reading 0. Whenever the
 * grid's first visible index, its offset or its visible item count changes, the visible items are
 * scanned to record which line each item sits on and the largest main-axis size seen for each
 * line. The offset is then the sum of recorded line sizes before the first visible item's line,
 * plus that item's own scroll offset. Both caches are guarded by a lock on the item-to-line map
 * and are written to and read back from a SaveableStateRegistry as flat key/value integer lists.
 * Monitoring starts as soon as an instance is constructed.
 */
package com.solraren.android.compose.analytics.exposuremetrics.scroll

import android.annotation.SuppressLint
import android.util.SparseIntArray
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.unit.IntSize
import com.solraren.android.core.features.logging.Logger
import com.solraren.android.core.utils.Debouncer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class LazyGridScrollWatcher(
    nodeStateProvider: BaseComposeScrollWatcher.NodeStateProvider,
    debouncer: Debouncer,
    private val isHorizontal: Boolean,
    onCanceled: () -> Unit = {},
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : BaseComposeScrollWatcher(nodeStateProvider, debouncer, onCanceled, coroutineScope) {
    companion object {
        private const val STATE_KEY = "LazyGridScrollWatcher"
        private val logger = Logger("LazyGridScrollWatcher")
    }

    // Maps an item index to the row (vertical grid) or column (horizontal grid) it was last seen
    // in. It is filled only from visible items, so it grows as the user scrolls.
    val itemRowOrColumnMap = SparseIntArray()
    // Maps a line index to the largest main-axis item size seen in that line. A line never seen
    // reads as 0 from SparseIntArray, so it adds nothing to the sum.
    val rowOrColumnSizeMap = SparseIntArray()
    // Starts at (-1, -1, -1) so the first read differs from any real grid state and forces a scan.
    private var lastScrollStateValue: Triple<Int, Int, Int> = Triple(-1, -1, -1)
    private var currentViewScrollX = 0
    private var currentViewScrollY = 0

    // Returns the cached position unless the grid state changed since the last scan. A non-grid
    // scrollable state also leaves the cached value unchanged.
    private fun getUpdatedScrollPosition(currentPosition: Int): Int {
        val lazyGridState = nodeScrollableState as? LazyGridState
        val newScrollStateValue = lazyGridState?.let { getScrollStateValue(it) }
        return if (lazyGridState != null && newScrollStateValue != null && newScrollStateValue != lastScrollStateValue) {
            lastScrollStateValue = newScrollStateValue
            getCurrentScrollPosition(lazyGridState)
        } else {
            currentPosition
        }
    }

    private fun getCurrentScrollPosition(gridState: LazyGridState): Int {
        synchronized(itemRowOrColumnMap) {
            // Inside this loop, gridState names the visible item's info rather than the grid
            // itself.
            for (gridState in gridState.layoutInfo.visibleItemsInfo) {
                val itemIndex = gridState.index
                val rowOrColumNotIgnoringLineSeparators = if (isHorizontal()) {
                    gridState.column
                } else {
                    gridState.row
                }
                // Items reporting -1 for their line are not mapped to a line.
                if (rowOrColumNotIgnoringLineSeparators != -1) {
                    itemRowOrColumnMap.put(itemIndex, rowOrColumNotIgnoringLineSeparators)
                }
                val rowOrColumnSize = if (isHorizontal()) {
                    gridState.size.width
                } else {
                    gridState.size.height
                }
                // Keeping the maximum makes a line's size that of its tallest (or widest) item.
                if (rowOrColumnSize > rowOrColumnSizeMap[rowOrColumNotIgnoringLineSeparators]) {
                    rowOrColumnSizeMap.put(rowOrColumNotIgnoringLineSeparators, rowOrColumnSize)
                }
            }

            val firstItemIndex = gridState.firstVisibleItemIndex
            // If the first visible item was never recorded, the lookup yields 0, so only its
            // scroll offset is returned.
            val firstItemInListColumNotIgnoringLineSeparators = itemRowOrColumnMap[firstItemIndex]

            // The items before the first one.
            var sizeOfItemsBeforeFirst = gridState.firstVisibleItemScrollOffset

            // Example: in a vertical grid whose rows 0 to 2 measured 100, 120 and 80, a first item
            // in row 3 with offset 30 gives 100 + 120 + 80 + 30 = 330.
            for (i in 0 until firstItemInListColumNotIgnoringLineSeparators) {
                sizeOfItemsBeforeFirst += rowOrColumnSizeMap[i]
            }

            return sizeOfItemsBeforeFirst
        }
    }

    // Each read may trigger a rescan through getUpdatedScrollPosition.
    override val viewScrollX: Int
        get() = if (isHorizontal()) {
            currentViewScrollX = getUpdatedScrollPosition(currentViewScrollX)
            currentViewScrollX
        } else {
            0
        }

    override val viewScrollY: Int
        get() = if (!isHorizontal()) {
            currentViewScrollY = getUpdatedScrollPosition(currentViewScrollY)
            currentViewScrollY
        } else {
            0
        }

    override fun isHorizontal(): Boolean {
        return isHorizontal
    }

    // This triple serves as the change key in getUpdatedScrollPosition; it is null for any
    // non-grid state.
    override fun getScrollStateValue(scrollableState: ScrollableState): Triple<Int, Int, Int>? {
        return (scrollableState as? LazyGridState)?.let {
            Triple(
                it.firstVisibleItemIndex,
                it.firstVisibleItemScrollOffset,
                it.layoutInfo.visibleItemsInfo.count(),
            )
        }
    }

    @SuppressLint("UseKtx")
    override fun handleSavedState(stateRegistry: SaveableStateRegistry) {
        try {
            (stateRegistry.consumeRestored(STATE_KEY) as? ArrayList<*>)?.let { restoredValue ->
                runCatching {
                    synchronized(itemRowOrColumnMap) {
                        // Resetting the key makes the next position read rescan against the
                        // restored maps.
                        lastScrollStateValue = Triple(-1, -1, -1)
                        itemRowOrColumnMap.clear()
                        // The save side stores each key followed by its value, in ascending key
                        // order.
                        for ((key, value) in restoredValue.chunked(2)) {
                            itemRowOrColumnMap.put((key as Number).toInt(), (value as Number).toInt())
                        }
                    }
                }.onFailure {
                    logger.e(it, "consumeRestored")
                }
            }
            (stateRegistry.consumeRestored(STATE_KEY) as? ArrayList<*>)?.let { restoredValue ->
                runCatching {
                    synchronized(itemRowOrColumnMap) {
                        rowOrColumnSizeMap.clear()
                        for ((key, value) in restoredValue.chunked(2)) {
                            rowOrColumnSizeMap.put((key as Number).toInt(), (value as Number).toInt())
                        }
                    }
                }.onFailure {
                    logger.e(it, "consumeRestored")
                }
            }

            // Writes the map as [key0, value0, key1, value1, ...] in SparseIntArray's ascending
            // key order. On failure the error is logged and null is provided.
            stateRegistry.registerProvider(STATE_KEY) {
                runCatching {
                    synchronized(itemRowOrColumnMap) {
                        val saveArray = ArrayList<Int>(itemRowOrColumnMap.size() * 2)
                        for (i in 0 until itemRowOrColumnMap.size()) {
                            saveArray.add(itemRowOrColumnMap.keyAt(i))
                            saveArray.add(itemRowOrColumnMap.valueAt(i))
                        }
                        saveArray
                    }
                }.onFailure {
                    logger.e(it, "registerProvider")
                }.getOrNull()
            }

            stateRegistry.registerProvider(STATE_KEY) {
                runCatching {
                    synchronized(itemRowOrColumnMap) {
                        val saveArray = ArrayList<Int>(rowOrColumnSizeMap.size() * 2)
                        for (i in 0 until rowOrColumnSizeMap.size()) {
                            saveArray.add(rowOrColumnSizeMap.keyAt(i))
                            saveArray.add(rowOrColumnSizeMap.valueAt(i))
                        }
                        saveArray
                    }
                }.onFailure {
                    logger.e(it, "registerProvider")
                }.getOrNull()
            }
        } catch (e: Exception) {
            logger.e(e, "handleSavedState")
        }
    }

    // The init block comes last so that every field above it is initialized before startMonitoring
    // runs.
    init {
        startMonitoring()
    }
}
