package com.lorsara.runningseven.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/** Stand-in server paths of the person's sign-ins and registration info: hired jobs, work window, signs, regs. */
class SignApi {

	static void register(final StandInServer s) {
		// the person's hired jobs (applies in state 30) as jobs, 10 a page; no (more) jobs is data null
		on(s, "/Api/User/Job/singList", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : s.rows("applies")) {
				if (hired(a, r.user) && s.find("jobs", "id", a.getString("job_id")) != null) {
					list.add(s.find("jobs", "id", a.getString("job_id")));
				}
			}
			Object page = StandInServer.page(list, r, 10);
			return "".equals(page) ? none() : StandInServer.ok(page);
		});
		// today's work window (unix s) from the work arrangement of the job that holds the person and today; else 0..0
		on(s, "/Api/User/Sign/signtime", r -> {
			JSONObject w = new JSONObject();
			w.put("start_time", "0");
			w.put("end_time", "0");
			long now = Long.parseLong(StandInServer.now());
			String day = new SimpleDateFormat("yyyy-MM-dd ").format(new Date());
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:mm");
			for (JSONObject c : s.rows("chats")) {
				if (c.getString("jid").equals(r.get("jid")) && c.getJSONArray("uids").toJavaList(String.class).contains(r.user.getString("uid"))
						&& c.getLongValue("start_time") <= now && now <= c.getLongValue("end_time")) {
					w.put("start_time", String.valueOf(f.parse(day + hm(c.getString("job_start"), "0:00")).getTime() / 1000));
					w.put("end_time", String.valueOf(f.parse(day + hm(c.getString("job_end"), "23:59")).getTime() / 1000));
				}
			}
			return StandInServer.ok(w);
		});
		// a sign-in of a hired person: place, note and an optional photo (base64), kept and served under its image path
		on(s, "/Api/User/Sign/add", r -> {
			JSONObject a = null;
			for (JSONObject x : s.rows("applies")) {
				if (hired(x, r.user) && x.getString("job_id").equals(r.get("job_id"))) {
					a = x;
				}
			}
			if (a == null) {
				return StandInServer.error("你没有被录用，无法签到");
			}
			JSONObject o = row(s, r, a.getString("bid"));
			o.put("add_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			o.put("location", r.get("location"));
			o.put("text_log", r.get("text_log") == null ? "" : r.get("text_log"));
			o.put("up_url", "");
			if (!empty(r.get("photo"))) {
				o.put("up_url", "Uploads/sign/" + o.getString("id") + ".jpg");
				s.files.put("/" + o.getString("up_url"), Base64.getMimeDecoder().decode(r.get("photo")));
			}
			s.table("signs").add(o);
			return StandInServer.ok(o);
		});
		// the person's sign-ins for a job on a date, oldest first; none is data null
		on(s, "/Api/User/Sign/datelist", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : s.rows("signs")) {
				if (mine(o, r, "job_id") && o.getString("add_date").equals(r.get("date"))) {
					list.add(o);
				}
			}
			return list.isEmpty() ? none() : StandInServer.ok(list);
		});
		on(s, "/Api/User/Reg", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : s.rows("regs")) {
				if (mine(o, r, "jid")) {
					list.add(o);
				}
			}
			return StandInServer.ok(list);
		});
		on(s, "/Api/User/Reg/save", r -> {
			JSONObject j = s.find("jobs", "id", r.get("job_id"));
			if (j == null || empty(r.get("full_name")) || empty(r.get("tel")) || empty(r.get("address")) || empty(r.get("remark"))) {
				return StandInServer.error("请填完所有数据");
			}
			JSONObject o = row(s, r, j.getString("uid"));
			for (String k : new String[] { "full_name", "address", "tel", "remark", "add_date" }) {
				o.put(k, r.get(k));
			}
			s.table("regs").add(o);
			return StandInServer.ok(o);
		});
	}

	private static void on(StandInServer s, String path, final StandInServer.Route route) {
		s.on(path, r -> r.user == null ? StandInServer.error("请先登录") : route.handle(r));
	}

	private static boolean hired(JSONObject apply, JSONObject user) {
		return apply.getString("uid").equals(user.getString("uid")) && "30".equals(apply.getString("state"));
	}

	private static boolean mine(JSONObject o, StandInServer.Req r, String jobKey) {
		return o.getString("uid").equals(r.user.getString("uid")) && o.getString("job_id").equals(r.get(jobKey));
	}

	private static JSONObject row(StandInServer s, StandInServer.Req r, String bid) {
		JSONObject o = new JSONObject();
		o.put("id", s.newId());
		o.put("uid", r.user.getString("uid"));
		o.put("job_id", r.get("job_id"));
		o.put("bid", bid);
		o.put("add_time", StandInServer.now());
		return o;
	}

	private static String hm(String t, String dflt) {
		return empty(t) ? dflt : t.trim();
	}

	private static boolean empty(String v) {
		return v == null || v.trim().isEmpty();
	}

	private static String none() {
		return "{\"message\":\"success\",\"data\":null}";
	}
}
