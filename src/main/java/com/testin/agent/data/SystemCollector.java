/*
 * Writes the device model, brand, OS release and SDK level, the ANDROID_ID, and the host package
 * name and version into the shared deviceInfo holder.
 */
package com.testin.agent.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.testin.agent.core.AgentApplication;

/** Fills AgentApplication.deviceInfo with the device's and the host app's facts. */
public class SystemCollector {

    public static void init(Context context) {
        StatsHolder info = AgentApplication.deviceInfo;
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("os", Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        info.put("did", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.put("pkg", context.getPackageName());
        try {
            // Looks up the app's own package. If that lookup fails, vn and vc are not written and
            // the other keys remain.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("vn", pi.versionName);
            info.put("vc", pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
