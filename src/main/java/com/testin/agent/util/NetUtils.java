package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.core.AgentApplication;

/** The agent's server address (the system property server, when set, replaces the base, as for the app's HttpClient) and the network checks done before sending. */
public class NetUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean canSend(Context context) {
        // Sends only when connected, and then either on Wi-Fi or when the config allows any
        // network.
        return isNetworkAvailable(context) && (DeviceUtils.isWifi() || !AgentApplication.config.isReportOnlyWifi());
    }

    public static String buildUrl(String path) {
        // Setting the "server" system property redirects every call. The path is appended as is,
        // so it must start with "/".
        String server = System.getProperty("server");
        return (server != null ? server : "https://crash.testin.cn") + path;
    }
}
