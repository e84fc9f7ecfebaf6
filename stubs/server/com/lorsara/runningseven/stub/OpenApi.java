package com.lorsara.runningseven.stub;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/** Stand-in server paths of the guest screens: adverts and the cooperation text. */
class OpenApi {

	static void register(final StandInServer s) {
		// id 2: the home banners; id 3: the discover list, 3 a page
		s.on("/Api/Open/Index/advert", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : s.rows("adverts")) {
				if (a.getString("pos").equals(r.get("id"))) {
					list.add(a);
				}
			}
			return StandInServer.ok(StandInServer.page(list, r, 3));
		});
		s.on("/Api/Open/Cooperation/index", r -> {
			JSONObject o = new JSONObject();
			o.put("content", s.data.getString("cooperation"));
			return StandInServer.ok(o);
		});
	}
}
