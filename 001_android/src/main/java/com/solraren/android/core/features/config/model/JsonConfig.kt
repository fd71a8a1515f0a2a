package com.solraren.android.core.features.config.model

import kotlinx.serialization.Serializable

/**
 * The parts of the project configuration document that the modules read. The core's own keys
 * are skipped when decoding.
 */
object JsonConfig {

    @Serializable
    data class ProjectConfiguration(
        val voc: Voc? = null,
        val featureFlags: Map<String, Boolean> = emptyMap(),
    )

    @Serializable
    data class Voc(val surveys: List<Survey>? = null)

    @Serializable
    data class Survey(
        val uuid: String = "",
        val url: String = "",
        val persistCondition: String = "",
        val displayType: String = "",
        val targetingRate: Float = 0F,
        val targeting: List<SurveyTargeting> = emptyList(),
    )

    @Serializable
    data class SurveyTargeting(
        val component: String = "",
        val pattern: String = "",
        val matchOperation: String = "",
    )
}
