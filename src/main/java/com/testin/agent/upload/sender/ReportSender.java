/*
 * Posts one piece of data straight to /cpi/crash as a one-element JSON array under the submore
 * label. The payload is built before any network check, so the same object is the one posted and,
 * on failure, the one stored.
 */
package com.testin.agent.upload.sender;

import android.content.Context;

import com.testin.agent.core.AgentApplication;
import com.testin.agent.core.CrashHandler2;
import com.testin.agent.core.NetworkClient;
import com.testin.agent.data.Payload;
import com.testin.agent.storage.ReportStore;
import com.testin.agent.upload.ReportType;
import com.testin.agent.util.NetUtils;
import com.testin.agent.util.SettingsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/** Sends one piece of data as a submore payload; what can't be sent is kept in the ReportStore if asked. */
public class ReportSender {

    public void send(ReportType type, JSONObject data, boolean keep) {
        Context context = AgentApplication.appContext;
        Payload payload = new Payload();
        // SUB_APM becomes "sub_apm"; Locale.US keeps the lower-casing the same whatever the device
        // language.
        payload.setType(type.name().toLowerCase(Locale.US));
        payload.setData(data.toString());
        try {
            if (NetUtils.canSend(context)) {
                String body = new JSONArray().put(payload.toJson()).toString();
                String reply = NetworkClient.post(NetUtils.buildUrl("/cpi/crash"), body, "submore", SettingsUtils.getTimeout(context));
                // Only a reply whose en field is 0 counts as delivered. A missing en reads as -1,
                // so it and any other value fall through to the keep branch.
                if (new JSONObject(reply).optInt("en", -1) == 0) {
                    return;
                }
            }
        } catch (Exception e) {
            // A network error or an unparsable reply lands here and then also reaches the keep
            // branch.
            CrashHandler2.reportException(e);
        }
        // Reached when sending is not allowed, fails, or is refused; with keep false the data is
        // dropped.
        if (keep) {
            new ReportStore(context).add(payload);
        }
    }
}
