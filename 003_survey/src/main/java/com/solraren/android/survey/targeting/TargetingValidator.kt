/*
 * Decides whether a survey targets the current trigger by requiring a non-empty URL, a lottery win
 * at the survey's targetingRate, an exact trigger rule equal to the trigger name and, when the
 * survey has more than one rule, at least one matching operating-system or language rule.
 */
package com.solraren.android.survey.targeting

import com.solraren.android.core.features.logging.Logger
import com.solraren.android.survey.configuration.SurveyModel
import com.solraren.android.survey.configuration.SurveyTargetingModel

private const val OS_COMPONENT_NAME = "operating_system"
private const val ANDROID_PATTERN = "android"
private const val LANGUAGE_COMPONENT_NAME = "language"
private const val TRIGGER_COMPONENT_NAME = "trigger"
private const val EXACT_MATCH_OPERATION = "exact"

internal class TargetingValidator(
    private val lotteryGenerator: LotteryGenerator = LotteryGenerator(),
    private val languageProvider: LanguageProvider = LanguageProvider()
) {

    private val logger = Logger("TargetingValidator")

    private fun shouldRuleMatch(rule: SurveyTargetingModel): Boolean {
        // A rule with any match operation other than "exact" logs a warning and never matches; an
        // unknown component also yields false.
        if (!isMatchOperation(rule)) return false

        return when (rule.component) {
            OS_COMPONENT_NAME -> rule.pattern == ANDROID_PATTERN
            LANGUAGE_COMPONENT_NAME -> rule.pattern == languageProvider.getLanguage()
            else -> false
        }
    }

    private fun shouldTriggerNameMatch(triggerName: String, survey: SurveyModel) =
        survey
            .targetingRules
            .any { rule ->
                isMatchOperation(rule) &&
                    rule.component == TRIGGER_COMPONENT_NAME &&
                    rule.pattern == triggerName
            }

    private fun isMatchOperation(rule: SurveyTargetingModel): Boolean {
        if (rule.matchOperation != EXACT_MATCH_OPERATION) {
            logger.w("Unsupported match operation: ${rule.matchOperation}. Only exact match is supported.")
            return false
        }

        return true
    }

    fun shouldTargetSurvey(triggerName: String, survey: SurveyModel): Boolean {
        if (survey.url.isEmpty()) {
            logger.e("Survey URL is empty for survey: $survey.")

            return false
        }

        val isSelectedByLottery = lotteryGenerator.isSelected(survey.targetingRate)
        val isTriggerNameMatched = shouldTriggerNameMatch(triggerName, survey)
        // For rules [trigger "checkout", language L], L must equal languageProvider's value; a
        // lone trigger rule skips this test, while two trigger rules and no others leave the
        // filtered list empty, so it is false.
        val shouldRuleMatch =
            when {
                survey.targetingRules.size > 1 -> {
                    val nonTriggerRules = survey.targetingRules.filter { it.component != TRIGGER_COMPONENT_NAME }
                    nonTriggerRules.any { shouldRuleMatch(it) }
                }
                else -> true
            }

        return isSelectedByLottery && isTriggerNameMatched && shouldRuleMatch
    }
}
