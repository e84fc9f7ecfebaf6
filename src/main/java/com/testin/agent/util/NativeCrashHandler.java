package com.testin.agent.util;

import android.content.Context;

/** Stand-in: the real handler loads the agent's native (NDK) library, which is not in this repo, so native crashes are not caught; init only says so. */
public class NativeCrashHandler {

    public static void init(Context context) {
        Logger.log("Native crash handler not available: the agent's native library is not in this build.");
    }
}
