package com.solraren.android.survey.bridge

import android.webkit.JavascriptInterface
import com.solraren.android.core.features.logging.Logger
import kotlinx.serialization.SerializationException

/**
 * The listener lists are fixed at construction. Every listener gets every parsed result, in list
 * order.
 */
internal class SurveyJavascriptBridge(
    private val surveyMessageListeners: List<SurveyMessageListener> = listOf(),
    private val surveyLayoutListeners: List<SurveyLayoutListener> = listOf(),
) {

    companion object {
        // Name under which the bridge is exposed to the webview - it is how the survey page
        // calls back to the Android side.
        const val BRIDGE_NAME = "CSSurveysJavascriptBridge"
    }

    private val logger = Logger("SurveyJavascriptBridge")

    private fun determineMessage(messageJson: String) {
        // Routing is by substring only: anything containing both "width" and "height" is tried as
        // a frame rect first, even if it also contains "message". A failed rect parse is logged
        // and dropped, never retried as a message.
        if (messageJson.contains("width") && messageJson.contains("height")) {
            parseFrameRec(messageJson)?.let { frameRect ->
                surveyLayoutListeners.forEach {
                    // Only the size is forwarded; x and y from the rect are discarded.
                    it.onLayoutChange(frameRect.width, frameRect.height)
                }
            }
        } else if (messageJson.contains("message")) {
            parseMessage(messageJson)?.let { message ->
                surveyMessageListeners.forEach {
                    it.onMessageReceived(message)
                }
            }
        } else {
            logger.d("Unknown message received: $messageJson")
        }
    }

    /**
     * Parses the message received from the webview into a [SurveyFrameRect]
     */
    private fun parseFrameRec(json: String): SurveyFrameRect? {
        // Both exception types are caught so a malformed payload is logged and dropped rather than
        // thrown out of the JavaScript call.
        return try {
            SurveyFrameRect.fromJson(json)
        } catch (e: SerializationException) {
            logger.e("Error parsing frame rect: $e")
            null
        } catch (e: IllegalArgumentException) {
            logger.e("Error parsing frame rect: $e")
            null
        }
    }

    /**
     * Parses the message received from the webview into a [Message]
     */
    private fun parseMessage(json: String): Message? {
        return try {
            Message.fromJson(json)
        } catch (e: SerializationException) {
            logger.e("Error parsing message: $e")
            null
        } catch (e: IllegalArgumentException) {
            logger.e("Error parsing message: $e")
            null
        }
    }

    /**
     * Called from the web view when the survey sends a message
     *
     * The string has two choices -> either a size or a message
     *
     * # SIZE
     * ```
     * "{\"x\":-50,\"y\":0,\"width\":300,\"height\":358.2000122070312}"
     * ```
     *
     * # MESSAGE
     * ```
     * "{\"meta\":{\"templateId\":\"TEMPLATE_ID\",\"type\":\"surveyTemplateSelected\",\"videoUrl\":\"\",\"supportedFontFamilies\":[{\"key\":\"inter-variable\",\"label\":\"Inter\",\"weights\":[200,300,400,500]},{\"key\":\"merriweather\",\"label\":\"Merriweather\",\"weights\":[200,300,400,500]}],\"titleKey\":\"webSurveys.templates.narrowNarrow.name\"},\"processId\":\"PROCESS_ID\",\"formId\":\"FORM_ID\"}",
     * ```
     */
    @JavascriptInterface
    fun postMessage(message: String?) {
        // Returning early keeps null and empty strings out of the substring routing in
        // determineMessage.
        if (message.isNullOrEmpty()) {
            logger.e("Received null or empty message from survey")
            return
        }

        logger.d("Survey JS Bridge: $message")

        determineMessage(message)
    }
}
