/*
 * Counts started and resumed activities across the app and calls every registered Callback when a
 * count moves between zero and one, plus once for the first created activity. startMonitoring
 * hooks this object into the Application, after which the framework drives it on the main thread.
 * A callback registered later misses the events that came before it.
 */
package com.solraren.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities and reports the lifecycle of the whole process: created with its
 * first activity, started when the first activity starts (foreground) and stopped when the last
 * one stops (background); resumed and paused likewise.
 */
public class ProcessLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onCreated();

        void onStarted();

        void onResumed();

        void onPaused();

        void onStopped();
    }

    private final List<Callback> mCallbacks = new ArrayList<>();
    /**
     * Set once and not reset, so onCreated fires only once for this object, even if every activity
     * is later destroyed.
     */
    private boolean mCreated = false;
    private int mStartedActivities = 0;
    private int mResumedActivities = 0;

    public void registerCallback(@NonNull Callback callback) {
        mCallbacks.add(callback);
    }

    public void startMonitoring(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        if (!mCreated) {
            mCreated = true;
            for (Callback callback : mCallbacks) {
                callback.onCreated();
            }
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Post-increment compares the old count, so only the step from 0 to 1 signals foreground.
        // During a switch the new activity starts before the old one stops, so the count stays
        // above zero and no stop and start pair is sent.
        if (mStartedActivities++ == 0) {
            for (Callback callback : mCallbacks) {
                callback.onStarted();
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (mResumedActivities++ == 0) {
            for (Callback callback : mCallbacks) {
                callback.onResumed();
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Pre-decrement compares the new count; a switch pauses the old activity before the new
        // one resumes, so the count briefly reaches zero and a paused and resumed pair is sent.
        if (--mResumedActivities == 0) {
            for (Callback callback : mCallbacks) {
                callback.onPaused();
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (--mStartedActivities == 0) {
            for (Callback callback : mCallbacks) {
                callback.onStopped();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
