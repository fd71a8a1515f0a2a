/*
 * Checks that screens and touch gestures become stored events, and that the glass pane wraps an
 * activity's content only while the screen is resumed. Events come back from storage through
 * storedEvents and are filtered by kind with eventsOf. The config enables tracking with sample 1,
 * which always passes the sample check, and uses a bucket of 1000, so events stay in storage for
 * reading. The tests also check that gestures made while the session is paused are dropped, and
 * that a fragment screen reports its loading time as measured on an injected clock.
 */
package com.solraren.android.internal.listeners;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.solraren.android.R;

import com.solraren.android.TestBackend;
import com.solraren.android.TestScreens;
import com.solraren.android.internal.AutoStart;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.model.data.ActionEvent;
import com.solraren.android.internal.screenmonitoring.strategies.FragmentActivityMonitoringStrategy;
import com.solraren.android.internal.ui.glasspane.GlassPaneLayout;
import com.solraren.android.internal.util.DateTimeUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Locale;

import static com.solraren.android.TestScreens.eventsOf;
import static com.solraren.android.TestScreens.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensAndGesturesTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void startSdk() {
        backend.projectConfig = "{\"enabled\": true, \"sample\": 1, \"bucket\": 1000}";
        // Only the provider is set up here, so each test builds its own activity and decides when
        // to run the backend's tasks.
        Robolectric.setupContentProvider(AutoStart.class);
    }

    @Test
    public void screensTapsAndDragsBecomeEvents() throws Exception {
        ActivityController<TestScreens.ButtonActivity> shop = Robolectric.buildActivity(TestScreens.ButtonActivity.class).setup();
        backend.runTasks();
        View decor = shop.get().getWindow().getDecorView();
        // One tap on the button at (150, 100). The swipe that follows should be recorded as a
        // downward drag of about 300 pixels.
        TestScreens.tap(decor, 150, 100, 1);
        TestScreens.swipe(decor, 150, 100, 0, 300, 300, 300);
        shop.pause().stop();
        // The shop is stopped before the cart screen opens, and the last page view must be named
        // after the cart's fragment rather than its activity.
        Robolectric.buildActivity(TestScreens.CartActivity.class).setup();

        List<JSONObject> events = storedEvents();
        assertEquals(1, eventsOf(events, ActionEvent.APP_START).size());
        List<JSONObject> pageViews = eventsOf(events, ActionEvent.PAGE_VIEW);
        assertEquals("Shop", pageViews.get(0).getString("st"));
        assertEquals("CartFragment", pageViews.get(pageViews.size() - 1).getString("st"));
        JSONObject tap = eventsOf(events, ActionEvent.TAP).get(0);
        // The path lists each ancestor as a class name with its :eq index, and ends with the
        // button's id. tvt, tvid and tvac carry its text, id and the "Buy now" value.
        assertTrue(tap.getString("tvp").endsWith(">ScrollView:eq(0)>LinearLayout:eq(0)>Button:eq(0)#button1"));
        assertEquals("Buy", tap.getString("tvt"));
        assertEquals("button1", tap.getString("tvid"));
        assertEquals("Buy now", tap.getString("tvac"));
        // ur is false for the button. The next test expects it true for the tap on the "Total"
        // view.
        assertFalse(tap.getBoolean("ur"));
        JSONObject drag = eventsOf(events, ActionEvent.DRAG).get(0);
        assertEquals(ActionEvent.FINGER_DIRECTION_DOWN, drag.getInt("fd"));
        // The 0.5 tolerance allows for fractional coordinates in the drag distance.
        assertEquals(300, drag.getDouble("tvd"), 0.5);
    }

    @Test
    public void eachGestureKindIsRecognised() throws Exception {
        View decor = Robolectric.buildActivity(TestScreens.ButtonActivity.class).setup().get().getWindow().getDecorView();
        backend.runTasks();
        // The tap at (150, 300) lands on the view showing "Total".
        TestScreens.tap(decor, 150, 300, 1);
        // The path's indices are written in ASCII digits whatever the device's language.
        Locale.setDefault(Locale.forLanguageTag("ar"));
        // A count of 2 makes a double tap on the button.
        TestScreens.tap(decor, 150, 100, 2);
        TestScreens.longPress(decor, 150, 100);
        // This short, fast swipe must be recognised as a rightward flick faster than 1000, and
        // must not also produce a drag.
        TestScreens.swipe(decor, 100, 300, 200, 0, 40, 0);

        List<JSONObject> events = storedEvents();
        JSONObject tap = eventsOf(events, ActionEvent.TAP).get(0);
        assertEquals("Total", tap.getString("tvt"));
        assertTrue(tap.getBoolean("ur"));
        JSONObject doubleTap = eventsOf(events, ActionEvent.DOUBLE_TAP).get(0);
        assertEquals("button1", doubleTap.getString("tvid"));
        assertTrue(doubleTap.getString("tvp").endsWith(">ScrollView:eq(0)>LinearLayout:eq(0)>Button:eq(0)#button1"));
        assertEquals(1, eventsOf(events, ActionEvent.LONG_PRESS).size());
        JSONObject flick = eventsOf(events, ActionEvent.FLICK).get(0);
        assertEquals(ActionEvent.FINGER_DIRECTION_RIGHT, flick.getInt("fd"));
        assertTrue(flick.getDouble("tvv") > 1000);
        assertTrue(eventsOf(events, ActionEvent.DRAG).isEmpty());
    }

    @Test
    public void theGlassPaneWrapsTheContentWhileTheScreenIsLive() {
        ActivityController<TestScreens.ButtonActivity> shop = Robolectric.buildActivity(TestScreens.ButtonActivity.class).setup();
        backend.runTasks();
        ViewGroup decor = (ViewGroup) shop.get().getWindow().getDecorView();
        View content = shop.get().findViewById(android.R.id.content);
        // After setup the decor holds a single child, the glass pane, and android.R.id.content
        // still resolves to the same view. Pausing removes the pane but keeps that content view.
        assertEquals(1, decor.getChildCount());
        assertEquals(R.id.cs_glass_pane, decor.getChildAt(0).getId());
        assertSame(content, shop.get().findViewById(android.R.id.content));

        shop.pause();
        assertFalse(decor.getChildAt(0) instanceof GlassPaneLayout);
        assertSame(content, shop.get().findViewById(android.R.id.content));
    }

    @Test
    public void pausedListeningQueuesNoGesture() throws Exception {
        View decor = Robolectric.buildActivity(TestScreens.ButtonActivity.class).setup().get().getWindow().getDecorView();
        backend.runTasks();
        Session session = SingletonProvider.getSessionComponent().getSession();
        // While the session is paused, a tap leaves no tap event in storage. After resumeSession,
        // the same tap is recorded once.
        session.pauseSession();
        TestScreens.tap(decor, 150, 100, 1);
        assertTrue(eventsOf(storedEvents(), ActionEvent.TAP).isEmpty());

        session.resumeSession();
        TestScreens.tap(decor, 150, 100, 1);
        assertEquals(1, eventsOf(storedEvents(), ActionEvent.TAP).size());
    }

    @Test
    public void aFragmentScreenReportsItsLoadingTime() {
        FragmentActivity cart = Robolectric.buildActivity(TestScreens.CartActivity.class).setup().get();
        // The clock gives 1000 on its first read and 1350 on its second, so the expected loading
        // time is 1350 − 1000 = 350. A third read would run past the array.
        final long[] clock = {1000, 1350};
        final int[] reads = {0};
        final int[] loadingTime = {-1};
        new FragmentActivityMonitoringStrategy(new DateTimeUtil() {
            @Override
            public long currentTimeMillis() {
                return clock[reads[0]++];
            }
        }).attachTo(cart, (activity, fragment, screenLoadingTimeMs) -> loadingTime[0] = screenLoadingTimeMs);

        // commitNow runs the transaction at once, so the callback has already written loadingTime
        // before the assertion.
        cart.getSupportFragmentManager().beginTransaction().add(new TestScreens.CartFragment(), "more").commitNow();
        assertEquals(350, loadingTime[0]);
    }
}
