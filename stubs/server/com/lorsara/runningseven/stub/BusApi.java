package com.lorsara.runningseven.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/** Stand-in server paths of the company's published jobs: list, edit, delete, finish, applicants, hiring, ratings. */
class BusApi {

	static void register(final StandInServer s) {
		// the company's jobs, newest first, 10 a page; past the last page data is null ("null" to org.json)
		s.on("/Api/Bus/Job", r -> {
			if (r.user == null) {
				return StandInServer.error("请先登录");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject j : s.rows("jobs")) {
				if (r.user.getString("uid").equals(j.getString("uid"))) {
					list.add(j);
				}
			}
			StandInServer.newestFirst(list);
			Object page = StandInServer.page(list, r, 10);
			return "".equals(page) ? "{\"message\":\"success\",\"data\":null}" : StandInServer.ok(page);
		});
		s.on("/Api/Bus/Job/update", r -> {
			JSONObject j = own(s, r, r.get("id"));
			if (j == null) {
				return StandInServer.error("没有这个兼职");
			}
			if (r.get("title") == null || r.get("title").trim().isEmpty()) {
				return StandInServer.error("请填写兼职名称");
			}
			long start = Long.parseLong(r.get("part_time_start")), end = Long.parseLong(r.get("part_time_end"));
			if (start <= 0 || end < start) {
				return StandInServer.error("请填写正确的工作日期");
			}
			for (String k : new String[] { "title", "type", "part_time_start", "part_time_end", "address", "num",
					"wages", "unit", "clear_way", "content", "contact_name", "contact_tel" }) {
				j.put(k, r.get(k));
			}
			return StandInServer.ok(j);
		});
		// deleting a job takes its applications with it; the screen toasts msg
		s.on("/Api/Bus/Job/jobdel", r -> {
			JSONObject j = own(s, r, r.get("jid"));
			JSONObject o = j == null ? StandInServer.error("删除失败") : StandInServer.ok(null);
			o.put("msg", j == null ? "删除失败" : "删除成功");
			if (j != null) {
				s.table("jobs").remove(j);
				for (JSONObject a : s.rows("applies")) {
					if (j.getString("id").equals(a.getString("job_id"))) {
						s.table("applies").remove(a);
					}
				}
			}
			return o;
		});
		// the finished job's workers (state 30) become finished (50)
		s.on("/Api/Bus/Job/finish", r -> {
			JSONObject j = own(s, r, r.get("jid"));
			if (j == null) {
				return StandInServer.error("没有这个兼职");
			}
			j.put("state", "1");
			for (JSONObject a : s.rows("applies")) {
				if (j.getString("id").equals(a.getString("job_id")) && "30".equals(a.getString("state"))) {
					a.put("state", "50");
				}
			}
			return StandInServer.ok(null);
		});
		// the job's applications in the given states, as ResumeApplyed / Resume
		s.on("/Api/Bus/Job/applyed", r -> {
			if (own(s, r, r.get("job_id")) == null) {
				return StandInServer.error("没有这个兼职");
			}
			List<String> states = Arrays.asList(r.get("state").split(","));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : s.rows("applies")) {
				JSONObject u = s.find("users", "uid", a.getString("uid"));
				if (r.get("job_id").equals(a.getString("job_id")) && states.contains(a.getString("state")) && u != null) {
					JSONObject o = new JSONObject();
					o.put("aj_id", a.getString("id"));
					o.put("aj_state", a.getString("state"));
					o.put("bus_eva", a.getString("bus_eva"));
					for (String k : new String[] { "uid", "name", "photo", "age", "sex", "a_name", "rat_noe", "rat_two",
							"rat_three" }) {
						o.put(k, u.getString(k) == null ? "" : u.getString(k));
					}
					list.add(o);
				}
			}
			return StandInServer.ok(list.isEmpty() ? "" : list);
		});
		// hire: an application in state 10 takes the state sent (20)
		s.on("/Api/Bus/Job/confirm", r -> {
			JSONObject a = apply(s, r);
			if (a == null || !"10".equals(a.getString("state"))) {
				return StandInServer.error("没有这个申请");
			}
			a.put("state", r.get("state"));
			return StandInServer.ok(null);
		});
		// reject: the application is removed
		s.on("/Api/Bus/Job/busdel", r -> {
			JSONObject a = apply(s, r);
			if (a == null) {
				return StandInServer.error("没有这个申请");
			}
			s.table("applies").remove(a);
			return StandInServer.ok(null);
		});
		// ratings the company gave persons (user_type 2) and persons gave it (user_type 1), as CommentBean
		s.on("/Api/Bus/Indiv/forComment", r -> comments(s, r, "2"));
		s.on("/Api/Bus/Indiv/myComment", r -> comments(s, r, "1"));
	}

	private static JSONObject own(StandInServer s, StandInServer.Req r, String jobId) {
		JSONObject j = s.find("jobs", "id", jobId);
		return r.user == null || j == null || !r.user.getString("uid").equals(j.getString("uid")) ? null : j;
	}

	private static JSONObject apply(StandInServer s, StandInServer.Req r) {
		JSONObject a = s.find("applies", "id", r.get("aj_id"));
		return r.user == null || a == null || !r.user.getString("uid").equals(a.getString("bid")) ? null : a;
	}

	private static Object comments(StandInServer s, StandInServer.Req r, String type) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		String me = r.user.getString("uid");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : s.rows("comments")) {
			if (type.equals(c.getString("user_type")) && me.equals(c.getString("2".equals(type) ? "uid" : "toid"))) {
				JSONObject person = s.find("users", "uid", c.getString("2".equals(type) ? "toid" : "uid"));
				JSONObject j = s.find("jobs", "id", c.getString("job_id"));
				JSONObject o = new JSONObject();
				o.put("name", person == null ? "" : person.getString("name"));
				o.put("photo", person == null ? "" : person.getString("photo"));
				o.put("bus_name", r.user.getString("name"));
				o.put("title", j == null ? "" : j.getString("title"));
				o.put("content", c.getString("content") == null ? "" : c.getString("content"));
				o.put("rating", c.getString("rating"));
				list.add(o);
			}
		}
		Collections.reverse(list);
		return StandInServer.ok(StandInServer.page(list, r, 10));
	}
}
