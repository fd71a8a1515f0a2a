/*
 * Checks the survey module's display rules. Persist conditions are judged against the shown and
 * finished marks kept in SurveyPrefs, and TargetingValidator needs a matching trigger and, when
 * there are other rules, a matching one of those. The tests also check that LotteryGenerator's
 * draws stay within the rate, and that SurveyJavascriptBridge passes size rects and messages to
 * their listeners while dropping payloads it can't use. survey() and rule() build models with uuid
 * "s1", rate 1 and exact matching unless a test gives other values.
 */
package com.solraren.android.survey

import com.solraren.android.core.features.preferences.PreferencesStore
import com.solraren.android.internal.logging.Logger
import com.solraren.android.internal.preferences.PrefsHelper
import com.solraren.android.survey.bridge.Message
import com.solraren.android.survey.bridge.SurveyJavascriptBridge
import com.solraren.android.survey.bridge.SurveyLayoutListener
import com.solraren.android.survey.bridge.SurveyMessageListener
import com.solraren.android.survey.configuration.SurveyModel
import com.solraren.android.survey.configuration.SurveyTargetingModel
import com.solraren.android.survey.prefs.SurveyPrefs
import com.solraren.android.survey.targeting.LotteryGenerator
import com.solraren.android.survey.targeting.PersistCondition
import com.solraren.android.survey.targeting.PersistConditionChecker
import com.solraren.android.survey.targeting.TargetingValidator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SurveyRulesTest {

    /**
     * Captured when the test instance is created, so restoreDefaults can undo the locales that
     * tests set.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreDefaults() {
        Locale.setDefault(defaultLocale)
        Logger.overrideLogging(false)
    }

    private fun survey(vararg rules: SurveyTargetingModel, url: String = "https://surveys.example/s1") =
        SurveyModel(uuid = "s1", url = url, targetingRate = 1f, targetingRules = rules.toList())

    private fun rule(component: String, pattern: String, matchOperation: String = "exact") =
        SurveyTargetingModel(component, pattern, matchOperation)

    @Test
    fun persistConditionsFollowWhatWasShownAndFinished() {
        val prefs = SurveyPrefs(PreferencesStore(PrefsHelper(RuntimeEnvironment.getApplication())))
        val checker = PersistConditionChecker(prefs)
        // Once "s1" is marked shown, ALWAYS passes, ONCE fails, and RESPONSE passes until it is
        // marked finished. The never-shown "s2" passes ONCE, but fromString("Once") yields a
        // condition that fails for it.
        prefs.markSurveyShown("s1")
        assertTrue(checker.passesPersistCondition("s1", PersistCondition.ALWAYS))
        assertFalse(checker.passesPersistCondition("s1", PersistCondition.ONCE))
        assertTrue(checker.passesPersistCondition("s1", PersistCondition.RESPONSE))
        prefs.markSurveyFinished("s1")
        assertFalse(checker.passesPersistCondition("s1", PersistCondition.RESPONSE))
        assertTrue(checker.passesPersistCondition("s2", PersistCondition.ONCE))
        assertFalse(checker.passesPersistCondition("s2", PersistCondition.fromString("Once")))
    }

    @Test
    fun targetingNeedsTheTriggerAndOneOtherMatchingRule() {
        // The default locale is French, so language rules are compared with "fr".
        Locale.setDefault(Locale.FRENCH)
        val validator = TargetingValidator()
        val trigger = rule("trigger", "checkout")

        // The trigger matches only the exact, case-sensitive text, and a trigger rule whose
        // operation is "contains" is rejected here. An empty survey URL also rejects the survey.
        assertTrue(validator.shouldTargetSurvey("checkout", survey(trigger)))
        assertFalse(validator.shouldTargetSurvey("Checkout", survey(trigger)))
        assertFalse(validator.shouldTargetSurvey("checkout", survey(rule("trigger", "checkout", "contains"))))
        assertFalse(validator.shouldTargetSurvey("checkout", survey(trigger, url = "")))
        // The operating system rule must say android. Among the language rules, one matching "fr"
        // is enough, while "de" alone fails. A second trigger that doesn't match, "pay", also
        // fails the survey.
        assertTrue(validator.shouldTargetSurvey("checkout", survey(trigger, rule("operating_system", "android"))))
        assertFalse(validator.shouldTargetSurvey("checkout", survey(trigger, rule("operating_system", "ios"))))
        assertTrue(validator.shouldTargetSurvey("checkout", survey(trigger, rule("language", "de"), rule("language", "fr"))))
        assertFalse(validator.shouldTargetSurvey("checkout", survey(trigger, rule("language", "de"))))
        assertFalse(validator.shouldTargetSurvey("checkout", survey(trigger, rule("trigger", "pay"))))
    }

    @Test
    fun theLotteryDrawsWithinTheRate() {
        val lottery = LotteryGenerator()
        // Rate 1 selects all 200 draws. Rates 0, 0.009 and −1 select none.
        assertTrue((1..200).all { lottery.isSelected(1f) })
        assertTrue((1..200).none { lottery.isSelected(0f) || lottery.isSelected(0.009f) })
        assertEquals(0, (1..200).count { lottery.isSelected(-1f) })
        // One percent of 100,000 draws is 1,000 (standard deviation about 31).
        assertTrue((1..100_000).count { lottery.isSelected(0.01f) } in 800..1200)
    }

    @Test
    fun theBridgeRoutesRectsAndMessagesAndDropsBadPayloads() {
        // The payloads are logged, and a '%' in them is text.
        Logger.overrideLogging(true)
        // The listeners record what they receive, so the assertions can check which payloads got
        // through.
        val sizes = mutableListOf<Pair<Float, Float>>()
        val messages = mutableListOf<String>()
        val bridge = SurveyJavascriptBridge(
            surveyMessageListeners = listOf(object : SurveyMessageListener {
                override fun onMessageReceived(message: Message) {
                    messages += message.message
                }
            }),
            surveyLayoutListeners = listOf(object : SurveyLayoutListener {
                override fun onLayoutChange(width: Float, height: Float) {
                    sizes += width to height
                }
            }),
        )

        // Only the rect with x, y, width and height reaches the layout listener, as 300 by 358.5.
        // The message reaches the message listener, and its extra key is ignored. The rect without
        // x and y, the broken JSON, the object of unknown shape and null are all dropped.
        bridge.postMessage("""{"x": -50, "y": 0, "width": 300, "height": 358.5}""")
        bridge.postMessage("""{"message": "survey-finished", "extra": 1}""")
        bridge.postMessage("""{"width": 300, "height": 10}""")
        bridge.postMessage("""{"message": 100% broken""")
        bridge.postMessage("""{"meta": {}, "processId": "p", "formId": "f"}""")
        bridge.postMessage(null)

        assertEquals(listOf(300f to 358.5f), sizes)
        assertEquals(listOf("survey-finished"), messages)
    }
}
