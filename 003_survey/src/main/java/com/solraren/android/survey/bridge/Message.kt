/*
 * Decodes JSON messages sent from the WebView into a Message holding one message string.
 */
package com.solraren.android.survey.bridge

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Json message from WebView to Android
 */
@Serializable
internal data class Message(
    val message: String,
) {
    companion object {
        const val MESSAGE_SURVEY_FINISHED = "survey-finished"

        /**
         * Unknown keys are skipped, but malformed JSON or a missing message field makes fromJson
         * throw.
         */
        val format =
            Json {
                ignoreUnknownKeys = true
            }

        fun fromJson(json: String): Message = format.decodeFromString(serializer(), json)
    }
}
