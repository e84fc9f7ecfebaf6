/*
 * Turns server JSON objects whose members are keyed by consecutive number strings into lists of
 * string maps. Each nested object becomes one map holding a fixed set of its fields. Both parsers
 * return null rather than a partial list when a JSONException occurs.
 */
package com.lorsara.runningseven.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 解析后的json数据，从服务器端提供接口，我们负责解析，并添加到集合对象中 
 * */  
public class JsonUtil {  

	public static List<HashMap<String, String>> parseJobType(String json) {
		List<HashMap<String, String>> ontypelist = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject obj = new JSONObject(json);
			for (int i = 0; i < obj.length(); i++) {
				// Keys are read starting at "1", so an object with 3 members is read as "1", "2"
				// and "3". If a key is missing from that run, getJSONObject throws and the whole
				// result becomes null.
				JSONObject temp = obj.getJSONObject((i + 1) + "");
				HashMap<String, String> map = new HashMap<String, String>();
				// getString throws when a field is absent, so a single incomplete entry discards
				// the whole list.
				String id = temp.getString("id");
				String pid = temp.getString("pid");
				String off_name = temp.getString("off_name");
				String add_time = temp.getString("add_time");
				String last_time = temp.getString("last_time");
				String state = temp.getString("state");
				String orderby = temp.getString("orderby");
				String admin_id = temp.getString("admin_id");
				String is_menu = temp.getString("is_menu");
				
				map.put("id", id);
				map.put("pid", pid);
				map.put("off_name", off_name);
				map.put("add_time", add_time);
				map.put("last_time", last_time);
				map.put("state", state);
				map.put("orderby", orderby);
				map.put("admin_id", admin_id);
				map.put("is_menu", is_menu);
				
				ontypelist.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A null result marks a parse failure, while an input of "{}" yields an empty list.
			ontypelist = null;
			Log.i("wlj", "Json解析异常" + e);
		}
		return ontypelist;
	}
		
	
	
	public static List<HashMap<String, String>> parseDistrict(String json) {  
		List<HashMap<String, String>> districtlist = new ArrayList<HashMap<String, String>>();  
		try {  
			System.out.println("json:"+json);
			JSONObject obj = new JSONObject(json);
			for (int i = 0; i < obj.length(); i++) {
				// Keys are read starting at 2635, so an object with 2 members is read as "2635"
				// and "2636". Any other numbering throws.
				JSONObject temp = obj.getJSONObject((i + 2635) + "");
				HashMap<String, String> map = new HashMap<String, String>();
				// Unlike getString in parseJobType, optString returns a default value for an
				// absent field instead of throwing.
				String id = temp.optString("id");
				String code = temp.optString("code");
				String name = temp.optString("name");
				String pid = temp.optString("pid");
				String level = temp.optString("level");
				String orderby = temp.optString("orderby");
				String en_name = temp.optString("en_name");
				String short_name = temp.optString("short_name");
				map.put("id", id);
				map.put("code", code);
				map.put("name", name);
				map.put("pid", pid);
				map.put("level", level);
				map.put("orderby", orderby);
				map.put("en_name", en_name);
				map.put("short_name", short_name);
				districtlist.add(map);
			}
		} catch (JSONException e) {  
			e.printStackTrace();  
			districtlist = null;  
			Log.i("wlj", "Json解析异常" + e);  
		}  
		return districtlist;  
	}  
}
