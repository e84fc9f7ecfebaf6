/*
 * Name and time are fixed at construction, while data can be set later. toJson reads all three
 * when it is called, so a later setData only affects later output.
 */
package com.testin.agent.data;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** An APM event: its name, when it happened and its data. */
public class TimedEvent {
    private final String name;
    private final long time;
    private JSONObject data;

    public TimedEvent(String name, long time) {
        this.name = name;
        this.time = time;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject toJson() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("tm", time);
        map.put("data", data);
        return new JSONObject(map);
    }
}
