/*
 * Combines the display-type, persist-condition and targeting checks into one answer for a survey
 * and trigger, and separately reports the surveys feature flag, which shouldShowSurvey does not
 * consult.
 */
package com.solraren.android.survey.targeting

import com.solraren.android.core.CoreModule
import com.solraren.android.core.features.config.isFeatureFlagEnabled
import com.solraren.android.core.features.logging.Logger
import com.solraren.android.survey.configuration.SurveyModel

private const val SURVEYS_FF = "surveys"
private const val MOBILE_POPOVER = "mobile_popover"

internal class SurveyEligibilityChecker(
    private val targetingValidator: TargetingValidator = TargetingValidator(),
    private val persistConditionChecker: PersistConditionChecker
) {

    private val logger = Logger("CSQSurveyEligibilityChecker")

    private fun isSurveyEnabled(): Boolean {
        return CoreModule.getInstance().isFeatureFlagEnabled(SURVEYS_FF)
    }

    private fun isDisplayTypeCorrect(survey: SurveyModel): Boolean {
        return survey.displayType == MOBILE_POPOVER
    }

    private fun isPersistConditionValid(surveyUuid: String, persistCondition: PersistCondition): Boolean {
        return persistConditionChecker.passesPersistCondition(surveyUuid, persistCondition)
    }

    fun shouldShowSurvey(survey: SurveyModel, triggerName: String): Boolean {
        val persistCondition = PersistCondition.fromString(survey.persistCondition)

        // The && chain short-circuits in order: a survey whose displayType is not "mobile_popover"
        // never reaches the prefs lookup, and one failing its persist condition never reaches
        // targeting, so no lottery draw is made for it.
        return isDisplayTypeCorrect(survey) &&
            isPersistConditionValid(survey.uuid, persistCondition) &&
            targetingValidator.shouldTargetSurvey(triggerName, survey)
    }

    fun isFeatureFlagEnabled(): Boolean {
        // Logs at info level only when disabled; the enabled case logs at debug.
        return if (isSurveyEnabled().not()) {
            logger.i("Surveys are disabled via feature flags")
            false
        } else {
            logger.d("Survey is enabled")
            true
        }
    }
}
