package com.solraren.android;

import android.app.Activity;

import com.solraren.android.internal.AutoStart;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.dagger.session.SessionComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        assertNull(SingletonProvider.getSessionComponent());

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        backend.runTasks();
        SessionComponent graph = SingletonProvider.getSessionComponent();
        Session session = graph.getSession();
        assertEquals(0, session.getSessionId());
        String userId = session.getUserId();
        assertNotNull(userId);

        activity.pause().stop();
        activity.restart().resume();
        backend.runTasks();
        assertSame(graph, SingletonProvider.getSessionComponent());
        assertEquals(1, session.getSessionId());
        assertEquals(userId, session.getUserId());
    }
}
