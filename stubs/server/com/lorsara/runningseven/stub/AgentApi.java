package com.lorsara.runningseven.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the crash-reporting agent's server (com.testin.agent): POST /cpi/crash with the form
 * fields action and data (JSON). register keeps the device in agent_devices and answers the settings of
 * "agent" in standin-data.json; submore and sdkcatch keep each report in agent_reports {type, data, add_time}.
 */
class AgentApi {

	static void register(final StandInServer s) {
		s.on("/cpi/crash", r -> {
			String action = r.get("action");
			if ("register".equals(action)) {
				s.table("agent_devices").add(JSON.parseObject(r.get("data")));
				JSONObject reply = JSON.parseObject(s.data.getJSONObject("agent").toJSONString());
				reply.put("en", 0);
				return reply;
			}
			if ("submore".equals(action)) {
				for (Object o : JSON.parseArray(r.get("data"))) {
					JSONObject item = (JSONObject) o;
					if ("history".equals(item.getString("type"))) {
						for (Object h : JSON.parseArray(item.getString("data"))) {
							keep(s, (JSONObject) h);
						}
					} else {
						keep(s, item);
					}
				}
			} else if ("sdkcatch".equals(action)) {
				JSONObject item = new JSONObject();
				item.put("type", "sdkcatch");
				item.put("data", r.get("data"));
				keep(s, item);
			} else {
				return JSON.parseObject("{\"en\":1}");
			}
			return JSON.parseObject("{\"en\":0}");
		});
	}

	private static void keep(StandInServer s, JSONObject item) {
		JSONObject row = new JSONObject(true);
		row.put("type", item.getString("type"));
		row.put("data", JSON.parseObject(item.getString("data")));
		row.put("add_time", StandInServer.now());
		s.table("agent_reports").add(row);
	}
}
