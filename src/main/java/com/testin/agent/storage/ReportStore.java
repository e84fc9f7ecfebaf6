/*
 * Keeps the agent's unsent reports and its register info in the "testin_reports" preferences. The
 * pending reports are stored as one newline-joined string, changed by read-modify-write. add and
 * onSendSuccess hold the ReportStore class lock while they do this, so separately created
 * instances don't overwrite each other's changes. A sender calls loadPending, sends the result,
 * then reports the outcome.
 */
package com.testin.agent.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.testin.agent.data.Payload;
import com.testin.agent.util.SettingsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reports not yet sent (one payload JSON a line; loadPending gives them as one "history" payload, -1 in onSend* means those it gave; at most mc kept, dropped after rc refused sends) and the register info of an offline start, in SharedPreferences. */
public class ReportStore {
    private final Context context;
    private final SharedPreferences prefs;
    private List<String> loaded = new ArrayList<String>();

    public ReportStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("testin_reports", Context.MODE_PRIVATE);
    }

    public void saveRegisterInfo(String info) {
        prefs.edit().putString("register", info).commit();
    }

    public void add(Payload payload) {
        synchronized (ReportStore.class) {
            List<String> list = pending();
            // One line per payload works because JSONObject.toString escapes any newline inside a
            // string value.
            list.add(payload.toJson().toString());
            int max = SettingsUtils.getMc(context);
            // The oldest lines go first: with mc 3 and five lines, the first two are cleared. An
            // mc of zero or less means no limit.
            if (max > 0 && list.size() > max) {
                list.subList(0, list.size() - max).clear();
            }
            prefs.edit().putString("pending", TextUtils.join("\n", list)).commit();
        }
    }

    public Payload loadPending() {
        List<String> list = pending();
        loaded = list;
        if (list.size() == 0) {
            return null;
        }
        Payload history = new Payload();
        history.setType("history");
        history.setData("[" + TextUtils.join(",", list) + "]");
        return history;
    }

    public void onSendSuccess(int count) {
        synchronized (ReportStore.class) {
            List<String> list = pending();
            if (count < 0) {
                // Removes the lines loadPending gave, matched by value, so lines added since that
                // load stay.
                list.removeAll(loaded);
            } else {
                list.subList(0, Math.min(list.size(), count)).clear();
            }
            prefs.edit().putString("pending", TextUtils.join("\n", list)).putInt("fails", 0).commit();
        }
    }

    public void onSendFailed(int count) {
        // Counts failures in a row; any success resets the count. With rc 3, the third failure in
        // a row drops the lines as if they had been sent.
        int fails = prefs.getInt("fails", 0) + 1;
        if (fails >= SettingsUtils.getRc(context)) {
            onSendSuccess(count);
        } else {
            prefs.edit().putInt("fails", fails).commit();
        }
    }

    private List<String> pending() {
        String text = prefs.getString("pending", "");
        // Returns a new ArrayList because callers add to it and clear sublists, which the
        // fixed-size Arrays.asList view would refuse. An empty string gives an empty list.
        return text.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(text.split("\n")));
    }
}
