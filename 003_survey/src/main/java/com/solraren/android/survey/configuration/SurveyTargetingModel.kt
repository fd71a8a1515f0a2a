/*
 * Holds one survey targeting rule as plain strings, and the companion constants name known
 * component, pattern and match-operation values.
 */
package com.solraren.android.survey.configuration

internal data class SurveyTargetingModel(
    val component: String = "",
    val pattern: String = "",
    val matchOperation: String = ""
) {
    companion object {
        const val COMPONENT_TRIGGER = "trigger"
        const val COMPONENT_OS = "operating_system"
        const val COMPONENT_LANGUAGE = "language"

        const val PATTERN_OS_ANDROID = "android"

        const val MATCH_OPERATION_EXACT = "exact"
    }
}
