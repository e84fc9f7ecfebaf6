package com.lorsara.runningseven.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Stand-in server paths of work arrangements (chats): the company's arrangements, the persons' notices and work days. */
class WorkApi {

	static final String NONE = "{\"message\":\"success\",\"data\":null}";
	static final String[] FIELDS = { "start_time", "end_time", "job_start", "job_end", "chat_content" };

	static void register(final StandInServer s) {
		// the company's jobs to arrange work for, newest first, 10 a page; no (more) jobs is data null
		on(s, "/Api/Bus/Job/joblist", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject j : s.rows("jobs")) {
				if (uid(r).equals(j.getString("uid"))) {
					list.add(j);
				}
			}
			StandInServer.newestFirst(list);
			return page(list, r, NONE);
		});
		// a new arrangement of the company's job for its hired staff uid[0..n], or with cid a change of that one;
		// each person in it gets an unread notice
		on(s, "/Api/Bus/Chat/addchat", r -> {
			JSONObject job = s.find("jobs", "id", r.get("jid"));
			JSONObject c = r.get("cid") == null ? new JSONObject() : s.find("chats", "id", r.get("cid"));
			if (job == null || !uid(r).equals(job.getString("uid")) || c == null
					|| (r.get("cid") != null && !r.get("jid").equals(c.getString("jid")))) {
				return StandInServer.error("没有这个工作安排");
			}
			JSONArray uids = new JSONArray();
			for (int i = 0; r.get("uid[" + i + "]") != null; i++) {
				uids.add(r.get("uid[" + i + "]"));
				if (r.get("cid") == null && !hired(s, r.get("jid"), r.get("uid[" + i + "]"))) {
					return StandInServer.error("只能安排已录用的人员");
				}
			}
			if (uids.isEmpty() || r.get("chat_content") == null || r.get("chat_content").trim().isEmpty()
					|| Long.parseLong(r.get("end_time")) < Long.parseLong(r.get("start_time"))) {
				return StandInServer.error("请补全工作安排资料");
			}
			if (r.get("cid") == null) {
				c.put("id", s.newId());
				c.put("jid", r.get("jid"));
				c.put("bid", uid(r));
				c.put("add_time", StandInServer.now());
				s.table("chats").add(c);
			}
			for (String k : FIELDS) {
				c.put(k, r.get(k));
			}
			c.put("uids", uids);
			for (Object u : uids) {
				JSONObject n = null;
				for (JSONObject x : s.rows("notices")) {
					if (x.getString("cid").equals(c.getString("id")) && x.getString("uid").equals(u)) {
						n = x;
					}
				}
				if (n == null) {
					n = new JSONObject();
					n.put("id", s.newId());
					n.put("uid", u);
					n.put("cid", c.getString("id"));
					s.table("notices").add(n);
				}
				n.put("state", "0");
			}
			return StandInServer.ok(c);
		});
		// the job's arrangements, newest first, 10 a page; no (more) is data null
		on(s, "/Api/Bus/Chat/getchatlist", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : s.rows("chats")) {
				if (c.getString("jid").equals(r.get("jid")) && uid(r).equals(c.getString("bid"))) {
					list.add(c);
				}
			}
			return page(newest(list), r, NONE);
		});
		// the staff of an arrangement (id = uid), for its company or one of its persons
		on(s, "/Api/Bus/Chat/getuserlist", r -> {
			JSONObject c = s.find("chats", "id", r.get("cid"));
			if (c == null || !(uid(r).equals(c.getString("bid")) || uids(c).contains(uid(r)))) {
				return StandInServer.error("没有这个工作安排");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String u : uids(c)) {
				JSONObject p = s.find("users", "uid", u);
				JSONObject o = new JSONObject();
				o.put("id", u);
				o.put("uid", u);
				o.put("name", p == null ? "" : p.getString("name"));
				o.put("photo", p == null || p.getString("photo") == null ? "" : p.getString("photo"));
				list.add(o);
			}
			return StandInServer.ok(list);
		});
		// a person's notices (a company's own arrangements), each with its arrangement and job, newest first,
		// 10 a page; none is data "", no more (a page asked for) data null
		on(s, "/Api/User/Chat/getnotice", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			boolean company = "2".equals(r.user.getString("type"));
			for (JSONObject n : s.rows(company ? "chats" : "notices")) {
				JSONObject c = company ? n : s.find("chats", "id", n.getString("cid"));
				if (c != null && uid(r).equals(n.getString(company ? "bid" : "uid")) && s.find("jobs", "id", c.getString("jid")) != null) {
					JSONObject job = s.find("jobs", "id", c.getString("jid"));
					JSONObject bus = s.find("users", "uid", c.getString("bid"));
					JSONObject o = new JSONObject();
					o.put("id", n.getString("id"));
					o.put("cid", c.getString("id"));
					o.put("state", company ? "1" : n.getString("state"));
					o.put("title", job.getString("title"));
					o.put("photo", bus == null || bus.getString("photo") == null ? "" : bus.getString("photo"));
					o.put("add_time", c.getString("add_time"));
					for (String k : FIELDS) {
						o.put(k, c.getString(k));
					}
					list.add(o);
				}
			}
			return page(newest(list), r, r.get("p") == null ? StandInServer.ok(null).toJSONString() : NONE);
		});
		// a notice opened: read; only an unread one of the user's own succeeds, so the app's counter stays right
		on(s, "/Api/User/Chat/read", r -> {
			JSONObject n = s.find("notices", "id", r.get("id"));
			if (n == null || !uid(r).equals(n.getString("uid")) || !"0".equals(n.getString("state"))) {
				return StandInServer.error("没有这条未读通知");
			}
			n.put("state", "1");
			return StandInServer.ok(null);
		});
		// the person's arrangements as JobArrange for the work calendar; content is the arrangement as a JSON string
		on(s, "/Api/User/Worktime", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : s.rows("chats")) {
				JSONObject job = s.find("jobs", "id", c.getString("jid"));
				if (uids(c).contains(uid(r)) && job != null) {
					JSONObject content = new JSONObject();
					for (String k : FIELDS) {
						content.put(k, c.getString(k));
					}
					JSONObject o = new JSONObject();
					o.put("title", job.getString("title"));
					o.put("address", job.getString("address"));
					o.put("bus_name", job.getString("bus_name"));
					o.put("job_id", c.getString("jid"));
					o.put("bid", c.getString("bid"));
					o.put("content", content.toJSONString());
					list.add(o);
				}
			}
			return StandInServer.ok(list);
		});
	}

	private static void on(StandInServer s, String path, final StandInServer.Route route) {
		s.on(path, r -> r.user == null ? StandInServer.error("请先登录") : route.handle(r));
	}

	private static String uid(StandInServer.Req r) {
		return r.user.getString("uid");
	}

	private static List<String> uids(JSONObject chat) {
		return chat.getJSONArray("uids").toJavaList(String.class);
	}

	private static boolean hired(StandInServer s, String job, String uid) {
		for (JSONObject a : s.rows("applies")) {
			if (job.equals(a.getString("job_id")) && uid.equals(a.getString("uid")) && "30".equals(a.getString("state"))) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> newest(List<JSONObject> list) {
		Collections.sort(list, (a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
		return list;
	}

	private static Object page(List<JSONObject> list, StandInServer.Req r, String none) {
		Object page = StandInServer.page(list, r, 10);
		return "".equals(page) ? none : StandInServer.ok(page);
	}
}
