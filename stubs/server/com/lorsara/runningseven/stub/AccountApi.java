package com.lorsara.runningseven.stub;

import java.util.Random;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

/** Stand-in server paths of both kinds of account: SMS code, register, reset, token, profiles, industries, unread counts. */
class AccountApi {

	static final String[] PERSON = { "name", "age", "sex", "height", "voc_id", "school", "mobile", "qq", "email",
			"evaluation", "free_time" };
	static final String[] COMPANY = { "name", "vocation", "address", "about", "contact_name", "mobile", "qq", "email" };

	static void register(final StandInServer s) {
		// the SMS gateway: the code goes to the log
		s.on("/Api/Open/User/sendcode", r -> {
			JSONObject o = new JSONObject();
			String mobile = r.get("mobile");
			if (mobile == null || !mobile.matches("1\\d{10}")) {
				o.put("code", "1001");
				o.put("msg", "手机号有误");
				return o;
			}
			s.table("codes").remove(s.find("codes", "mobile", mobile));
			JSONObject c = new JSONObject();
			c.put("mobile", mobile);
			c.put("code", String.valueOf(100000 + new Random().nextInt(900000)));
			s.table("codes").add(c);
			System.out.println("[stand-in] SMS to " + mobile + ": 验证码 " + c.getString("code"));
			o.put("code", "1000000");
			o.put("msg", "验证码已发送");
			return o;
		});
		s.on("/Api/Open/User/Reguser", r -> {
			String error = s.find("users", "username", r.get("mobile")) != null ? "该手机号已注册" : check(s, r);
			if (error != null) {
				return StandInServer.error(error);
			}
			JSONObject u = new JSONObject();
			u.put("uid", s.newId());
			u.put("type", "2".equals(r.get("type")) ? "2" : "1");
			u.put("username", r.get("mobile"));
			u.put("password", r.get("password"));
			u.put("mobile", r.get("mobile"));
			u.put("invtel", r.get("invtel"));
			u.put("add_time", StandInServer.now());
			for (String k : new String[] { "rat_noe", "rat_two", "rat_three", "rat_four" }) {
				u.put(k, "0");
			}
			s.table("users").add(u);
			return StandInServer.ok(null);
		});
		s.on("/Api/Open/User/repass", r -> {
			JSONObject u = s.find("users", "username", r.get("mobile"));
			String error = u == null ? "该手机号尚未注册" : check(s, r);
			if (error != null) {
				return StandInServer.error(error);
			}
			u.put("password", r.get("password"));
			return StandInServer.ok(null);
		});
		s.on("/Api/Access/Token", r -> {
			JSONObject u = s.find("users", "username", r.get("username"));
			if (u == null || !u.getString("password").equals(r.get("password"))) {
				r.status = 401;
				return StandInServer.error("用户名或密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			s.tokens.put(token, u.getString("uid"));
			JSONObject o = new JSONObject();
			o.put("access_token", token);
			return o;
		});
		s.on("/Api/User/Index", r -> {
			if (r.user == null) {
				return StandInServer.error("请先登录");
			}
			JSONObject o = new JSONObject();
			o.put("uid", r.user.getString("uid"));
			o.put("type", r.user.getString("type"));
			o.put("username", r.user.getString("username"));
			return StandInServer.ok(o);
		});
		// a profile not filled in is just {uid}: the callers test for a body under 50 characters
		s.on("/Api/User/Index/profile", r -> profile(r.user, PERSON));
		s.on("/Api/User/Index/save", r -> save(r.user, r, PERSON));
		s.on("/Api/Bus/Index/profile", r -> profile(r.user, COMPANY));
		s.on("/Api/Bus/Index/save", r -> save(r.user, r, COMPANY));
		s.on("/Api/Open/User/userinfo", r -> {
			JSONObject u = s.find("users", "uid", r.get("uid"));
			if (u == null) {
				return StandInServer.error("没有这个用户");
			}
			JSONObject o = fields(u, PERSON);
			for (String k : new String[] { "p_name", "c_name", "a_name" }) {
				o.put(k, str(u, k));
			}
			o.put("is_auth", num(u, "is_auth"));
			o.put("rat_noe", num(u, "rat_noe"));
			o.put("rat_tow", num(u, "rat_two"));
			o.put("rat_tree", num(u, "rat_three"));
			o.put("rat_four", num(u, "rat_four"));
			return StandInServer.ok(o);
		});
		s.on("/Api/Open/Index/industry", r -> StandInServer.ok(s.table("industries")));
		// aj_num: hired and waiting for the person (new applicants for a company); com_num: finished, not yet rated;
		// chat_num: unread notices
		s.on("/Api/User/Chat/msgnum", r -> {
			if (r.user == null) {
				return StandInServer.error("请先登录");
			}
			String uid = r.user.getString("uid");
			boolean person = "1".equals(r.user.getString("type"));
			int aj = 0, com = 0, chat = 0;
			for (JSONObject a : s.rows("applies")) {
				if (uid.equals(a.getString(person ? "uid" : "bid"))) {
					if (a.getString("state").equals(person ? "20" : "10")) {
						aj++;
					}
					if ("50".equals(a.getString("state")) && !"1".equals(a.getString(person ? "user_eva" : "bus_eva"))) {
						com++;
					}
				}
			}
			for (JSONObject n : s.rows("notices")) {
				if (uid.equals(n.getString("uid")) && "0".equals(n.getString("state"))) {
					chat++;
				}
			}
			JSONObject o = new JSONObject();
			o.put("aj_num", String.valueOf(aj));
			o.put("com_num", String.valueOf(com));
			o.put("chat_num", String.valueOf(chat));
			return o;
		});
	}

	/** The error of a register or reset form: passwords, then the SMS code (used up when right). */
	private static String check(StandInServer s, StandInServer.Req r) {
		if (r.get("password") == null || r.get("password").isEmpty() || !r.get("password").equals(r.get("password_two"))) {
			return "两次输入的密码不一致";
		}
		JSONObject c = s.find("codes", "mobile", r.get("mobile"));
		if (c == null || !c.getString("code").equals(r.get("code"))) {
			return "验证码错误";
		}
		s.table("codes").remove(c);
		return null;
	}

	private static Object profile(JSONObject u, String[] keys) {
		if (u == null) {
			return StandInServer.error("请先登录");
		}
		if (str(u, "name").isEmpty()) {
			JSONObject o = new JSONObject();
			o.put("uid", u.getString("uid"));
			return StandInServer.ok(o);
		}
		JSONObject o = fields(u, keys);
		o.put("is_auth", num(u, "is_auth"));
		return StandInServer.ok(o);
	}

	private static Object save(JSONObject u, StandInServer.Req r, String[] keys) {
		if (u == null) {
			return StandInServer.error("请先登录");
		}
		if (r.get("name") == null || r.get("name").trim().isEmpty()) {
			return StandInServer.error("请填写名称");
		}
		for (String k : keys) {
			if (r.get(k) != null) {
				u.put(k, r.get(k));
			}
		}
		return StandInServer.ok(null);
	}

	private static JSONObject fields(JSONObject u, String[] keys) {
		JSONObject o = new JSONObject();
		o.put("uid", u.getString("uid"));
		for (String k : keys) {
			o.put(k, str(u, k));
		}
		return o;
	}

	private static String num(JSONObject u, String key) {
		return u.getString(key) == null ? "0" : u.getString(key);
	}

	private static String str(JSONObject u, String key) {
		return u.getString(key) == null ? "" : u.getString(key);
	}
}
