package com.lorsara.runningseven.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/** Stand-in server paths of a person's applications, ratings (both sides post them here), favourites and VIP months. */
class PersonApi {

	static final String[] USER_RAT = { "rat_noe", "rat_two", "rat_three", "rat_four" };
	static final String[] JOB_RAT = { "rat_noe", "rat_tow", "rat_tree", "rat_four" };

	static void register(final StandInServer s) {
		// all the person's applications joined with their jobs, newest first; none is data null
		s.on("/Api/User/Job/applyed", r -> {
			if (r.user == null) {
				return StandInServer.error("请先登录");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : s.rows("applies")) {
				JSONObject j = s.find("jobs", "id", a.getString("job_id"));
				if (a.getString("uid").equals(r.user.getString("uid")) && j != null) {
					JSONObject o = new JSONObject();
					for (String k : new String[] { "id", "title", "wages", "hits", "contact_name", "contact_tel",
							"rat_noe", "rat_tow", "rat_tree", "rat_four" }) {
						o.put(k, j.getString(k));
					}
					o.put("apply_id", a.getString("id"));
					o.put("uid", a.getString("bid"));
					o.put("state", a.getString("state"));
					o.put("add_time", a.getString("add_time"));
					o.put("user_eva", a.getString("user_eva"));
					list.add(0, o);
				}
			}
			return list.isEmpty() ? "{\"message\":\"success\",\"data\":null}" : StandInServer.ok(list);
		});
		s.on("/Api/User/Job/confirm", r -> {
			JSONObject a = apply(s, r);
			if (a == null || !"20".equals(a.getString("state"))) {
				return StandInServer.error("企业尚未录用");
			}
			a.put("state", "30");
			return StandInServer.ok(null);
		});
		s.on("/Api/User/Job/revoke", r -> {
			JSONObject a = apply(s, r);
			if (a == null || !"10".equals(a.getString("state")) && !"20".equals(a.getString("state"))) {
				return StandInServer.error("不能撤销这个申请");
			}
			s.table("applies").remove(a);
			return StandInServer.ok(null);
		});
		// user_type 1: a person rates the company of a finished job; 2: the company rates the person
		s.on("/Api/User/Bus/addComment", r -> {
			boolean person = "1".equals(r.get("user_type"));
			String rating = r.get("rating");
			JSONObject to = s.find("users", "uid", r.get("toid"));
			if (r.user == null || to == null) {
				return StandInServer.error("不能评价");
			}
			JSONObject a = null;
			for (JSONObject x : s.rows("applies")) {
				if (x.getString("job_id").equals(r.get("job_id")) && "50".equals(x.getString("state"))
						&& x.getString(person ? "uid" : "bid").equals(r.user.getString("uid"))
						&& x.getString(person ? "bid" : "uid").equals(to.getString("uid"))) {
					a = x;
				}
			}
			if (a == null || rating == null || !rating.matches("[1-4]")) {
				return StandInServer.error("不能评价");
			}
			if ("1".equals(a.getString(person ? "user_eva" : "bus_eva"))) {
				return StandInServer.error("已经评价过了");
			}
			a.put(person ? "user_eva" : "bus_eva", "1");
			JSONObject c = new JSONObject();
			c.put("id", s.newId());
			c.put("uid", r.user.getString("uid"));
			c.put("toid", to.getString("uid"));
			c.put("job_id", r.get("job_id"));
			c.put("user_type", person ? "1" : "2");
			c.put("rating", rating);
			c.put("content", r.get("content") == null ? "" : r.get("content"));
			c.put("add_time", StandInServer.now());
			s.table("comments").add(c);
			int k = Integer.parseInt(rating) - 1;
			to.put(USER_RAT[k], String.valueOf(to.getIntValue(USER_RAT[k]) + 1));
			JSONObject j = s.find("jobs", "id", r.get("job_id"));
			if (person && j != null) {
				j.put(JOB_RAT[k], String.valueOf(j.getIntValue(JOB_RAT[k]) + 1));
			}
			return StandInServer.ok(null);
		});
		// the ratings I gave, and those given to me; each row names the company
		s.on("/Api/User/Bus/forComment", r -> comments(s, r, "uid"));
		s.on("/Api/User/Bus/myComment", r -> comments(s, r, "toid"));
		// favourite jobs, newest first, 10 a page
		s.on("/Api/User/Collect", r -> {
			if (r.user == null) {
				return StandInServer.error("请先登录");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : s.rows("collects")) {
				JSONObject j = s.find("jobs", "id", c.getString("jid"));
				if (c.getString("uid").equals(r.user.getString("uid")) && j != null) {
					j = (JSONObject) j.clone();
					j.put("a_name", j.getString("region_name"));
					list.add(0, j);
				}
			}
			return StandInServer.ok(StandInServer.page(list, r, 10));
		});
		s.on("/Api/User/Vip", r -> {
			if (r.user == null) {
				return StandInServer.error("请先登录");
			}
			if (r.user.getString("end_vip") == null) {
				return StandInServer.ok(null);
			}
			JSONObject o = new JSONObject();
			o.put("add_vip", r.user.getString("add_vip"));
			o.put("end_vip", r.user.getString("end_vip"));
			o.put("state", r.user.getLongValue("end_vip") > Long.parseLong(StandInServer.now()) ? "1" : "0");
			return StandInServer.ok(o);
		});
		s.on("/Api/User/Vip/price", r -> {
			JSONObject o = new JSONObject();
			o.put("money", s.data.getString("vip_price"));
			return StandInServer.ok(o);
		});
		// PayActivity reports a payment made: the months are added to the VIP period (a month is 30 days)
		s.on("/Api/User/Vip/pay", r -> {
			if (r.user == null || r.get("month") == null || !r.get("month").matches("[1-9]\\d{0,2}")) {
				return StandInServer.error("支付信息有误");
			}
			long now = Long.parseLong(StandInServer.now());
			long end = r.user.getLongValue("end_vip");
			if (end < now) {
				r.user.put("add_vip", String.valueOf(now));
				end = now;
			}
			r.user.put("end_vip", String.valueOf(end + Long.parseLong(r.get("month")) * 30 * 86400));
			return StandInServer.ok(null);
		});
	}

	/** The logged-in person's application whose id is the id parameter. */
	private static JSONObject apply(StandInServer s, StandInServer.Req r) {
		JSONObject a = s.find("applies", "id", r.get("id"));
		return r.user == null || a == null || !a.getString("uid").equals(r.user.getString("uid")) ? null : a;
	}

	private static Object comments(StandInServer s, StandInServer.Req r, String me) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : s.rows("comments")) {
			if (c.getString(me).equals(r.user.getString("uid"))) {
				JSONObject from = s.find("users", "uid", c.getString("uid"));
				JSONObject bus = s.find("users", "uid", c.getString("1".equals(c.getString("user_type")) ? "toid" : "uid"));
				JSONObject j = s.find("jobs", "id", c.getString("job_id"));
				JSONObject o = new JSONObject();
				o.put("name", from.getString("name"));
				o.put("bus_name", bus.getString("name"));
				o.put("photo", bus.getString("photo"));
				o.put("title", j == null ? "" : j.getString("title"));
				o.put("content", c.getString("content"));
				o.put("rating", c.getString("rating"));
				list.add(o);
			}
		}
		Collections.reverse(list);
		return StandInServer.ok(StandInServer.page(list, r, 10));
	}
}
