/*
 * Turns reports into the JSON strings the agent registers with or stores. create gathers a
 * report's fields and timing from AgentApplication, and save picks the submit or exception form by
 * the report type. Every JSON string goes through json, which adds the app key and channel last.
 */
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.core.AgentApplication;
import com.testin.agent.data.Payload;
import com.testin.agent.storage.ReportData;
import com.testin.agent.storage.ReportStore;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Builds the register info and the reports' JSON from AgentApplication's facts, and stores unsent reports. */
public class ReportUtils {

    public static String buildRegisterInfo(Context context) {
        return json(AgentApplication.deviceInfo);
    }

    /**
     * The report type becomes a string key, so 10 yields "10", which save treats as a submit
     * report.
     */
    public static ReportData create(Context context, int errorType, int reportType, String extra, String tag, String message) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("lv", errorType);
        fields.put("name", tag);
        fields.put("msg", message);
        fields.put("ex", extra);
        fields.put("tm", AgentApplication.endTime);
        fields.put("st", AgentApplication.startTime);
        // Checks for no network first, then for wifi; any other connected network is reported as
        // mobile.
        fields.put("net", !NetUtils.isNetworkAvailable(context) ? "none" : DeviceUtils.isWifi() ? "wifi" : "mobile");
        return new ReportData(String.valueOf(reportType), fields);
    }

    public static String toSubmitJson(ReportData report) {
        Map<String, Object> fields = new HashMap<String, Object>(AgentApplication.deviceInfo);
        // Report fields override device info on a shared key, and ft and lt then override both.
        fields.putAll(report.getFields());
        fields.put("ft", AgentApplication.firstLaunchTime);
        fields.put("lt", AgentApplication.lastLaunchTime);
        return json(fields);
    }

    public static String toExceptionJson(ReportData report) {
        return json(report.getFields());
    }

    public static void save(Context context, ReportData report) {
        Payload payload = new Payload();
        // Any type other than "10", including "11", is stored as an exception with only the
        // report's own fields.
        boolean submit = "10".equals(report.getType());
        payload.setType(submit ? "submit" : "exception");
        payload.setData(submit ? toSubmitJson(report) : toExceptionJson(report));
        new ReportStore(context).add(payload);
    }

    private static String json(Map<String, Object> fields) {
        // Copies the map so ak and ch are not written into the caller's map, such as deviceInfo.
        // They overwrite any ak or ch already present.
        Map<String, Object> map = new HashMap<String, Object>(fields);
        map.put("ak", AgentApplication.config.getAppKey());
        map.put("ch", AgentApplication.config.getChannel());
        return new JSONObject(map).toString();
    }
}
