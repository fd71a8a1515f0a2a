/*
 * Decides whether a survey may show again from what SurveyPrefs records: ALWAYS passes, RESPONSE
 * passes until the survey is marked finished, and ONCE passes until it is marked shown.
 */
package com.solraren.android.survey.targeting

import com.solraren.android.core.features.logging.Logger
import com.solraren.android.survey.prefs.SurveyPrefs

internal class PersistConditionChecker(private val surveyPrefs: SurveyPrefs) {

    private val logger = Logger("PersistConditionChecker")

    fun passesPersistCondition(surveyUuid: String, persistCondition: PersistCondition): Boolean {
        return when (persistCondition) {
            PersistCondition.ALWAYS -> true
            PersistCondition.RESPONSE -> !surveyPrefs.isSurveyFinished(surveyUuid)
            PersistCondition.ONCE -> !surveyPrefs.isSurveyShown(surveyUuid)
            else -> {
                logger.e("Unknown persist condition: $persistCondition")
                false
            }
        }
    }
}
