/*
 * Checks how the SDK gets and uses its project configuration, under Robolectric, with a
 * TestBackend rule playing the server. Tests that start the SDK go through startSdk and then read
 * state from the session singleton. Those tests cover a fetched config that is applied, stored and
 * reused after a restart, a missing answer, a config that turns tracking off, and a debug key on
 * the clipboard. The other tests call ConfigurationCompositor and InSampleIntervalValidator
 * directly. They check how several JSON sources merge in order, that a config survives a round
 * trip through toJson, and that the sample draw stays fixed.
 */
package com.solraren.android.internal;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.solraren.android.SolraRen;
import com.solraren.android.TestBackend;
import com.solraren.android.internal.config.ProjectConfiguration;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.preferences.PrefsHelper;
import com.solraren.android.internal.util.ConfigurationHelper;
import com.solraren.android.internal.validator.InSampleIntervalValidator;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * RobolectricTestRunner supplies the Android framework on the JVM, so Activity, the clipboard and
 * RuntimeEnvironment work in these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectConfigurationTest {

    /**
     * Tests set its projectConfig, godModeConfig and debugConfig before the SDK asks, and that
     * choice decides what the backend answers.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * The order matters: the AutoStart provider is set up first, then an Activity is built and
     * brought to resumed, then the backend's queued tasks are run before any assertion. The
     * controller is returned so a test can later cycle the same activity to the background and
     * back.
     */
    private ActivityController<Activity> startSdk() {
        Robolectric.setupContentProvider(AutoStart.class);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        backend.runTasks();
        return activity;
    }

    /**
     * Looked up on every call rather than kept, so a test reads the session that is current after
     * a restart.
     */
    private Session session() {
        return SingletonProvider.getSessionComponent().getSession();
    }

    /**
     * Each compositor gets a fresh PrefsHelper on the test application, but every validator reads
     * the same stored preferences, so compositors made in one test share the sample draw.
     */
    private static ConfigurationCompositor compositor() {
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        return new ConfigurationCompositor(new InSampleIntervalValidator(prefs, new Logger("test")));
    }

    @Test
    public void theFetchedConfigIsMergedStoredAndUsedOnTheNextStart() {
        // The endpoint points at the backend's /collector path, and bucket 5 should become the
        // events processor's maximum bucket size. The empty voc object must still appear in the
        // stored copy.
        backend.projectConfig = "{\"cs_project_id\": 7, \"endpoint\": \"" + backend.url("/collector") + "\", \"bucket\": 5, \"voc\": {}}";
        startSdk();

        ProjectConfiguration config = session().getRunConfiguration();
        assertEquals(7, config.getCsProjectId());
        assertEquals(backend.url("/collector"), config.getCollectorEndpoint());
        assertTrue(config.isTrackingEnabled());
        assertNotNull(session().getActivityListener());
        // The bucket size is read by reflection from the events processor's mMaxBucketSize field.
        assertEquals(5, (int) ReflectionHelpers.getField(session().getEventsProcessor(), "mMaxBucketSize"));
        String stored = new ConfigurationHelper().getLastClientConfig();
        assertTrue(stored.contains("\"cs_project_id\":7") && stored.contains("\"voc\""));

        // With no config from the backend on the second start, the cs_project_id of 7 asserted
        // below can only come from the copy stored by the first start.
        backend.projectConfig = null;
        backend.forgetSdk();
        SolraRen.startWithProjectId(RuntimeEnvironment.getApplication(), "next-process");
        backend.runTasks();
        assertEquals("next-process", session().getProjectId());
        assertEquals(7, session().getRunConfiguration().getCsProjectId());
    }

    @Test
    public void laterSourcesWinAndMissingNegativeOrEmptyValuesKeepTheEarlierOnes() throws Exception {
        ProjectConfiguration config = compositor().getRunConfiguration(
                "{\"cs_project_id\": 3, \"bucket\": 20, \"endpoint\": \"https://a\", \"sample\": 0.5}",
                "{\"cs_project_id\": 4, \"bucket\": -5, \"endpoint\": \"\", \"sample\": -1}",
                null, "not json");
        assertEquals(4, config.getCsProjectId());
        assertEquals(20, config.getMaxBucketSize());
        assertEquals("https://a", config.getCollectorEndpoint());
        assertEquals(0.5f, config.getTrackingSampleRate(), 0f);

        // This lays one more source over an existing configuration: enabled turns on, while
        // cs_project_id 4 from before is kept.
        ProjectConfiguration merged = compositor().updateRunConfigurationFromConfig(config, "{\"enabled\": true}");
        assertTrue(merged.isTrackingEnabled());
        assertEquals(4, merged.getCsProjectId());
    }

    @Test
    public void aStoredConfigReadsBackTheSame() throws Exception {
        // Many fields are set, including a nested featureFlags object, so comparing the two toJson
        // strings covers all of them.
        ProjectConfiguration config = compositor().getRunConfiguration("{\"cs_project_id\": 9, \"version\": 2,"
                + " \"enabled\": true, \"anonymize\": true, \"endpoint\": \"https://c\", \"sample\": 0.25, \"bucket\": 7,"
                + " \"screenshots\": true, \"debug_flag\": \"key\", \"blacklisted\": \"1.0\", \"featureFlags\": {\"surveys\": true}}");
        JSONObject json = config.toJson();
        ProjectConfiguration again = compositor().getRunConfiguration(json.toString());

        assertEquals(json.toString(), again.toJson().toString());
        // Both compositors use validators over the same preferences, so the sample check must give
        // the same answer for the original and the re-read config.
        assertEquals(config.isInSampleInterval(), again.isInSampleInterval());
        assertTrue(json.getJSONObject("featureFlags").getBoolean("surveys"));
    }

    @Test
    public void theSampleDrawIsKeptForTheInstall() {
        // Every validator is new but shares these prefs. The first draw at rate 0.5 is therefore
        // kept, and all 20 later calls must repeat it. Rates 1 and 0 are the edges that give true
        // and false whatever the draw.
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        boolean first = new InSampleIntervalValidator(prefs, new Logger("test")).isInSampleInterval(0.5f);
        for (int i = 0; i < 20; i++) {
            assertEquals(first, new InSampleIntervalValidator(prefs, new Logger("test")).isInSampleInterval(0.5f));
        }
        assertTrue(new InSampleIntervalValidator(prefs, new Logger("test")).isInSampleInterval(1f));
        assertFalse(new InSampleIntervalValidator(prefs, new Logger("test")).isInSampleInterval(0f));
    }

    @Test
    public void anInvalidAnswerChangesNothing() {
        // With no config from the backend, the built-in collector endpoint stays in use and no
        // last client config is stored.
        backend.projectConfig = null;
        startSdk();
        assertEquals("https://collector.solraren.com", session().getRunConfiguration().getCollectorEndpoint());
        assertNull(new ConfigurationHelper().getLastClientConfig());
    }

    @Test
    public void aConfigThatTurnsTrackingOffStopsTheSession() {
        ActivityController<Activity> activity = startSdk();
        assertTrue(session().mSessionIsValid);

        // The new answer is fetched when the activity is cycled to the background and back.
        // enabled false must then invalidate the session and drop its activity listener.
        backend.projectConfig = "{\"enabled\": false}";
        activity.pause().stop().restart().resume();
        backend.runTasks();
        assertFalse(session().mSessionIsValid);
        assertNull(session().getActivityListener());
    }

    @Test
    public void theGodModeKeyOnTheClipboardLoadsTheGodModeConfig() {
        // The debug key is "open-sesame". The god-mode config names this app's package under
        // projects, and the debug config's cs_project_id of 42 shows whether it replaced the run
        // configuration.
        backend.projectConfig = "{\"debug_flag\": \"open-sesame\", \"screenshots\": true}";
        backend.godModeConfig = "{\"god_mode\": true, \"logging\": true, \"debug_config\": true,"
                + " \"projects\": [\"" + RuntimeEnvironment.getApplication().getPackageName() + "\"]}";
        backend.debugConfig = "{\"cs_project_id\": 42}";
        ActivityController<Activity> activity = startSdk();
        assertFalse(session().isGodModeOn());

        // "open sesame" differs from the key by one character, so god mode staying off shows that
        // the key must match exactly.
        copy("open sesame");
        activity.pause().stop().restart().resume();
        backend.runTasks();
        assertFalse(session().isGodModeOn());

        // With the exact key on the clipboard, a foreground cycle turns god mode on. That enables
        // screenshots and logging and loads cs_project_id 42 from the debug config.
        copy("open-sesame");
        activity.pause().stop().restart().resume();
        backend.runTasks();
        assertTrue(session().isGodModeOn());
        assertTrue(session().canTakeScreenShots());
        assertTrue(Logger.isLogEnabled());
        assertEquals(42, session().getRunConfiguration().getCsProjectId());
    }

    /**
     * Sets the text as the primary clip on Robolectric's clipboard, where the SDK finds the debug
     * key when the app returns to the foreground.
     */
    private static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("key", text));
    }
}
