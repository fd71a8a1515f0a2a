/*
 * Shows at most one survey per triggerSurvey call: it reads the survey list from the core project
 * configuration, picks the first survey the eligibility checker accepts, records its uuid and
 * opens it in a SurveyView. The eligibility checker and the shown-marks both use SurveyPrefs over
 * the core preferences store. start and stop attach and detach the activity provider as the
 * application's lifecycle callbacks, and stop also clears the provider and the session replay
 * link. getInstance hands out one shared instance.
 */
package com.solraren.android.survey

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.solraren.android.core.CoreModule
import com.solraren.android.core.communication.StartableModule
import com.solraren.android.core.features.logging.Logger
import com.solraren.android.survey.configuration.SurveyModel
import com.solraren.android.survey.prefs.SurveyPrefs
import com.solraren.android.survey.providers.SurveyActivityProvider
import com.solraren.android.survey.targeting.PersistConditionChecker
import com.solraren.android.survey.targeting.SurveyEligibilityChecker
import com.solraren.android.survey.view.SurveyView

internal class SurveyModule private constructor() : StartableModule {
    private val logger = Logger(MODULE_TAG)
    private val activityProvider = SurveyActivityProvider()
    /**
     * This is built on first access and then kept. If CoreModule or its preferences store is
     * missing at that moment, null is cached, and every later trigger sees a null checker.
     */
    private val surveyEligibilityChecker by lazy {
        val coreModuleInstance = CoreModule.getInstance()
        val persistenceStore = coreModuleInstance?.preferencesStore

        if (coreModuleInstance == null || persistenceStore == null) {
            return@lazy null
        }

        val surveyPersistConditionChecker =
            PersistConditionChecker(SurveyPrefs(persistenceStore))

        SurveyEligibilityChecker(persistConditionChecker = surveyPersistConditionChecker)
    }
    /**
     * This is read on each showSurvey call and passed to the view. stop resets it to null.
     */
    var sessionReplayLink: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    private fun showSurvey(survey: SurveyModel) {
        SurveyView(activityProvider, logger).showSurvey(survey, sessionReplayLink)
    }

    private fun markSurveyShown(surveyUuid: String) {
        val coreModuleInstance = CoreModule.getInstance()
        val persistenceStore = coreModuleInstance?.preferencesStore

        if (coreModuleInstance == null || persistenceStore == null) {
            return
        }

        SurveyPrefs(persistenceStore).markSurveyShown(surveyUuid)
    }

    /**
     * The project configuration is read fresh on every trigger, so configuration changes apply
     * from the next call. No configuration yields an empty list, and triggerSurvey then returns
     * early.
     */
    private fun extractSurveys(): List<SurveyModel> {
        val projectConfig = CoreModule.getInstance()?.configuration?.projectConfig

        return if (projectConfig != null) {
            SurveyModel.extractSurveyConfiguration(projectConfig)
        } else {
            logger.i("Survey configuration is null")
            emptyList()
        }
    }

    fun triggerSurvey(
        surveyName: String,
    ) {
        // Check if the feature flag is enabled
        if (surveyEligibilityChecker?.isFeatureFlagEnabled() == false) {
            return
        }

        val surveys = extractSurveys()

        if (surveys.isEmpty()) {
            logger.i("No surveys available")
            return
        }

        // find keeps list order, so with two eligible surveys only the first is marked and shown.
        // With a null checker, the flag check above passes because null == false is false, but
        // every comparison here is also false, so nothing is shown.
        val survey = surveys.find { survey ->
            surveyEligibilityChecker?.shouldShowSurvey(survey, surveyName) == true
        }

        if (survey != null) {
            // The uuid is written before the view opens, through a SurveyPrefs over the same store
            // the eligibility checker was built on.
            markSurveyShown(survey.uuid)
            showSurvey(survey)
            logger.i("Survey should be shown for trigger: $surveyName")
        } else {
            logger.i("No survey to show for trigger: $surveyName")
        }
    }

    // Implementation of [StartableModule]
    override fun start(context: Context) {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(activityProvider)
    }

    /**
     * This mirrors start by unregistering the same provider instance, so lifecycle callbacks stop
     * before its state is cleared.
     */
    override fun stop(context: Context) {
        (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(activityProvider)
        activityProvider.clear()
        sessionReplayLink = null
    }

    companion object {
        private const val MODULE_TAG = "CSQSurveyModule"

        private var instance: SurveyModule? = null

        /**
         * Synchronizing on the companion makes the check-and-create atomic, so concurrent first
         * calls still get one instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): SurveyModule {
            return instance ?: SurveyModule().also { instance = it }
        }
    }
}
