package com.lorsara.runningseven.stub;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/** Stand-in server paths of the company's home: unread counts, favourite persons, resumes, requirements, suppliers. */
class CompanyApi {

	static void register(final StandInServer s) {
		// per job of the company: new applicants (aj_num) and finished ones it has not rated (com_num)
		s.on("/Api/Bus/Chat/msgnum", r -> {
			if (r.user == null) {
				return StandInServer.error("请先登录");
			}
			JSONObject aj = new JSONObject(), com = new JSONObject();
			for (JSONObject a : s.rows("applies")) {
				if (r.user.getString("uid").equals(a.getString("bid"))) {
					JSONObject to = "10".equals(a.getString("state")) ? aj
							: "50".equals(a.getString("state")) && !"1".equals(a.getString("bus_eva")) ? com : null;
					if (to != null) {
						to.put(a.getString("job_id"), String.valueOf(to.getIntValue(a.getString("job_id")) + 1));
					}
				}
			}
			JSONObject o = new JSONObject();
			o.put("aj_num", aj.isEmpty() ? "" : aj);
			o.put("com_num", com.isEmpty() ? "" : com);
			return o;
		});
		s.on("/Api/Bus/Collect", r -> {
			if (r.user == null) {
				return StandInServer.error("请先登录");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : s.rows("collects")) {
				JSONObject u = s.find("users", "uid", c.getString("touid"));
				if (u != null && r.user.getString("uid").equals(c.getString("uid"))) {
					list.add(resume(s, u));
				}
			}
			return StandInServer.ok(StandInServer.page(list, r, 10));
		});
		// persons with a profile, by city and district name and by age
		s.on("/Api/Open/Index/resume", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject u : s.rows("users")) {
				int age = u.getString("age") == null ? -1 : u.getIntValue("age");
				if ("1".equals(u.getString("type")) && u.getString("name") != null
						&& (r.get("city") == null || r.get("city").replace("市", "").equals(str(u, "c_name").replace("市", "")))
						&& (r.get("area") == null || r.get("area").equals(u.getString("a_name")))
						&& (r.get("minage") == null || age >= Integer.parseInt(r.get("minage")))
						&& (r.get("maxage") == null || age >= 0 && age <= Integer.parseInt(r.get("maxage")))) {
					list.add(resume(s, u));
				}
			}
			return StandInServer.ok(list.isEmpty() ? "" : list);
		});
		s.on("/Api/Open/Index/require", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject j : s.rows("jobs")) {
				if ("0".equals(j.getString("state"))) {
					list.add(j);
				}
			}
			return StandInServer.ok(list.isEmpty() ? "" : list);
		});
		s.on("/Api/Open/Index/supplier", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject u : s.rows("users")) {
				if ("2".equals(u.getString("type")) && u.getString("name") != null) {
					JSONObject o = new JSONObject();
					o.put("name", u.getString("name"));
					o.put("about", str(u, "about"));
					o.put("address", str(u, "address"));
					list.add(o);
				}
			}
			return StandInServer.ok(list.isEmpty() ? "" : list);
		});
	}

	private static JSONObject resume(StandInServer s, JSONObject u) {
		int done = 0;
		for (JSONObject a : s.rows("applies")) {
			if (u.getString("uid").equals(a.getString("uid")) && "50".equals(a.getString("state"))) {
				done++;
			}
		}
		JSONObject o = new JSONObject();
		for (String k : new String[] { "uid", "name", "photo", "age", "sex", "a_name" }) {
			o.put(k, str(u, k));
		}
		for (String k : new String[] { "rat_noe", "rat_two", "rat_three" }) {
			o.put(k, u.getString(k) == null ? "0" : u.getString(k));
		}
		o.put("part_num", String.valueOf(done));
		return o;
	}

	private static String str(JSONObject u, String key) {
		return u.getString(key) == null ? "" : u.getString(key);
	}
}
