package com.testin.agent.core;

import android.content.SharedPreferences;

import com.testin.agent.util.SettingsUtils;

/** Records the first and the previous launch time of the host app, off the starting thread. */
class DeferredStarter extends Thread {

    DeferredStarter(AgentApplication app) {
        super("TestinAgent-launch");
    }

    public void run() {
        SharedPreferences prefs = SettingsUtils.prefs(AgentApplication.appContext);
        long now = System.currentTimeMillis();
        AgentApplication.firstLaunchTime = prefs.getLong("first", now);
        AgentApplication.lastLaunchTime = prefs.getLong("last", now);
        prefs.edit().putLong("first", AgentApplication.firstLaunchTime).putLong("last", now).commit();
    }
}
