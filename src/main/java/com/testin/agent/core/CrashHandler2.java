/*
 * Acts as the default uncaught-exception handler. On a crash, reportSync starts a
 * CrashReportThread and waits until the reported flag turns true, then passes control to the user
 * handler or to the handler that was in place before. sendReport sends the new report together
 * with any pending stored payload to "/cpi/crash", and falls back to saving the report locally
 * when there is no network, only Wi-Fi is allowed, the response is empty or failed, or an
 * exception is thrown. reportException posts the SDK's own errors under "sdkcatch" and swallows
 * any failure. reportAsync starts a report thread without waiting.
 */
package com.testin.agent.core;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.storage.ReportData;
import com.testin.agent.storage.ReportStore;
import com.testin.agent.data.Payload;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.NetUtils;
import com.testin.agent.util.ReportUtils;
import com.testin.agent.util.SettingsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler2 implements Thread.UncaughtExceptionHandler {

    /**
     * Package-private so the report threads can read it.
     */
    Context context;
    /**
     * Written by sendReport and the report threads; reportSync polls it and uncaughtException
     * checks it first.
     */
    boolean reported = false; //当crash 发送完毕,通知crash线程结束
    /**
     * Only reportAsync checks it; when true, reportAsync returns without starting a thread.
     */
    boolean disabled = false;

    private static CrashHandler2 instance;
    /**
     * The handler that was installed when this object was built, so a crash can still reach it
     * after this handler replaces it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * When set, it is called after a 2 second pause, and the previous default handler is then
     * skipped.
     */
    public static TestinUncaughtExceptionHandler userExceptionHandler;


    private CrashHandler2(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Not synchronized; only the context from the first call is kept and later contexts are
     * ignored.
     */
    public static CrashHandler2 getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler2(context);
        }
        return instance;
    }


    /**
     * 发送 crash相关数据到服务器, 失败时存储到本地
     */
    void sendReport(ReportData report) {
        Payload current = new Payload();

        ReportStore localStore = new ReportStore(context);
        // Loaded before the network check, but only used once the send goes ahead.
        Payload history = localStore.loadPending();

        // With no network, or off Wi-Fi when the config allows Wi-Fi only, the report is saved and
        // reported is set so a waiting reportSync can return.
        if (!NetUtils.isNetworkAvailable(context) || (!DeviceUtils.isWifi() && AgentApplication.config.isReportOnlyWifi())) {
            ReportUtils.save(context, report);
            this.reported = true;
            return;
        }

        String dataStr;
        // The type string is parsed as a number: "10" makes a "submit" payload and "11" an
        // "exception" payload. A non-numeric type throws here, before the try block, so the caller
        // must catch it.
        switch (Integer.valueOf(report.getType())) {
            case 10: {
                current.setType("submit");
                dataStr = ReportUtils.toSubmitJson(report);
                current.setData(dataStr);
                break;
            }
            case 11: {
                current.setType("exception");
                dataStr = ReportUtils.toExceptionJson(report);
                current.setData(dataStr);
                break;
            }
            default:
                break;
        }

        // The new payload comes first in the array, followed by the pending one when it exists.
        JSONArray array = new JSONArray();
        array.put(current.toJson());
        if (history != null) {
            array.put(history.toJson());
        }

        try {
            DeviceUtils.updateTime(null);
            int connectTimeout = SettingsUtils.getTimeout(context);
            // The connect timeout comes from settings, where registerDevice stores the server's
            // "to" value times 1000.
            String submitResult = NetworkClient.post(NetUtils.buildUrl("/cpi/crash"), array.toString(), "submore", connectTimeout);
            // An empty response counts as a failure, so the report is kept locally.
            if (TextUtils.isEmpty(submitResult)) {
                ReportUtils.save(context, report);
            } else {
                JSONObject resultObj = new JSONObject(submitResult);
                // getInt throws when "en" is missing, which leads to the catch block and local
                // storage.
                int rcode = resultObj.getInt("en");
                switch (rcode) {
                    case 0: //成功
                        // The stored payload is acknowledged to the store only when it was sent
                        // along.
                        if (null != history) {
                            localStore.onSendSuccess(-1);
                        }
                        break;
                    default: //服务端返回失败
                        ReportUtils.save(context, report);
                        if (null != history) {
                            localStore.onSendFailed(-1);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            ReportUtils.save(context, report);
            reportException(e);
        } finally {
            // Runs on every path, including exceptions, so reportSync never waits past this call.
            this.reported = true;
        }
    }


    /**
     * Catches all exceptions so it can be called from other catch blocks. It sends only the stack
     * trace under "et", with a fixed 30000 ms timeout.
     */
    public static void reportException(final Exception exception) {
        try {
            if (DeviceUtils.isWifi() || !AgentApplication.config.isReportOnlyWifi()) {
                JSONObject jsSCatch = new JSONObject();
                jsSCatch.put("et", DeviceUtils.getStackTrace(exception));

                String parasString = jsSCatch.toString();

                if (NetUtils.isNetworkAvailable(AgentApplication.appContext)) {
                    NetworkClient.post(NetUtils.buildUrl("/cpi/crash"), parasString, "sdkcatch", 30000);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 同步发送crash消息
     */
    public void reportSync(int level, String name, String message) {


        // Without a context, it only reports that fact and returns without waiting.
        if (this.context == null) {
            reportException(new Exception("mContext is null"));
        } else {
            DeviceUtils.updateTime(null);
            new CrashReportThread(this, level, name, message).start();
            // Sleeps in 1 ms steps until reported is true; CrashReportThread sets the flag only
            // for report modes 0 and 1.
            while (!reported) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    CrashHandler2.reportException(e);
                }
            }
        }

    }

    /**
     * Unlike reportSync, it does not wait for the thread.
     */
    public void reportAsync(int level, String name, String message) {
        if (this.context == null || this.disabled) return;
        DeviceUtils.updateTime(null);
        new AsyncCrashReportThread(this, level, name, message).start();
    }


    public void uncaughtException(Thread thread, Throwable exception) {
        // Once a report has completed, a later uncaught exception kills the process at once.
        if (this.reported) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // Level 0, with the full stack trace passed as the name and an empty message.
            String mBriefReport = DeviceUtils.getStackTrace(exception);
            this.reportSync(0, mBriefReport, "");
        }


        // The user handler wins over the previous default handler; only one of them is called.
        if (userExceptionHandler != null) {
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                CrashHandler2.reportException(e);
            }
            userExceptionHandler.testinUncaughtException();
        } else if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, exception);
        }
    }
}
