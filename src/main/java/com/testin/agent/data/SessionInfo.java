package com.testin.agent.data;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** One visit of an activity: its name and the times it was resumed and paused. */
public class SessionInfo {
    private final String page;
    private final long start;
    private long end;

    public SessionInfo(String page, long start) {
        this.page = page;
        this.start = start;
    }

    public void end(long time) {
        end = time;
    }

    public JSONObject getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        map.put("st", start);
        map.put("et", end);
        map.put("dur", end - start);
        return new JSONObject(map);
    }
}
