/*
 * Scrolls a vertical Compose scroll container through an injected scroll-by action and reads its
 * position from scrollRange. updateScrollRect copies the semantics node's window bounds into
 * scrollRect. scrollTo turns an absolute target into a delta from the current position and hands
 * it to scrollBy. scrollBy sends only the vertical part and waits until the position stops
 * changing.
 */
package com.solraren.android.compose.analytics.uinodescroller

import androidx.annotation.VisibleForTesting
import androidx.compose.ui.semantics.ScrollAxisRange
import com.solraren.android.compose.ComposeUiNode
import com.solraren.android.core.communication.analytics.model.VerticalScrollBaseUiNodeScroller
import com.solraren.android.core.features.logging.Logger
import kotlinx.coroutines.delay

internal class VerticalScrollNodeUiNodeScroller(
    private val node: ComposeUiNode,
    private val scrollByAction: (scrollByXAmount: Float, scrollByYAmount: Float) -> Boolean,
    private val scrollRange: ScrollAxisRange,
) : VerticalScrollBaseUiNodeScroller() {

    private val logger = Logger("VerticalScrollNodeUiNodeScroller")
    override fun getNodeScrollX() = 0

    /**
     * Truncates the float position, so 320.7 is reported as 320.
     */
    override fun getNodeScrollY() = scrollRange.value().toInt()

    override fun updateScrollRect() {
        val semanticsNode = checkNotNull(node.semanticsNode) { "Not a scrolling node" }
        val boundsInWindow = semanticsNode.boundsInWindow
        scrollRect.set(
            boundsInWindow.left.toInt(),
            boundsInWindow.top.toInt(),
            boundsInWindow.right.toInt(),
            boundsInWindow.bottom.toInt()
        )
        logger.d("start scrolling, scroll rect: $scrollRect")
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    override suspend fun scrollTo(x: Int, y: Int) {
        logger.d("scrollTo: $y, b calling scrollBy")
        // Converts the absolute target into a relative move. For example, y of 500 with the
        // position at 320 gives dy of 180.
        scrollBy(x - getNodeScrollX(), y - getNodeScrollY())
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    override suspend fun scrollBy(dx: Int, dy: Int) {
        var startPos = scrollRange.value()
        logger.d("scrollBy: $dy, start pos: $startPos")
        scrollByAction(0f, dy.toFloat())
        // wait until the scroll position stops changing
        do {
            delay(60)
            // Polling stops once a read equals the previous one, taken 60 ms earlier.
            val endPos = scrollRange.value()
        } while (endPos != startPos && startPos != endPos.also { startPos = it })
        logger.d("scrollBy end pos: $startPos")
    }
}
