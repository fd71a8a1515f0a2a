/*
 * Checks how recorded events travel from storage to the collector on the test backend. Before each
 * test, startSdk sets bucket 3, screenshots on, debug key "key" and an endpoint on the backend, so
 * app start, first page view and one tap fill a bucket. Posts are read back by path. Sending runs
 * off the test thread, so the two await helpers poll event storage and the events processor's
 * in-process buckets. The tests cover a full bucket, a failed post that is retried, low memory
 * ending the session, and screenshot upload under god mode.
 */
package com.solraren.android.internal.events.processing;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solraren.android.R;
import com.solraren.android.TestBackend;
import com.solraren.android.TestScreens;
import com.solraren.android.internal.AutoStart;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.model.data.ActionEvent;
import com.solraren.android.internal.model.data.LowMemoryEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.solraren.android.TestScreens.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    /**
     * Bundles of events are posted under this path below the configured collector endpoint.
     */
    private static final String EVENTS = "/collector/events";

    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * Kept so tests can tap on its decor view and run it through the lifecycle.
     */
    private ActivityController<TestScreens.ButtonActivity> mShop;

    @Before
    public void startSdk() {
        // A bucket size of 3 means the app start and page view made by setup, plus one tap, fill a
        // bucket.
        backend.projectConfig = "{\"bucket\": 3, \"screenshots\": true, \"debug_flag\": \"key\","
                + " \"endpoint\": \"" + backend.url("/collector") + "\"}";
        Robolectric.setupContentProvider(AutoStart.class);
        mShop = Robolectric.buildActivity(TestScreens.ButtonActivity.class).setup();
        backend.runTasks();
    }

    private static Session session() {
        return SingletonProvider.getSessionComponent().getSession();
    }

    /**
     * A bundle holds its events under "pl", next to pid, uid and os.
     */
    private static JSONArray payload(String bundle) throws Exception {
        return new JSONObject(bundle).getJSONArray("pl");
    }

    /**
     * Waits up to ten seconds for the SDK's storage to hold no event.
     */
    private static void awaitEmptyStorage() throws Exception {
        // 200 polls of 50 ms each make the ten-second limit. The assertion after the loop fails
        // the test if any event is still stored then.
        for (int i = 0; i < 200 && !storedEvents().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(0, storedEvents().size());
    }

    /**
     * Waits up to ten seconds for every send to have answered.
     */
    private static void awaitNoSendInProcess() throws Exception {
        // Unlike awaitEmptyStorage, this does not assert, so callers check the outcome themselves.
        for (int i = 0; i < 200 && !session().getEventsProcessor().mInProcessBuckets.isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aFullBucketIsPostedAsOneBundle() throws Exception {
        // A tap at (150, 100) lands on the button and adds the third event, which fills the bucket
        // of 3, so it is posted with no flush.
        TestScreens.tap(mShop.get().getWindow().getDecorView(), 150, 100, 1);

        JSONObject bundle = new JSONObject(backend.awaitPosts(EVENTS, 1).get(0));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), bundle.getString("pid"));
        assertEquals(session().getUserId(), bundle.getString("uid"));
        assertEquals("android", bundle.getString("os"));
        JSONArray events = bundle.getJSONArray("pl");
        // Events appear in "pl" in the order they were recorded: app start, page view, tap.
        assertEquals(ActionEvent.APP_START, events.getJSONObject(0).getInt("ea"));
        assertEquals(ActionEvent.PAGE_VIEW, events.getJSONObject(1).getInt("ea"));
        assertEquals(ActionEvent.TAP, events.getJSONObject(2).getInt("ea"));
        // Once the post has been answered with success, the bucket's events leave storage.
        awaitEmptyStorage();
    }

    @Test
    public void aFailedPostKeepsTheBucketUntilALaterSendSucceeds() throws Exception {
        // A 500 status makes the post fail. The flush posts the two pending events, app start and
        // page view, and both must still be stored once the send has answered.
        backend.collectorStatus = 500;
        session().getEventsProcessor().flushPendingEvents();
        backend.awaitPosts(EVENTS, 1);
        awaitNoSendInProcess();
        assertEquals(2, storedEvents().size());

        // Two buckets are sent before either answers; the second answer finds the failed one
        // still being sent by the first answer's sweep.
        backend.collectorStatus = 200;
        // A task that waits on the latch is dispatched through a NetworkTransaction's mExecutor,
        // which holds back the sends queued after it until countDown. The transaction is built
        // only to reach that executor.
        CountDownLatch sending = new CountDownLatch(1);
        new NetworkTransaction(session(), new ArrayList<>(), false, SingletonProvider.getAppComponent().getUriBuilder())
                .mExecutor.dispatch(() -> awaitQuietly(sending));
        // Each pass taps once and flushes, so two buckets of one event each wait behind the latch.
        for (int bucket = 0; bucket < 2; bucket++) {
            TestScreens.tap(mShop.get().getWindow().getDecorView(), 150, 100, 1);
            session().getEventsProcessor().flushPendingEvents();
        }
        sending.countDown();
        // Four posts are expected: the failed one, the two one-event buckets, then a resend of the
        // two failed events. That gives payload sizes 1, 1 and 2 after the first post.
        List<String> posts = backend.awaitPosts(EVENTS, 4);
        assertEquals(1, payload(posts.get(1)).length());
        assertEquals(1, payload(posts.get(2)).length());
        assertEquals(2, payload(posts.get(3)).length());
        awaitEmptyStorage();
        awaitNoSendInProcess();
        // Counting again after storage and sends have settled shows that the failed bucket was not
        // posted a second time.
        assertEquals(4, backend.posts(EVENTS).size());
    }

    /**
     * The interrupt flag is restored rather than lost, so the executor's thread can still see the
     * interruption.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void lowMemoryIsReportedThenTheSessionStops() throws Exception {
        // Serialising a built event first checks that "am" carries currentAvailableMemory.
        // onLowMemory then triggers a real one.
        ActionEvent lowMemory = new LowMemoryEvent.LowMemoryEventBuilder().currentAvailableMemory(512).build();
        assertEquals(512, session().getJsonProxy().serializeToJson(lowMemory).getInt("am"));
        RuntimeEnvironment.getApplication().onLowMemory();

        // The first post is the full bucket with the low-memory event third. The second holds app
        // hide then app exit, flushed as the session stops. After that the session has no activity
        // listener and the decor no longer starts with the glass pane.
        List<String> posts = backend.awaitPosts(EVENTS, 2);
        JSONArray flushed = payload(posts.get(1));
        assertEquals(ActionEvent.LOW_MEMORY, payload(posts.get(0)).getJSONObject(2).getInt("ea"));
        assertTrue(payload(posts.get(0)).getJSONObject(2).getInt("am") > 0);
        assertEquals(ActionEvent.APP_HIDE, flushed.getJSONObject(0).getInt("ea"));
        assertEquals(ActionEvent.APP_EXIT, flushed.getJSONObject(1).getInt("ea"));
        assertNull(session().getActivityListener());
        View pane = ((ViewGroup) mShop.get().getWindow().getDecorView()).getChildAt(0);
        assertNotEquals(R.id.cs_glass_pane, pane.getId());
    }

    @Test
    public void screenshotsAreSentOnlyWithGodModeOn() throws Exception {
        // The debug key, plus a god-mode config naming this project, turns god mode on during the
        // foreground cycle, and that permits screenshots.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("key", "key"));
        backend.godModeConfig = "{\"god_mode\": true, \"projects\": [\"" + session().getProjectId() + "\"]}";
        mShop.pause().stop().restart().resume();
        backend.runTasks();
        assertTrue(session().canTakeScreenShots());

        // Opening another activity produces exactly one screenshot post, whose url is the
        // activity's class name and whose png is not empty.
        Robolectric.buildActivity(Activity.class).setup();
        JSONObject screenshot = new JSONObject(backend.awaitPosts("/collector/screenshots", 1).get(0));
        assertEquals(1, backend.posts("/collector/screenshots").size());
        assertEquals("android.app.Activity", screenshot.getString("url"));
        assertTrue(screenshot.getString("png").length() > 0);
    }
}
