package com.testin.agent.data;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** One item of a submore request: its type and its data (a JSON text). */
public class Payload {
    private String type;
    private String data;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public JSONObject toJson() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("data", data);
        return new JSONObject(map);
    }
}
