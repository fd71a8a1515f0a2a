/*
 * Runs the example app through one scripted session and prints each step: start and config fetch,
 * leaving and returning, a tap and a drag, the cart, a survey trigger and low memory. AsyncTask
 * work goes to a paused executor, so config fetches wait until fetchConfig runs them and then
 * idles the main looper. Touches and page messages likewise end by idling the looper. The survey's
 * WebView is found through the RecordingWebView shadow. Each bridge message runs on a joined
 * thread before the looper idles, so every printed line follows settled state.
 */
package com.solraren.example;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.solraren.android.core.CoreModule;
import com.solraren.android.core.features.preferences.PreferencesKey;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.survey.SurveyModule;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example app in Robolectric, its Android host here, against the stand-in backend of
 * stubs/, and prints what the SDK did. Robolectric's WebView loads no page and runs no script, so
 * the run plays the survey page's part: it reports the page loaded and posts the page's messages
 * to the bridge from a thread of its own, as the WebView does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleRun.RecordingWebView.class)
public class ExampleRun {

    /**
     * Holds AsyncTask work, the config fetches included, until fetchConfig runs it, so the run
     * decides when a fetched config arrives.
     */
    private final PausedExecutorService mConfigFetches = new PausedExecutorService();

    /**
     * Runs the class under JUnit so it can be launched as a plain program, printing failure traces
     * and exiting with 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(mConfigFetches);

        say("the app starts; Android creates the SDK's provider, then the first screen");
        // Goes through the content resolver to this authority before any activity is built; the
        // returned type is ignored.
        app.getContentResolver().getType(Uri.parse("content://com.solraren.example.solraren.autostart"));
        // setup takes the activity through create, start and resume, and fetchConfig then runs the
        // fetches queued so far.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        fetchConfig();
        Session session = SingletonProvider.getSessionComponent().getSession();
        say("session " + session.getSessionId() + " of user " + session.getUserId() + ", tracked "
                + (session.getActivityListener() != null) + ", config " + session.getRunConfiguration().toJson());

        say("the user copies the god mode key, leaves the app and comes back");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The key is placed on the clipboard before the app leaves and returns, and the config
        // fetch comes after that, so the god mode state printed below reflects both.
        clipboard.setPrimaryClip(ClipData.newPlainText("key", session.getRunConfiguration().getGodModeKey()));
        main.pause().stop();
        main.restart().resume();
        fetchConfig();
        say("session " + session.getSessionId() + ", god mode " + session.isGodModeOn()
                + ", screenshots " + session.canTakeScreenShots());

        View decor = main.get().getWindow().getDecorView();
        View button = main.get().findViewById(R.id.checkout_button);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        say("the user taps Checkout, then drags the basket up");
        // Dispatching to the decor view sends the touch through the window's views. For a button
        // at (40, 500) that is 200 by 80, the tap lands at its centre, (140, 540).
        touch(decor, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0, 0);
        // A drag from (100, 150) to (100, 30).
        touch(decor, 100, 150, 0, -120);

        say("the cart opens over the basket");
        // The basket pauses before the cart is set up and stops only after it, in the order
        // Android uses when one activity covers another.
        main.pause();
        Robolectric.buildActivity(CartActivity.class).setup();
        main.stop();

        say("the app triggers the survey checkout_done");
        SurveyModule.getInstance().triggerSurvey("checkout_done");
        WebView webView = RecordingWebView.sLast;
        // Null means that no WebView loaded a page, so no survey matched this trigger.
        if (webView == null) {
            say("no survey to show");
        } else {
            String url = shadowOf(webView).getLastLoadedUrl();
            say("the survey page loads " + url);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            say("survey dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
            postFromPage(webView, "{\"x\": 0, \"y\": 0, \"width\": 320, \"height\": 240}");
            say("the page posted its size; the survey is " + webView.getLayoutParams().height + " px high");
            postFromPage(webView, "{\"message\": \"survey-finished\"}");
            // The null default is what prints when no finished set is stored.
            say("surveys finished: " + CoreModule.getInstance().getPreferencesStore()
                    .getStringSet(PreferencesKey.SURVEYS_FINISHED, null));
            postFromPage(webView, "{\"x\": 0, \"y\": 0, \"width\": 320, \"height\": 0}");
            say("the page posted a zero height; survey dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        }

        say("the system runs low on memory");
        app.onLowMemory();
        say("session tracked: " + (session.getActivityListener() != null));
        File storage = new File(app.getFilesDir(), "SolraRen");
        // Polls up to 100 times, 100 ms apart, so for at most ten seconds, and stops once the
        // folder is empty or missing, since list returns null for a missing folder.
        for (int i = 0; i < 100 && storage.list() != null && storage.list().length > 0; i++) {
            Thread.sleep(100);
        }
        String[] left = storage.list();
        say("event buckets left on the device: " + (left == null ? 0 : left.length));
    }

    private void fetchConfig() {
        // Runs the queued fetches, then idles the main looper for no time, so only the main-thread
        // work that is already due runs.
        mConfigFetches.runAll();
        idle(Duration.ZERO);
    }

    /**
     * A finger down at (x, y) that moves by (dx, dy), holds still and lifts.
     */
    private static void touch(View decor, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        // Each row is x, y and a time offset in ms. The finger holds still from 300 to 600 ms and
        // lifts at 650.
        float[][] points = {{x, y, 0}, {x + dx / 2, y + dy / 2, 150}, {x + dx, y + dy, 300}, {x + dx, y + dy, 600},
                {x + dx, y + dy, 650}};
        for (int i = 0; i < points.length; i++) {
            // The first event is DOWN, the last is UP, and the rest are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // A tap (no movement) spaces its five events 50 ms apart, at 0 to 200 ms. A drag uses
            // the offsets from the table.
            long time = dx == 0 && dy == 0 ? down + 50L * i : down + (long) points[i][2];
            MotionEvent event = MotionEvent.obtain(down, time, action, points[i][0], points[i][1], 0);
            decor.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets the work that the touch posted with a delay of up to a second run before the next
        // step.
        idle(Duration.ofSeconds(1));
    }

    private static void postFromPage(WebView webView, String message) throws Exception {
        // The bridge is reached as a plain Object, so postMessage is looked up and called by
        // reflection.
        Object bridge = shadowOf(webView).getJavascriptInterface("CSSurveysJavascriptBridge");
        Thread page = new Thread(() -> {
            try {
                bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // join waits for the call, and the idle afterwards runs what the bridge posted to the main
        // thread.
        page.start();
        page.join();
        idle(Duration.ofSeconds(1));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    /**
     * Keeps the last WebView asked to load a page.
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so the run reads it after the SDK has created and loaded the WebView.
         */
        static WebView sLast;

        /**
         * Robolectric injects here the WebView that this shadow belongs to.
         */
        @RealObject
        private WebView mWebView;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The super call keeps the shadow's record of the URL, which getLastLoadedUrl returns
            // in the run.
            super.loadUrl(url);
            sLast = mWebView;
        }
    }
}
