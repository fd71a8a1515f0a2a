/*
 * Pairs a MIME type with Base64 text and decodes the text into bytes once, during construction;
 * text that cannot be decoded is logged and leaves no bytes.
 */
package com.solraren.android.analytics.internal.features.webviewbridge.assets

import android.util.Base64
import com.solraren.android.internal.logging.Logger
import kotlinx.serialization.Serializable

@Serializable
internal class WebViewAssetContent(val mimeType: String, val data: String) {

    /**
     * Callers who pass only the data get the text/css MIME type.
     */
    constructor(data: String) : this("text/css", data)

    companion object {
        private val logger = Logger("WebViewAssetContent")

        private fun decodePayload(base64Data: String): ByteArray? =
            try {
                // A malformed string throws IllegalArgumentException, which is caught below so
                // that construction does not fail.
                Base64.decode(base64Data, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                logger.e(e, "Cannot decode Base64 data")
                null
            }
    }

    // Decoded bytes of [data], or null when it is not valid Base64.
    internal val payload: ByteArray? = decodePayload(data)
}
