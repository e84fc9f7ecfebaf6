/*
 * Static helpers for device state. updateTime tracks the first and latest report times in
 * AgentApplication's shared fields, and the rest query permissions, the active network and a
 * throwable's printed trace.
 */
package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.core.AgentApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Device checks: the time of the last report, permissions, wifi, stack traces. */
public class DeviceUtils {

    /**
     * A null time means now. startTime is set only while it is still 0, so it keeps the first
     * call's time, and endTime always holds the latest.
     */
    public static void updateTime(Long time) {
        long now = time == null ? System.currentTimeMillis() : time;
        if (AgentApplication.startTime == 0L) {
            AgentApplication.startTime = now;
        }
        AgentApplication.endTime = now;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isWifi() {
        NetworkInfo info = ((ConnectivityManager) AgentApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network info is null, so this returns false instead of throwing.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Captures the same text that printStackTrace would write to stderr.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
