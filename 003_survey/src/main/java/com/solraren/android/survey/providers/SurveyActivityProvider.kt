package com.solraren.android.survey.providers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Follows the app's activities, so that a survey opens over the one in front.
 */
internal class SurveyActivityProvider : Application.ActivityLifecycleCallbacks {

    // Read from the JavaScript bridge's thread as well; weak, so that no activity is kept.
    @Volatile
    private var resumedActivity: WeakReference<Activity>? = null

    /**
     * The resumed activity, or null when none is.
     */
    fun provideActivity(): Activity? = resumedActivity?.get()

    fun clear() {
        resumedActivity = null
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (provideActivity() == activity) {
            clear()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
