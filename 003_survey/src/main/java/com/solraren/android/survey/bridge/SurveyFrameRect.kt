/*
 * Decodes a JSON rectangle with float x, y, width and height into an immutable value.
 */
package com.solraren.android.survey.bridge

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
internal data class SurveyFrameRect(val x: Float, val y: Float, val width: Float, val height: Float) {
    companion object {
        /**
         * Extra keys in the posted JSON are skipped instead of failing decoding.
         */
        val format = Json { ignoreUnknownKeys = true }

        fun fromJson(json: String): SurveyFrameRect {
            return format.decodeFromString(serializer(), json)
        }
    }
}
