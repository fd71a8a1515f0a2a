/*
 * Turns the surveys in a parsed project configuration into flat survey models. It copies each
 * survey's fields and converts its targeting entries into SurveyTargetingModel values.
 */
package com.solraren.android.survey.configuration

import com.solraren.android.core.features.config.model.JsonConfig

internal data class SurveyModel(
    val uuid: String = "",
    val url: String = "",
    val persistCondition: String = "",
    val displayType: String = "",
    val targetingRate: Float = 0.0F,
    val targetingRules: List<SurveyTargetingModel> = listOf()
) {

    companion object {
        const val DISPLAY_TYPE_MOBILE_POPOVER = "mobile_popover"

        private fun parseTargetingRules(targetingRules: List<JsonConfig.SurveyTargeting>) =
            targetingRules.map {
                SurveyTargetingModel(
                    component = it.component,
                    pattern = it.pattern,
                    matchOperation = it.matchOperation
                )
            }

        /**
         * When voc or its surveys list is null, the result is an empty list, so callers never deal
         * with null. A configuration with no surveys yields no models.
         */
        fun extractSurveyConfiguration(
            projectConfiguration: JsonConfig.ProjectConfiguration
        ) = projectConfiguration.voc?.surveys?.map {
            SurveyModel(
                uuid = it.uuid,
                url = it.url,
                persistCondition = it.persistCondition,
                displayType = it.displayType,
                targetingRate = it.targetingRate,
                targetingRules = parseTargetingRules(it.targeting)
            )
        } ?: emptyList()
    }
}
