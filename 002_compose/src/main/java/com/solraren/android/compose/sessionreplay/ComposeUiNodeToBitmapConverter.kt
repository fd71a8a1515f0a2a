package com.solraren.android.compose.sessionreplay

import android.graphics.Bitmap
import androidx.annotation.MainThread
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.layout.boundsInParent
import com.solraren.android.compose.utils.PainterNodeGetter
import com.solraren.android.compose.utils.performDraw
import com.solraren.android.core.communication.sessionreplay.MaskedCanvas
import com.solraren.android.core.communication.sessionreplay.MaskingType
import com.solraren.android.core.communication.sessionreplay.ReusableBitmap
import com.solraren.android.core.features.logging.Logger

/**
 * Represent a root composable node converted as a bitmap, to be cached to avoid drawing process as
 * much as possible
 * @property isFromCache if the current node is fully newly rendered or if it was in the cache
 */
internal class ComposeUiNodeToBitmapConverter(data: CompositionData, var isFromCache: Boolean = false) {
	private val softwareCanvas = SoftwareCanvas()
	/**
	 * Dimensions are clamped to 1 so the bitmap can still be allocated. The width and height
	 * fields keep the raw values for the staleness checks.
	 */
	private val reusableBitmap = ReusableBitmap(
		data.width.coerceAtLeast(1),
		data.height.coerceAtLeast(1),
		canvas = softwareCanvas
	)

	// Fields used to recreate cache on data modification
	private val isMasked: Boolean = data.isMasked
	private val width = data.width
	private val height = data.height
	/**
	 * These snapshots are compared index by index in isRenderingStale, so node order matters.
	 */
	private val nodeHashCodes = data.nodes.map { it.modifierInfoData.hashCode }
	private val nodeBounds = data.nodes.map { it.modifierInfoData.modifierInfo.coordinates.boundsInParent() }
	private val painterIntrinsicSizes = data.nodes.map { PainterNodeGetter.getIntrinsicSize(it.drawModifierNode) }

	/**
	 * Set when a node's bounds lie entirely outside the composition.
	 */
	private var hasOutOfBoundsNode = false
	private val logger = Logger("ComposeUiNodeToBitmapConverter")

	/**
	 * The drawing happens at construction. If it fails, the bitmap is left partly drawn and is
	 * still cached.
	 */
	init {
		try {
			renderNode(data)
		} catch (e: Exception) {
			// We do not want any jetpack exceptions to impact the customer application
		}
	}

	@MainThread
	private fun renderNode(data: CompositionData) {
		data.nodes.forEach { node ->
			val nodeBound = node.modifierInfoData.modifierInfo.coordinates.boundsInParent()
			val drawModifierNode = node.drawModifierNode

			// Bounds are relative to the parent. Subtracting the composition offset maps the node
			// into bitmap coordinates.
			val nodeOffset = nodeBound.topLeft - data.offset
			// This save is matched by the restore in finally, so a failed draw cannot leak its
			// translation into the next node.
			reusableBitmap.canvas.save()
			reusableBitmap.canvas.translate(nodeOffset.x, nodeOffset.y)

			val composeCanvas = if (data.isMasked) {
				val maskingType = if (data.isPasswordInput) MaskingType.PASSWORD else MaskingType.DEFAULT
				Canvas(MaskedCanvas(reusableBitmap.canvas, maskingType))
			} else {
				Canvas(reusableBitmap.canvas)
			}

			// Example: with width 100, a node at x = 100 is outside. This converter then stays
			// stale and is redrawn on every lookup.
			try {
				// A node lying entirely outside the composition marks this rendering as stale.
				if (nodeOffset.x >= data.width || nodeOffset.y >= data.height ||
					nodeOffset.x + nodeBound.width <= 0 || nodeOffset.y + nodeBound.height <= 0
				) {
					hasOutOfBoundsNode = true
				}
				drawModifierNode.performDraw(composeCanvas)
			} catch (e: Exception) {
				logger.e(e, "Bitmap rendering failed for ${drawModifierNode::class.java.name}")
			} finally {
				reusableBitmap.canvas.restore()
			}
		}
	}

	private fun didModifiersChanged(newData: CompositionData): Boolean {
		if (newData.nodes.size != nodeHashCodes.size) {
			return true
		}

		for (index in newData.nodes.indices) {
			if (nodeHashCodes[index] != newData.nodes[index].modifierInfoData.hashCode) {
				return true
			}
		}

		return false
	}

	/**
	 * A size mismatch returns false here because didModifiersChanged runs first in
	 * isRenderingStale and already reports it.
	 */
	private fun didBoundsChanged(newData: CompositionData): Boolean {
		if (newData.nodes.size != nodeBounds.size) {
			return false
		}

		for (index in newData.nodes.indices) {
			val newNodeBound = newData.nodes[index].modifierInfoData.modifierInfo.coordinates.boundsInParent()
			if (nodeBounds[index] != newNodeBound) {
				return true
			}
		}

		return false
	}

	/**
	 * As in didBoundsChanged, a size mismatch is left to didModifiersChanged.
	 */
	private fun didPainterContentChanged(newData: CompositionData): Boolean {
		if (newData.nodes.size != painterIntrinsicSizes.size) {
			return false
		}

		for (index in newData.nodes.indices) {
			val currentIntrinsicSize = PainterNodeGetter.getIntrinsicSize(newData.nodes[index].drawModifierNode)
			if (painterIntrinsicSizes[index] != currentIntrinsicSize) {
				return true
			}
		}

		return false
	}

	/**
	 * The cheap field checks run before the per-node walks and short-circuit them.
	 */
	fun isRenderingStale(newData: CompositionData): Boolean =
		hasOutOfBoundsNode ||
			newData.width != width ||
			newData.height != height ||
			isMasked != newData.isMasked ||
			didModifiersChanged(newData) ||
			didBoundsChanged(newData) ||
			didPainterContentChanged(newData)

	fun getBitmap(): Bitmap = reusableBitmap.bitmap

	/** Bitmap pixel memory held while this converter sits in the LRU cache. */
	fun getBitmapByteCount(): Int = reusableBitmap.bitmap.allocationByteCount
}
