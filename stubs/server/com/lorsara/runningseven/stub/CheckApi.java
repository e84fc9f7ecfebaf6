package com.lorsara.runningseven.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSONObject;

/** Stand-in server paths of the company's checks of its staff's sign-ins (signs) and registration info (regs). */
class CheckApi {

	static void register(final StandInServer s) {
		s.on("/Api/Bus/Sign/datelist", r -> dates(s, "signs", r));
		s.on("/Api/Bus/Reg/datelist", r -> dates(s, "regs", r));
		// no one found is data null ("null" to org.json)
		s.on("/Api/Bus/Sign/signSearch", r -> found(persons(s, "signs", r)));
		s.on("/Api/Bus/Reg/regSearch", r -> found(persons(s, "regs", r)));
		s.on("/Api/Bus/Sign", r -> StandInServer.ok(of(s, "signs", r, r.get("job_id"), r.get("user_id"), r.get("add_date"))));
		s.on("/Api/Bus/Reg", r -> StandInServer.ok(of(s, "regs", r, r.get("job_id"), r.get("user_id"), r.get("add_date"))));
	}

	private static Object found(List<JSONObject> list) {
		return list.isEmpty() ? "{\"message\":\"success\",\"data\":null}" : StandInServer.ok(list);
	}

	/** The rows of the company's job, of one person and one date when given. */
	private static List<JSONObject> of(StandInServer s, String table, StandInServer.Req r, String job, String uid, String date) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : s.rows(table)) {
			if (r.user != null && r.user.getString("uid").equals(o.getString("bid")) && o.getString("job_id").equals(job)
					&& (uid == null || uid.equals(o.getString("uid"))) && (date == null || date.equals(o.getString("add_date")))) {
				list.add(o);
			}
		}
		return list;
	}

	/** The job's dates with their number of rows, newest first, for one person when uid is sent. */
	private static Object dates(StandInServer s, String table, StandInServer.Req r) {
		Map<String, Integer> count = new TreeMap<String, Integer>(Collections.reverseOrder());
		for (JSONObject o : of(s, table, r, r.get("jid"), r.get("uid"), null)) {
			count.merge(o.getString("add_date"), 1, Integer::sum);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<String, Integer> e : count.entrySet()) {
			JSONObject d = new JSONObject();
			d.put("add_date", e.getKey());
			d.put("count", String.valueOf(e.getValue()));
			list.add(d);
		}
		return StandInServer.ok(list);
	}

	/** The persons with rows of the job on add_date and/or whose name holds search, with their number of rows. */
	private static List<JSONObject> persons(StandInServer s, String table, StandInServer.Req r) {
		Map<String, JSONObject> found = new LinkedHashMap<String, JSONObject>();
		for (JSONObject o : of(s, table, r, r.get("jid"), null, r.get("add_date"))) {
			JSONObject u = s.find("users", "uid", o.getString("uid"));
			String name = u == null || u.getString("name") == null ? "" : u.getString("name");
			if (r.get("search") != null && !name.contains(r.get("search"))) {
				continue;
			}
			JSONObject p = found.get(o.getString("uid"));
			if (p == null) {
				p = new JSONObject();
				p.put("uid", o.getString("uid"));
				p.put("name", name);
				p.put("photo", u == null || u.getString("photo") == null ? "" : u.getString("photo"));
				p.put("count", "0");
				found.put(o.getString("uid"), p);
			}
			p.put("count", String.valueOf(p.getIntValue("count") + 1));
		}
		return new ArrayList<JSONObject>(found.values());
	}
}
