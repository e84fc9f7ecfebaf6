/*
 * Writes agent messages to Android's log under one tag, with log at info level and debug at debug
 * level.
 */
package com.testin.agent.util;

import android.util.Log;

/** The agent's log, tag TestinAgent. */
public class Logger {

    public static void log(String message) {
        Log.i("TestinAgent", message);
    }

    public static void debug(String message) {
        Log.d("TestinAgent", message);
    }
}
