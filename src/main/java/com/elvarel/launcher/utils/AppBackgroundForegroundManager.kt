package com.elvarel.launcher.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.elvarel.launcher.AppDelegate

/**
 * Counts the started activities of the app, so AppDelegate.isActivityForeground stays true while
 * any of them is started, also across the hand-off from one activity to the next.
 */
class AppBackgroundForegroundManager : Application.ActivityLifecycleCallbacks {
    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        started++
        AppDelegate.isActivityForeground = true
    }

    override fun onActivityStopped(activity: Activity) {
        started--
        AppDelegate.isActivityForeground = started > 0
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
