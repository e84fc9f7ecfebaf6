/*
 * Runs one background loop that uploads stored reports. After each sleep it loads the pending
 * payload from a fresh ReportStore and posts it as a one-element array to /cpi/crash. It then
 * tells the store whether the server accepted it.
 */
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.core.CrashHandler2;
import com.testin.agent.core.NetworkClient;
import com.testin.agent.data.Payload;
import com.testin.agent.storage.ReportStore;
import com.testin.agent.upload.config.ReportConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/** Starts the upload thread: every ReportConfig.reportPeriod ms it sends the pending reports. */
public class ServiceStarter {

    public static void start(final Context context) {
        Thread upload = new Thread("TestinAgent-upload") {
            public void run() {
                while (true) {
                    try {
                        // The period is read again each round, so a changed
                        // ReportConfig.reportPeriod takes effect once the current sleep ends.
                        Thread.sleep(ReportConfig.reportPeriod);
                        ReportStore store = new ReportStore(context);
                        Payload pending = store.loadPending();
                        // When nothing is pending or sending is not allowed, the round does
                        // nothing and the loop sleeps again.
                        if (pending != null && NetUtils.canSend(context)) {
                            String body = new JSONArray().put(pending.toJson()).toString();
                            String reply = NetworkClient.post(NetUtils.buildUrl("/cpi/crash"), body, "submore", SettingsUtils.getTimeout(context));
                            // As in ReportSender, only en equal to 0 counts as success; a missing
                            // en reads as -1.
                            if (new JSONObject(reply).optInt("en", -1) == 0) {
                                store.onSendSuccess(-1);
                            } else {
                                store.onSendFailed(-1);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including an interrupted sleep, is reported and the loop
                        // carries on.
                        CrashHandler2.reportException(e);
                    }
                }
            }
        };
        // As a daemon, this thread does not keep the process alive on its own.
        upload.setDaemon(true);
        upload.start();
    }
}
