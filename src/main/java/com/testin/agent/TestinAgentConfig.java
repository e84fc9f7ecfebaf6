/*
 * Mutable settings object. appKey and channel are fixed at construction, and the feature flags
 * start with everything on except Wi-Fi-only reporting and NDK crash collection; setters can
 * change the flags later.
 */
package com.testin.agent;

/** The host's app key and channel, and the feature switches that the register reply may turn off. */
public class TestinAgentConfig {
    /**
     * One static array shared by every config, naming the internet and network-state permissions.
     */
    public static String[] permissions = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"};

    /**
     * Final, so a config is bound to one key and channel for its lifetime.
     */
    private final String appKey;
    private final String channel;
    /**
     * LifecycleTracker reads this before it sends each activity timing.
     */
    private boolean openAPM = true;
    private boolean openEx = true;
    private boolean openCrash = true;
    private boolean reportOnlyWifi = false;
    private boolean reportOnBack = true;
    private boolean openNetworkMonitor = true;
    /**
     * Off by default, unlike openCrash.
     */
    private boolean collectNDKCrash = false;

    public TestinAgentConfig(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isOpenAPM() {
        return openAPM;
    }

    public void setOpenAPM(boolean openAPM) {
        this.openAPM = openAPM;
    }

    public void setOpenEx(boolean openEx) {
        this.openEx = openEx;
    }

    public boolean isOpenCrash() {
        return openCrash;
    }

    public void setOpenCrash(boolean openCrash) {
        this.openCrash = openCrash;
    }

    public boolean isReportOnlyWifi() {
        return reportOnlyWifi;
    }

    public void setReportOnlyWifi(boolean reportOnlyWifi) {
        this.reportOnlyWifi = reportOnlyWifi;
    }

    public void setReportOnBack(boolean reportOnBack) {
        this.reportOnBack = reportOnBack;
    }

    public void setOpenNetworkMonitor(boolean openNetworkMonitor) {
        this.openNetworkMonitor = openNetworkMonitor;
    }

    public boolean isCollectNDKCrash() {
        return collectNDKCrash;
    }

    public void setCollectNDKCrash(boolean collectNDKCrash) {
        this.collectNDKCrash = collectNDKCrash;
    }
}
