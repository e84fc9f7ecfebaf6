/*
 * Keeps the SDK's process-wide state in static fields: app context, launch and end timestamps, the
 * init flag, device stats, config holders and the activity lifecycle tracker. A lazily built
 * singleton exposes init(). init() rebuilds any holder that was set to null. When appContext is
 * set, it updates the time, starts the system collector and service, and registers a connectivity
 * receiver. It always starts a DeferredStarter last, so appContext must be assigned before init()
 * for the context-dependent steps to run.
 */
package com.testin.agent.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.testin.agent.TestinAgentConfig;
import com.testin.agent.data.StatsHolder;
import com.testin.agent.data.SystemCollector;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.ServiceStarter;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class AgentApplication extends Application {
    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    private static AgentApplication instance = null;

    /**
     * app上下文
     */
    public static Context appContext = null;


    /**
     * 应用启动的时间戳
     */
    public static long startTime = 0L;

    /**
     * 应用结束时间戳
     */
    public static long endTime = 0L;

    /**
     * SDK是否初始化完成
     */
    public static boolean initialized = false;
    /**
     * Set by the constructor, so it tells whether getInstance() has built the singleton yet.
     */
    public static boolean created = false;

    /**
     * Last connection name seen by the receiver, as "type-subtype" or "UNCONNECTED"; null until
     * the first change is recorded.
     */
    private String networkState;
    public static StatsHolder deviceInfo = new StatsHolder();
    public static ConfigHolder configStore = new ConfigHolder();

    /**
     * test-in配置信息
     */
    public static TestinAgentConfig config;


    public Set visitedSet = new HashSet();


    /**
     * activity 生命周期跟踪器
     */
    public static LifecycleTracker tracker = new LifecycleTracker();


    /**
     * 首次启动app时间
     */
    public static Long firstLaunchTime = null;

    /**
     * 上次启动app时间
     */
    public static Long lastLaunchTime = null;

    /**
     * Private, so only getInstance() creates an instance.
     */
    private AgentApplication() {
        created = true;
    }


    /**
     * Synchronized so two threads making the first call cannot each build an instance.
     */
    public static synchronized AgentApplication getInstance() {
        if (AgentApplication.instance == null) {
            AgentApplication.instance = new AgentApplication();
        }
        return instance;
    }

    /**
     * Registered on appContext, which must be non-null; init() only calls this inside its
     * appContext check.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.setPriority(1000);
        appContext.registerReceiver(new NetworkChangeReceiver(), filter);
    }


    /**
     * DeferredStarter starts even when appContext is null and the other steps were skipped.
     */
    public void init() {

        if (configStore == null) {
            configStore = new ConfigHolder();
        }
        if (tracker == null) {
            tracker = new LifecycleTracker();
        }

        if (appContext != null) {
            DeviceUtils.updateTime(null);

            SystemCollector.init(appContext);

            ServiceStarter.start(appContext);

            registerNetworkReceiver();
        }


        new DeferredStarter(this).start();
    }

    /**
     * Inner, not static, so it can write the enclosing instance's networkState.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        NetworkChangeReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            // Only an intent whose action equals "CONNECTIVITY_CHANGE_ACTION" is handled; any
            // other action is ignored.
            if (intent.getAction().equals("CONNECTIVITY_CHANGE_ACTION")) {
                ConnectivityManager connectivityManager = (ConnectivityManager) AgentApplication.this.getSystemService("connectivity");
                NetworkInfo info = connectivityManager
                        .getActiveNetworkInfo();
                // Kept when there is no active network or it is not available; for example, an
                // active MOBILE network with subtype LTE gives "MOBILE-LTE".
                String networkConnectionName = "UNCONNECTED";
                if (info != null && info.isAvailable()) {
                    networkConnectionName =
                            info.getTypeName() + "-" + info.getSubtypeName();
                }

                // TextUtils.equals accepts null, so the first name seen is stored even while
                // networkState is still null.
                if (!TextUtils.equals(networkConnectionName,
                        AgentApplication.this.networkState)) {
                    AgentApplication.this.networkState = networkConnectionName;
                }
            }

        }
    }

}
