package com.solraren.android.compose.sessionreplay

import android.graphics.Bitmap
import android.os.Build
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import com.solraren.android.core.communication.sessionreplay.ViewLightRenderer

/**
 * Saves an image of a Compose UI's tree (default background + views).
 * @param data represents a composable root node from which the Composable's image is saved
 * @param nodeCache capable of holding Compose bitmaps
 */
internal class ComposeRenderer(
    private val data: CompositionData,
    private val nodeCache: ComposeUiNodeCache
) : ViewLightRenderer {
    // Compose rendering is based on DrawableNodes (Translated canvas). The nodeToBitmapConverter is
    // then the result of the render() fun (data translated as a bitmap)
    private var nodeToBitmapConverter: ComposeUiNodeToBitmapConverter? = null

    @WorkerThread
    override fun getBitmap(): Bitmap? = nodeToBitmapConverter?.getBitmap()

    @MainThread
    @RequiresApi(Build.VERSION_CODES.O)
    override fun render(): Boolean {
        // Zero or negative size means there is nothing to draw. No converter is fetched, so
        // getBitmap keeps returning the previous converter's bitmap, or null if there is none.
        if (data.width <= 0 || data.height <= 0) {
            return false
        }

        nodeToBitmapConverter = nodeCache.getBitmapConverter(data)

        // True only when a new converter was drawn. A cache hit reports that nothing was rendered.
        return !nodeToBitmapConverter!!.isFromCache
    }

    @WorkerThread
    override fun getBackgroundColor(): Int? = null

    override fun isBlurNeeded() = false

    override fun shouldProcessChildren() = true
}
