/*
 * Turns the activity lifecycle and the fragment screens reported by the screen monitoring service
 * into app start, app show and page view events for the current session. On resume, the activity
 * becomes the live one, gets the glass pane, the session resumes and monitoring attaches; on
 * pause, the same steps are undone in reverse order. The flags mFirstScreen and mInBackground
 * carry state from one callback to the next. A stop of the live activity marks the background, and
 * the next resume reads and clears that mark. Every event goes through queue, which builds it,
 * serializes it and hands it to the session's events processor.
 */
package com.solraren.android.internal.listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.dagger.session.SessionComponent;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.model.data.ActionEvent;
import com.solraren.android.internal.model.data.PageViewEvent;
import com.solraren.android.internal.screenmonitoring.IScreenChangedCallback;

/**
 * Follows the app's screens while the session is tracked. The resumed activity is the live one:
 * it gets the glass pane, and each activity or support fragment that comes on screen is a page view.
 */
public class CsActivityCallbacks implements Application.ActivityLifecycleCallbacks, IScreenChangedCallback {

    private final Logger mLogger = new Logger("CsActivityCallbacks");

    @Nullable
    private Activity mLiveActivity;
    /**
     * True until the first resume, which then sends app start instead of app show; nothing sets it
     * back to true.
     */
    private boolean mFirstScreen = true;
    /**
     * Set when the live activity stops outside a configuration change and cleared on each resume,
     * so only a resume that follows such a stop sends app show.
     */
    private boolean mInBackground = false;

    @Nullable
    public Activity getLiveActivity() {
        return mLiveActivity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Recorded first; onActivityStopped and onActivityDestroyed compare against it to tell the
        // live activity from one that is being replaced.
        mLiveActivity = activity;
        final SessionComponent component = SingletonProvider.getSessionComponent();
        final Session session = component.getSession();
        session.attachGlassPane(activity);
        session.resumeSession();
        // The app start is the first screen of the session; a show is a return from the background.
        if (mFirstScreen) {
            mFirstScreen = false;
            queue(session, session.produceEventBuilder(ActionEvent.APP_START));
        } else if (mInBackground) {
            queue(session, session.produceEventBuilder(ActionEvent.APP_SHOW));
        }
        // Cleared on every resume, the first included, so a later stop must set it again before
        // another app show is sent.
        mInBackground = false;
        // The activity itself counts as a screen: its class name is the url and its title is the
        // page title, with load time 0. String.valueOf turns a null title into the text "null".
        newScreen(component, activity, activity.getClass().getName(), String.valueOf(activity.getTitle()), 0);
        // attachTo returns false when nothing follows this activity's fragments; then only the
        // activity page view above is sent and a debug line is logged.
        if (!component.getScreenMonitoringService().attachTo(activity, this)) {
            mLogger.d("No fragment monitoring for %s", activity.getClass().getName());
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        final SessionComponent component = SingletonProvider.getSessionComponent();
        // Monitoring detaches before the session pauses, so no fragment screen is reported while
        // the session is paused.
        component.getScreenMonitoringService().detachFrom(activity);
        component.getSession().pauseSession();
        component.getSession().detachGlassPane(activity);
    }

    /**
     * The live activity stops with no other activity of the app in front: the app went to the
     * background.
     */
    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // When activity A starts activity B, B resumes before A stops, so A is no longer live and
        // its stop is ignored; a rotation is ignored too, since the activity resumes again.
        if (activity == mLiveActivity && !activity.isChangingConfigurations()) {
            mInBackground = true;
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the live activity is cleared; destroying an older activity leaves the newer live
        // one in place.
        if (activity == mLiveActivity) {
            mLiveActivity = null;
        }
    }

    @Override
    public void onScreenChanged(@NonNull Activity activity, @NonNull Fragment fragment, int screenLoadingTimeMs) {
        // A fragment screen uses the fragment's full class name as url and its simple name as
        // title, with the load time the monitor measured.
        newScreen(SingletonProvider.getSessionComponent(), activity, fragment.getClass().getName(),
                fragment.getClass().getSimpleName(), screenLoadingTimeMs);
    }

    private void newScreen(@NonNull SessionComponent component, @NonNull Activity activity, @NonNull String url,
                           @NonNull String title, int loadTimeMs) {
        final Session session = component.getSession();
        // The glass keeps the url of the newest screen, whether that screen is an activity or a
        // fragment.
        session.getGlass().setCurrentScreenUrl(url);
        final PageViewEvent.PageViewBuilder pageView = session.produceEventBuilder(ActionEvent.PAGE_VIEW);
        queue(session, pageView.setTitle(title).setLoadTime(loadTimeMs));
        // Runs after the event is queued, and records the given activity even when the new screen
        // is a fragment.
        component.getScreenRecorder().recordScreen(activity);
    }

    private void queue(@NonNull Session session, @NonNull ActionEvent.Builder<?> builder) {
        // Builds the event, serializes it to JSON with the session's proxy and hands the result to
        // the events processor; nothing is kept here.
        session.getEventsProcessor().processEvent(session.getJsonProxy().serializeToJson(builder.build()));
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
