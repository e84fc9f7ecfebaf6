/*
 * startInitAsync runs RegisterThread, which checks permissions, initialises AgentApplication,
 * registers the device and applies the server's settings and switches. It then installs crash
 * handlers according to the config, starts collectors, registers lifecycle callbacks and marks the
 * SDK initialised. A failed registration saves the register info locally, and exceptions go to
 * CrashHandler2.reportException.
 */
package com.testin.agent.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.testin.agent.TestinAgentConfig;
import com.testin.agent.storage.ReportStore;
import com.testin.agent.upload.config.ReportConfig;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.Logger;
import com.testin.agent.util.NativeCrashHandler;
import com.testin.agent.util.NetUtils;
import com.testin.agent.util.ReportUtils;
import com.testin.agent.util.SettingsUtils;

import org.json.JSONObject;

public class TestinAgentInitializer {

    private void startCollectors(Context context) {
        CollectorManager.getInstance(context).start();
    }

    /**
     * Stops at the first missing permission and logs only that one; an empty permission list
     * passes.
     */
    private boolean checkPermissions(Context context) {
        int size = TestinAgentConfig.permissions.length;

        for (int i = 0; i < size; ++i) {
            if (!DeviceUtils.hasPermission(context, TestinAgentConfig.permissions[i])) {
                Logger.log(TestinAgentConfig.permissions[i] + " is missing!!!");
                return false;
            }
        }

        return true;
    }

    /**
     * 异步启动初始化及注册
     */
    public void startInitAsync(Context context) {
        new RegisterThread(context).start();
    }

    /**
     * 注册设备信息，获取配置参数
     */
    public void registerDevice(Context context) {
        // Built before the network check so it can be saved when sending isn't possible.
        String registerInfo = ReportUtils.buildRegisterInfo(context);
        ReportStore store = new ReportStore(context);

        //网络不可用， 注册信息存储到本地
        if (!NetUtils.isNetworkAvailable(context)) {
            store.saveRegisterInfo(registerInfo);
            return;
        }

        try {
            // Uses the same endpoint as crash reports, tagged "register", with a 30 second
            // timeout.
            String registerResult = NetworkClient.post(NetUtils.buildUrl("/cpi/crash"), registerInfo, "register", 30000);
            if (TextUtils.isEmpty(registerResult)) {
                //注册信息存储本地
                store.saveRegisterInfo(registerInfo);
                return;
            }

            JSONObject registerResultObj = new JSONObject(registerResult);
            // optInt returns 0 when "en" is missing, so a response without it takes the success
            // branch.
            int rcode = registerResultObj.optInt("en");
            switch (rcode) {
                case 0: {
                    //更新服务器配置信息到本地
                    int timeout = registerResultObj.optInt("to") * 1000;
                    int policy = registerResultObj.optInt("po");
                    int rc = registerResultObj.optInt("rc");
                    int mc = registerResultObj.optInt("mc");
                    int ep = registerResultObj.optInt("ep");

                    SettingsUtils.setTimeout(context, timeout);
                    SettingsUtils.setPolicy(context, policy);
                    SettingsUtils.setRc(context, rc);
                    SettingsUtils.setMc(context, mc);
                    SettingsUtils.setEp(context, ep);
                    // getString throws when "lv" or "tag" is missing, sending control to the catch
                    // block after the settings above are already saved.
                    String level = registerResultObj.getString("lv");
                    String lvtag = registerResultObj.getString("tag");
                    SettingsUtils.setLevel(context, level, lvtag);

                    JSONObject dataObj = registerResultObj.optJSONObject("data");
                    if (dataObj != null) {
                        JSONObject swObj = dataObj.optJSONObject("sw");
                        if (swObj != null) {
                            // Switches can only turn features off: -1 disables a feature, and any
                            // other value, including a missing key (0), leaves the config
                            // unchanged.
                            int apmStatus = swObj.optInt("apm");
                            if (-1 == apmStatus) {
                                AgentApplication.config.setOpenAPM(false);
                            }
                            int exStatus = swObj.optInt("exc");
                            if (-1 == exStatus) {
                                AgentApplication.config.setOpenEx(false);
                            }
                            int crashStatus = swObj.optInt("crash");
                            if (-1 == crashStatus) {
                                AgentApplication.config.setOpenCrash(false);
                            }
                            int wifiStatus = swObj.optInt("wifi");
                            if (-1 == wifiStatus) {
                                AgentApplication.config.setReportOnlyWifi(false);
                            }
                            long rperiod = swObj.optLong("rperiod");
                            // A zero or missing "rperiod" keeps the current report period.
                            if (0 != rperiod) {
                                ReportConfig.reportPeriod = swObj.optLong("rperiod");
                            }
                            int rBackStatus = swObj.optInt("rback");
                            if (-1 == rBackStatus) {
                                AgentApplication.config.setReportOnBack(false);
                            }
                            int httpStatus = swObj.optInt("http");
                            if (-1 == httpStatus) {
                                AgentApplication.config.setOpenNetworkMonitor(false);
                            }

                            //从配置参数生效
                            SettingsUtils.applyConfig();
                        }
                    }
                    break;
                }
                // Any non-zero code keeps the register info for a later attempt.
                default:
                    //注册信息存储本地
                    store.saveRegisterInfo(registerInfo);
                    break;
            }
        } catch (Exception e) {
            //注册信息存储本地
            store.saveRegisterInfo(registerInfo);
            CrashHandler2.reportException(e);
        }
    }

    /**
     * Inner class, so it can call the initializer's checkPermissions and registerDevice.
     */
    @SuppressLint("NewApi")
    private class RegisterThread extends Thread {
        private Context context;

        private RegisterThread(Context context) {
            this.context = context;
        }

        @SuppressLint("NewApi")
        public void run() {
            try {
                // A missing permission stops everything before init, so initialized stays false.
                if (!checkPermissions(this.context)) {
                    Logger.log("TestinAgent Init Failed.");
                    return;
                }

                // Registration comes before the crash checks, so switches turned off by the server
                // take effect when isOpenCrash and isCollectNDKCrash are read below.
                AgentApplication.getInstance().init();
                registerDevice(this.context);
                Logger.debug("Regist finished.");
                if (AgentApplication.config.isOpenCrash()) {
                    Logger.debug("Monitor java code crash.");
                    // CrashHandler2 captures the previous default handler in its first getInstance
                    // call, here, before it replaces it.
                    Thread.setDefaultUncaughtExceptionHandler(CrashHandler2.getInstance(this.context));
                }

                if (AgentApplication.config.isCollectNDKCrash()) {
                    Logger.debug("Monitor native code crash.");
                    NativeCrashHandler.init(this.context);
                }

                startCollectors(this.context);
                // Activity lifecycle callbacks need API 14, and appContext must be an Application
                // for this cast to work.
                if (Build.VERSION.SDK_INT >= 14) {
                    ((Application) AgentApplication.appContext)
                            .registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
                } else {
                    Logger.log("API Level is less than 14. App on background don't report data function can not be used!!!");
                }

                // Set only when every step above succeeds; any exception skips it.
                AgentApplication.initialized = true;
                Logger.log("TestinAgent Init Successed");
            } catch (Exception e) {
                Logger.log("TestinAgent Init Failed. " + e.toString());
                CrashHandler2.reportException(e);
            }

            super.run();
        }
    }
}
