package com.lorsara.runningseven.stub;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Stand-in server paths of finding jobs and the job page: lists, areas, applying, favourites, a company's page. */
class JobApi {

	static void register(final StandInServer s) {
		// open jobs, newest first, 10 a page; an empty page is [] as the list screens test its size
		s.on("/Api/Open/Index/newjob", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject j : s.rows("jobs")) {
				if ("0".equals(j.getString("state")) && (r.get("city_id") == null || r.get("city_id").equals(j.getString("city_id")))
						&& (r.get("area_id") == null || r.get("area_id").equals(j.getString("area_id")))) {
					list.add(j);
				}
			}
			StandInServer.newestFirst(list);
			Object page = StandInServer.page(list, r, 10);
			return StandInServer.ok("".equals(page) ? new JSONArray() : page);
		});
		s.on("/Api/Open/Index/jobType", r -> StandInServer.ok(s.table("jobtypes")));
		// key: a city name, with or without 市
		s.on("/Api/Open/Area/areainfo", r -> {
			for (JSONObject a : s.rows("areas")) {
				if ("2".equals(a.getString("level")) && a.getString("name").equals(r.get("key").replace("市", ""))) {
					return StandInServer.ok(a);
				}
			}
			return StandInServer.error("没有这个城市");
		});
		s.on("/Api/Open/Area/aindex", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : s.rows("areas")) {
				if (a.getString("pid").equals(r.get("area_id"))) {
					list.add(a);
				}
			}
			return StandInServer.ok(list);
		});
		s.on("/Api/Open/Detail/job", r -> {
			JSONObject j = s.find("jobs", "id", r.get("id"));
			return j == null ? StandInServer.error("没有这个兼职") : StandInServer.ok(j);
		});
		// the job as the logged-in person sees it: user_vip "1" while the person's VIP period lasts
		s.on("/Api/User/Job/Job", r -> {
			JSONObject j = s.find("jobs", "id", r.get("id"));
			if (r.user == null || j == null) {
				return StandInServer.error("没有这个兼职");
			}
			j = (JSONObject) j.clone();
			j.put("user_vip", vip(r.user) ? "1" : "0");
			return StandInServer.ok(j);
		});
		s.on("/Api/Open/Detail/hits", r -> {
			JSONObject j = s.find("jobs", "id", r.get("jid"));
			j.put("hits", String.valueOf(j.getIntValue("hits") + 1));
			return StandInServer.ok(null);
		});
		// code 100: applied before; 400: a finished job not yet rated; 200: applied now
		s.on("/Api/User/Job/apply", r -> {
			if (r.user == null || !vip(r.user) || s.find("jobs", "id", r.get("job_id")) == null) {
				return StandInServer.error("请前往钱包界面充值会员");
			}
			int code = 200;
			for (JSONObject a : s.rows("applies")) {
				if (a.getString("uid").equals(r.user.getString("uid"))) {
					if (a.getString("job_id").equals(r.get("job_id"))) {
						code = 100;
					} else if (code == 200 && "50".equals(a.getString("state")) && !"1".equals(a.getString("user_eva"))) {
						code = 400;
					}
				}
			}
			JSONObject o = StandInServer.ok(null);
			o.put("code", code);
			if (code == 200) {
				JSONObject a = row(s, r);
				a.put("job_id", r.get("job_id"));
				a.put("bid", s.find("jobs", "id", r.get("job_id")).getString("uid"));
				a.put("state", "10");
				a.put("content", r.get("content"));
				a.put("user_eva", "0");
				a.put("bus_eva", "0");
				s.table("applies").add(a);
			}
			return o;
		});
		// favourites: jid for a job, touid for a person
		s.on("/Api/User/Collect/ifcall", r -> {
			JSONObject c = collect(s, r);
			return c == null ? StandInServer.error("未收藏") : StandInServer.ok(c);
		});
		s.on("/Api/User/Collect/add", r -> {
			JSONObject c = collect(s, r);
			if (c == null) {
				c = row(s, r);
				c.put(r.get("jid") != null ? "jid" : "touid", r.get("jid") != null ? r.get("jid") : r.get("touid"));
				s.table("collects").add(c);
			}
			return StandInServer.ok(c);
		});
		s.on("/Api/Bus/Collect/cancel", r -> {
			JSONObject c = s.find("collects", "id", r.get("collect_id"));
			if (c == null || !c.getString("uid").equals(r.user.getString("uid"))) {
				return StandInServer.error("没有这个收藏");
			}
			s.table("collects").remove(c);
			return StandInServer.ok(null);
		});
		// a company as a person sees it: profile, industry name, rating counts, the ratings persons gave it, its jobs
		s.on("/Api/Open/User/businfo", r -> {
			JSONObject u = s.find("users", "uid", r.get("uid"));
			if (u == null || !"2".equals(u.getString("type"))) {
				return StandInServer.error("没有这个企业");
			}
			JSONObject o = new JSONObject();
			for (String k : new String[] { "uid", "name", "address", "about", "contact_name", "mobile", "qq", "email",
					"rat_noe", "rat_two", "rat_three", "rat_four" }) {
				o.put(k, u.getString(k) == null ? "" : u.getString(k));
			}
			JSONObject voc = s.find("industries", "id", u.getString("vocation"));
			o.put("voc_name", voc == null ? "" : voc.getString("voc_name"));
			JSONArray comments = new JSONArray();
			for (JSONObject c : s.rows("comments")) {
				if ("1".equals(c.getString("user_type")) && u.getString("uid").equals(c.getString("toid"))) {
					JSONObject from = s.find("users", "uid", c.getString("uid"));
					JSONObject j = s.find("jobs", "id", c.getString("job_id"));
					JSONObject e = new JSONObject();
					e.put("name", from == null ? "" : from.getString("name"));
					e.put("title", j == null ? "" : j.getString("title"));
					e.put("rating", c.getString("rating"));
					e.put("content", c.getString("content"));
					comments.add(e);
				}
			}
			o.put("comments", comments);
			JSONArray jobs = new JSONArray();
			for (JSONObject j : s.rows("jobs")) {
				if (u.getString("uid").equals(j.getString("uid"))) {
					jobs.add(j);
				}
			}
			o.put("jobs", jobs);
			return StandInServer.ok(o);
		});
	}

	private static boolean vip(JSONObject user) {
		return user.getLongValue("end_vip") > Long.parseLong(StandInServer.now());
	}

	private static JSONObject collect(StandInServer s, StandInServer.Req r) {
		for (JSONObject c : s.rows("collects")) {
			if (c.getString("uid").equals(r.user.getString("uid")) && (r.get("jid") != null
					? r.get("jid").equals(c.getString("jid")) : r.get("touid").equals(c.getString("touid")))) {
				return c;
			}
		}
		return null;
	}

	private static JSONObject row(StandInServer s, StandInServer.Req r) {
		JSONObject o = new JSONObject();
		o.put("id", s.newId());
		o.put("uid", r.user.getString("uid"));
		o.put("add_time", StandInServer.now());
		return o;
	}
}
