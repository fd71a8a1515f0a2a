/*
 * Robolectric tests of SDK start-up and foreground tracking. The first test installs the
 * auto-start provider, sets up one activity and lets TestBackend run the held config fetches, then
 * expects session id 0 and a user id; a full background and foreground cycle must keep the same
 * component and user while the id becomes 1. The second test drives ProcessLifecycleMonitor
 * directly with two overlapping activities.
 */
package com.solraren.android;

import android.app.Activity;

import com.solraren.android.internal.AutoStart;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.dagger.session.SessionComponent;
import com.solraren.android.sdk.ProcessLifecycleMonitor;
import com.solraren.android.internal.util.ConfigurationHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void theHostStartsTheSdkAndEachForegroundStartsASession() {
        Robolectric.setupContentProvider(AutoStart.class);
        // Installing the provider alone creates no session component; it appears only after an
        // activity starts and the held tasks run.
        assertNull(SingletonProvider.getSessionComponent());

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        backend.runTasks();
        SessionComponent graph = SingletonProvider.getSessionComponent();
        Session session = graph.getSession();
        assertEquals(0, session.getSessionId());
        String userId = session.getUserId();
        assertNotNull(userId);
        assertEquals(userId, new ConfigurationHelper().getLastUserIdConfig());

        // Stopping the only activity sends the process to the background; restarting it brings the
        // process back, which must open session 1.
        activity.pause().stop();
        activity.restart().resume();
        backend.runTasks();
        assertSame(graph, SingletonProvider.getSessionComponent());
        assertEquals(1, session.getSessionId());
        assertEquals(userId, session.getUserId());
    }

    @Test
    public void theProcessIsInTheForegroundWhileOneOfItsActivitiesIsStarted() {
        final StringBuilder calls = new StringBuilder();
        ProcessLifecycleMonitor monitor = new ProcessLifecycleMonitor();
        monitor.registerCallback(new ProcessLifecycleMonitor.Callback() {
            public void onCreated() { calls.append("created "); }
            public void onStarted() { calls.append("started "); }
            public void onResumed() { calls.append("resumed "); }
            public void onPaused() { calls.append("paused "); }
            public void onStopped() { calls.append("stopped "); }
        });
        monitor.startMonitoring(RuntimeEnvironment.getApplication());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The first activity stops only after the second has resumed, so the started count stays
        // above zero and a single started and stopped pair appears.
        first.stop();
        second.pause().stop();
        assertEquals("created started resumed paused resumed paused stopped ", calls.toString());
    }
}
