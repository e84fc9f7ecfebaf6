/*
 * Lifecycle listener that starts a page timing on resume and closes it on pause, through the
 * shared AgentApplication.tracker; the other callbacks do nothing.
 */
package com.testin.agent.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Hands the activities' resume and pause to AgentApplication.tracker. */
class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public void onActivityResumed(Activity activity) {
        // tracker must be set before any activity resumes, or this throws.
        AgentApplication.tracker.onResume(activity);
    }

    public void onActivityPaused(Activity activity) {
        AgentApplication.tracker.onPause();
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
