/*
 * Records which surveys have been shown and which have been finished. Each group is kept as a
 * string set of survey UUIDs under its own preferences key.
 */
package com.solraren.android.survey.prefs

import com.solraren.android.core.features.preferences.PreferencesKey
import com.solraren.android.core.features.preferences.PreferencesStore

internal class SurveyPrefs(private val preferencesStore: PreferencesStore) {
    fun markSurveyShown(surveyUuid: String) {
        // Reads the stored set, treating null as empty, adds the UUID and writes the whole set
        // back. Marking a UUID that is already present leaves the set unchanged.
        preferencesStore.putStringSet(
            key = PreferencesKey.SURVEYS_SHOWN,
            value =
                (preferencesStore
                    .getStringSet(PreferencesKey.SURVEYS_SHOWN, emptySet()) ?: emptySet())
                    .plus(surveyUuid)
        )
    }

    /**
     * If nothing has been marked yet, the stored set is missing or empty, so this returns false.
     */
    fun isSurveyShown(surveyUuid: String): Boolean =
        (preferencesStore.getStringSet(PreferencesKey.SURVEYS_SHOWN, emptySet()) ?: emptySet())
            .contains(surveyUuid)

    fun markSurveyFinished(surveyUuid: String) {
        preferencesStore.putStringSet(
            key = PreferencesKey.SURVEYS_FINISHED,
            value =
                (preferencesStore
                    .getStringSet(PreferencesKey.SURVEYS_FINISHED, emptySet()) ?: emptySet())
                    .plus(surveyUuid)
        )
    }

    fun isSurveyFinished(surveyUuid: String): Boolean =
        (preferencesStore.getStringSet(PreferencesKey.SURVEYS_FINISHED, emptySet()) ?: emptySet())
            .contains(surveyUuid)
}
