/*
 * Robolectric tests of the survey module against a backend rule whose project config holds one
 * survey, s1, matched only by the exact trigger "checkout". Each test resets the module singleton
 * and the recorded WebView, then calls startSdk before any trigger. A survey that is shown appears
 * as a new WebView in RecordingWebView.last. The tests then act as the page: they call the
 * client's callbacks and post bridge messages, and check the dialog, the WebView height and the
 * shown and finished flags in the survey prefs.
 */
package com.solraren.android.survey

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.solraren.android.TestBackend
import com.solraren.android.core.CoreModule
import com.solraren.android.internal.AutoStart
import com.solraren.android.internal.logging.Logger
import com.solraren.android.survey.bridge.SurveyJavascriptBridge
import com.solraren.android.survey.prefs.SurveyPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class SurveyTest {

    @get:Rule
    val backend = TestBackend()

    private lateinit var activity: Activity

    @Before
    fun newSurveyModule() {
        // Without this, getInstance would return the module left over from an earlier test, so
        // clearing the static field gives each test a module of its own.
        ReflectionHelpers.setStaticField(SurveyModule::class.java, "instance", null)
        // Tests that expect no survey assert that this is still null, so a WebView from an earlier
        // test must not remain here.
        RecordingWebView.last = null
    }

    private fun startSdk(persistCondition: String, surveysFlag: Boolean = true) {
        // targetingRate 1 with one exact "checkout" rule, so the tests vary only persistCondition
        // and the surveys flag.
        backend.projectConfig = """{"featureFlags": {"surveys": $surveysFlag}, "voc": {"surveys": [{"uuid": "s1",
            "url": "$SURVEY_URL", "persistCondition": "$persistCondition", "displayType": "mobile_popover",
            "targetingRate": 1, "targeting": [{"component": "trigger", "pattern": "checkout", "matchOperation": "exact"}]}]}}"""
        Robolectric.setupContentProvider(AutoStart::class.java)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Runs the backend rule's pending tasks so the config above is in place before the test
        // triggers anything.
        backend.runTasks()
    }

    private fun surveyPrefs() = SurveyPrefs(CoreModule.getInstance()!!.preferencesStore)

    /**
     * Posts as the page does, from the WebView's JavaScript thread.
     */
    private fun WebView.post(message: String) {
        val bridge = shadowOf(this).getJavascriptInterface(SurveyJavascriptBridge.BRIDGE_NAME) as SurveyJavascriptBridge
        // join waits until postMessage has run on the other thread, and idling the main looper
        // then runs what the bridge posted there, so the assertions see the outcome.
        thread { bridge.postMessage(message) }.join()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reports the page as loaded by calling the client's onPageFinished with the URL the WebView
     * last loaded.
     */
    private fun WebView.pageFinished() =
        shadowOf(this).webViewClient.onPageFinished(this, shadowOf(this).lastLoadedUrl)

    /**
     * Runs main-looper tasks due within one second, which the checks for a closed dialog wait on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun aTriggeredSurveyShowsOnceItsPageHasLoadedAndFollowsThePage() {
        startSdk("response")
        SurveyModule.getInstance().triggerSurvey("checkout")

        val webView = RecordingWebView.last!!
        assertEquals(SURVEY_URL, shadowOf(webView).lastLoadedUrl)
        // The survey counts as shown as soon as its URL loads, while the dialog appears only once
        // the page finishes.
        assertTrue(surveyPrefs().isSurveyShown("s1"))
        assertNull(ShadowDialog.getLatestDialog())
        webView.pageFinished()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        webView.post("""{"x": 0, "y": 0, "width": 300, "height": 400}""")
        val density = activity.resources.displayMetrics.density
        // The posted 400 and an extra 32 are each scaled by density and truncated separately: at
        // density 1.5 that is 600 + 48 = 648 px.
        assertEquals((400 * density).toInt() + (32 * density).toInt(), webView.layoutParams.height)
        assertEquals(View.VISIBLE, webView.visibility)

        webView.post("""{"message": "survey-finished"}""")
        assertTrue(surveyPrefs().isSurveyFinished("s1"))
        // With persistCondition "response", a finished survey loads no new WebView.
        SurveyModule.getInstance().triggerSurvey("checkout")
        assertSame(webView, RecordingWebView.last)

        // A posted height of zero closes the dialog once the delayed work has run.
        webView.post("""{"x": 0, "y": 0, "width": 300, "height": 0}""")
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun anOnceSurveyShowsOnlyOnce() {
        startSdk("once")
        SurveyModule.getInstance().triggerSurvey("checkout")
        val first = RecordingWebView.last
        // With "once", the repeat loads nothing, and "other" fails the exact match.
        SurveyModule.getInstance().triggerSurvey("checkout")
        assertSame(first, RecordingWebView.last)
        SurveyModule.getInstance().triggerSurvey("other")
        assertSame(first, RecordingWebView.last)
    }

    @Test
    fun theModuleStopsWithTheSession() {
        startSdk("always")
        // Low memory ends the session, and the module stops with it, so even an "always" survey
        // loads nothing.
        activity.application.onLowMemory()
        SurveyModule.getInstance().triggerSurvey("checkout")
        assertNull(RecordingWebView.last)
    }

    @Test
    fun noSurveyWithTheFlagOff() {
        startSdk("always", surveysFlag = false)
        SurveyModule.getInstance().triggerSurvey("checkout")
        assertNull(RecordingWebView.last)
    }

    @Test
    fun theReplayLinkIsAddedToTheSurveyUrlAndAPercentIsLoggedAsText() {
        startSdk("always")
        // Turns logging on so that the link, with its % sign, passes through the logger during the
        // trigger.
        Logger.overrideLogging(true)
        SurveyModule.getInstance().sessionReplayLink = "https://replay.example/session?id=1&t=50%"
        SurveyModule.getInstance().triggerSurvey("checkout")

        val webView = RecordingWebView.last!!
        val loaded = Uri.parse(shadowOf(webView).lastLoadedUrl)
        // getQueryParameter decodes the value, so this checks that the & and % reach replay_url
        // intact, next to the survey URL's own lang parameter.
        assertEquals("https://replay.example/session?id=1&t=50%", loaded.getQueryParameter("replay_url"))
        webView.pageFinished()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // An HTTP error closes the survey.
        shadowOf(webView).webViewClient.onReceivedHttpError(webView, null, null)
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        SurveyModule.getInstance().triggerSurvey("checkout")
        // A closed "always" survey loads a fresh WebView when triggered again.
        assertNotSame(webView, RecordingWebView.last)

        // A page that answers with an HTTP error is not shown when it finishes.
        val failed = RecordingWebView.last!!
        shadowOf(failed).webViewClient.onReceivedHttpError(failed, null, null)
        failed.pageFinished()
        // Only the first survey's dialog was ever shown, so the failed page finished without
        // showing one.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    private companion object {
        const val SURVEY_URL = "https://surveys.example/s1?lang=en"
    }
}
