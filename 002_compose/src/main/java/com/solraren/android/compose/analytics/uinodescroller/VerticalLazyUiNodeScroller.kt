/*
 * Scrolls a lazily laid-out vertical Compose list through injected semantics actions and can put
 * it back where it started. updateScrollRectAndSavePosition must run first: it copies the node's
 * window bounds into scrollRect and records the item index and pixel offset that restorePosition
 * replays later. Both scroll methods fire their action and then poll scrollRange every 60 ms until
 * two consecutive reads match, so they return only once the list has stopped moving.
 */
package com.solraren.android.compose.analytics.uinodescroller

import androidx.annotation.VisibleForTesting
import androidx.compose.ui.semantics.ScrollAxisRange
import com.solraren.android.compose.ComposeUiNode
import com.solraren.android.compose.utils.calculateIndex
import com.solraren.android.core.communication.analytics.model.VerticalLazyBaseUiNodeScroller
import com.solraren.android.core.features.logging.Logger
import kotlinx.coroutines.delay

internal class VerticalLazyUiNodeScroller(
    private val composeNode: ComposeUiNode,
    private val scrollToIndex: (index: Int) -> Boolean,
    private val scrollByAction: (scrollByXAmount: Float, scrollByYAmount: Float) -> Boolean,
    private val scrollRange: ScrollAxisRange,
) : VerticalLazyBaseUiNodeScroller(composeNode) {

    private val logger = Logger("VerticalLazyUiNodeScroller")

    private var initialPositionItemIndex: Int = 0
    private var initialPositionItemOffset: Int = 0

    override fun updateScrollRectAndSavePosition() {
        // Throws IllegalStateException when the node has no semantics node, so it cannot be used
        // on a node that does not scroll.
        val semanticsNode = checkNotNull(composeNode.semanticsNode) { "Not a scrolling node" }
        val boundsInWindow = semanticsNode.boundsInWindow
        scrollRect.set(
            boundsInWindow.left.toInt(),
            boundsInWindow.top.toInt(),
            boundsInWindow.right.toInt(),
            boundsInWindow.bottom.toInt()
        )

        // save initial position of lazy list
        initialPositionItemIndex = calculateIndex(composeNode, 0)
        // offset between the top of the scroll rect and the top of the first child
        initialPositionItemOffset = scrollRect.top - (node.childNodes.firstOrNull()?.bounds?.top ?: 0)
    }

    /**
     * Jumps to the saved item first, then applies the saved offset. For example, a scrollRect.top
     * of 200 and a first-child top of 150 give 50 px, which is scrolled after the jump.
     */
    override suspend fun restorePosition() {
        scrollTo(initialPositionItemIndex)
        scrollBy(initialPositionItemOffset)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    override suspend fun scrollTo(targetIndex: Int) {
        var startPos = scrollRange.value()
        logger.d("scrollTo: $targetIndex, start pos: $startPos")
        scrollToIndex(targetIndex)
        // wait until the scroll position stops changing
        do {
            delay(60)
            // While this read differs, the loop condition copies endPos into startPos, so the next
            // pass compares against this read. An equal pair of reads ends the loop.
            val endPos = scrollRange.value()
        } while (endPos != startPos && startPos != endPos.also { startPos = it })
        logger.d("scrollTo end pos: $startPos")
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    override suspend fun scrollBy(scrollByPx: Int) {
        var startPos = scrollRange.value()
        logger.d("scrollBy: $scrollByPx, start pos: $startPos")
        scrollByAction(0f, scrollByPx.toFloat())
        // wait until the scroll position stops changing
        do {
            delay(60)
            val endPos = scrollRange.value()
        } while (endPos != startPos && startPos != endPos.also { startPos = it })
        logger.d("scrollBy end pos: $startPos")
    }
}
