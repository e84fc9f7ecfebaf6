package com.testin.agent.core;

import android.app.Activity;

import com.testin.agent.data.SessionInfo;

/** Times each activity from resume to pause and sends it as an APM timed event. */
public class LifecycleTracker {
    private SessionInfo session;

    void onResume(Activity activity) {
        session = new SessionInfo(activity.getClass().getName(), System.currentTimeMillis());
    }

    void onPause() {
        if (session != null && AgentApplication.config.isOpenAPM()) {
            session.end(System.currentTimeMillis());
            new Thread(new SubApmReportTask(this, session)).start();
        }
        session = null;
    }
}
