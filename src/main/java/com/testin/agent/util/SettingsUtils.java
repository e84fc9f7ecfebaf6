/*
 * Stages server settings as strings in the shared AgentApplication.configStore map, then writes
 * them all to the testin_agent preferences. The getters read only the preferences, so a staged
 * value is not seen until applyConfig has run. Each getter falls back to a default when its key
 * was never stored.
 */
package com.testin.agent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.core.AgentApplication;

import java.util.Map;

/** The register reply's settings (to timeout, po report mode 0 send/1 store only, rc refused sends kept for, mc most kept, ep, lv, tag): staged in AgentApplication.configStore, stored by applyConfig(). */
public class SettingsUtils {

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("testin_agent", Context.MODE_PRIVATE);
    }

    public static void setTimeout(Context context, int timeoutMs) {
        AgentApplication.configStore.put("to", String.valueOf(timeoutMs));
    }

    public static void setPolicy(Context context, int policy) {
        AgentApplication.configStore.put("po", String.valueOf(policy));
    }

    public static void setRc(Context context, int rc) {
        AgentApplication.configStore.put("rc", String.valueOf(rc));
    }

    public static void setMc(Context context, int mc) {
        AgentApplication.configStore.put("mc", String.valueOf(mc));
    }

    public static void setEp(Context context, int ep) {
        AgentApplication.configStore.put("ep", String.valueOf(ep));
    }

    public static void setLevel(Context context, String level, String tag) {
        AgentApplication.configStore.put("lv", level);
        AgentApplication.configStore.put("tag", tag);
    }

    /**
     * Puts every staged entry into one editor so that all the settings are written together.
     */
    public static void applyConfig() {
        SharedPreferences.Editor editor = prefs(AgentApplication.appContext).edit();
        for (Map.Entry<String, String> setting : AgentApplication.configStore.entrySet()) {
            editor.putString(setting.getKey(), setting.getValue());
        }
        // commit writes synchronously. Clearing afterwards means a later applyConfig stores only
        // the settings staged since then.
        editor.commit();
        AgentApplication.configStore.clear();
    }

    /**
     * The defaults are a 30000 ms timeout, report mode 0, rc 3 and mc 0.
     */
    public static int getTimeout(Context context) {
        return get(context, "to", 30000);
    }

    public static int getReportMode(Context context) {
        return get(context, "po", 0);
    }

    public static int getRc(Context context) {
        return get(context, "rc", 3);
    }

    public static int getMc(Context context) {
        return get(context, "mc", 0);
    }

    /**
     * Values are stored as strings and parsed here, so a non-numeric stored value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static int get(Context context, String key, int value) {
        return Integer.parseInt(prefs(context).getString(key, String.valueOf(value)));
    }
}
