/*
 * Lazily created singleton. start reads memory figures and writes them into the shared deviceInfo
 * holder.
 */
package com.testin.agent.core;

import android.app.ActivityManager;
import android.content.Context;

/** Collects the device's memory figures into AgentApplication.deviceInfo. */
public class CollectorManager {
    private static CollectorManager instance;
    private final Context context;

    private CollectorManager(Context context) {
        this.context = context;
    }

    public static synchronized CollectorManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the first caller's activity isn't retained; later
            // calls ignore their context argument.
            instance = new CollectorManager(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Each start overwrites these keys with fresh readings, all in bytes: total and available
        // system memory, and the heap limit.
        AgentApplication.deviceInfo.put("memTotal", info.totalMem);
        AgentApplication.deviceInfo.put("memAvail", info.availMem);
        AgentApplication.deviceInfo.put("heapMax", Runtime.getRuntime().maxMemory());
    }
}
