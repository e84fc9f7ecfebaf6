/*
 * Holds one record of thirty-seven String properties behind plain getters and setters that store
 * and return values unchanged. Every property is null until set, and none is parsed, so wages,
 * num, hits and count stay text.
 */
package com.lorsara.runningseven.bean;

/**
 * Its property names include all of PersonBean's except cid, and all of ApplyBean's except
 * apply_id and user_eva. The classes are unrelated types, so converting between them is a
 * property-by-property copy.
 */
public class RecentJob {
	private String id;
	private String title;
	private String type;
	private String bus_name;
	private String region_name;
	private String wages;
	private String unit;
	private String num;
	private String hits;
	private String address;
	private String clear_way;
	private String content;
	private String contact_name;
	private String contact_tel;
	private String uid;
	/**
	 * user_vip and is_auth are Strings, not booleans, so any flag value is kept exactly as the
	 * setter received it.
	 */
	private String user_vip;
	private String is_auth;
	private String state;
	private String add_time;
	/**
	 * add_time and add_date are independent properties; setting one leaves the other as it was.
	 */
	private String add_date;
	private String part_time_start;
	private String part_time_end;
	/**
	 * Spelled rat_tow and rat_tree, as in ApplyBean; PersonInfo and ResumeApplyed use rat_two and
	 * rat_three, so name-based mapping must follow each class's spelling.
	 */
	private String rat_noe;
	private String rat_tow;
	private String rat_tree;
	private String rat_four;
	private String count;
	private String name;
	private String photo;
	private String a_name;
	/**
	 * These names mirror PersonBean's. No setter checks that a start precedes its end.
	 */
	private String chat_content;
	private String start_time;
	private String end_time;
	private String job_start;
	private String job_end;
	private String msg_type;
	private String unfinish;
	/**
	 * The class keeps Object's equals, hashCode and toString, so two instances holding the same
	 * values are distinct in sets and maps.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getBus_name() {
		return bus_name;
	}
	public void setBus_name(String bus_name) {
		this.bus_name = bus_name;
	}
	public String getRegion_name() {
		return region_name;
	}
	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
	public String getWages() {
		return wages;
	}
	public void setWages(String wages) {
		this.wages = wages;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getClear_way() {
		return clear_way;
	}
	public void setClear_way(String clear_way) {
		this.clear_way = clear_way;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContact_name() {
		return contact_name;
	}
	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}
	public String getContact_tel() {
		return contact_tel;
	}
	public void setContact_tel(String contact_tel) {
		this.contact_tel = contact_tel;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUser_vip() {
		return user_vip;
	}
	public void setUser_vip(String user_vip) {
		this.user_vip = user_vip;
	}
	public String getIs_auth() {
		return is_auth;
	}
	public void setIs_auth(String is_auth) {
		this.is_auth = is_auth;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getAdd_date() {
		return add_date;
	}
	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}
	public String getPart_time_start() {
		return part_time_start;
	}
	public void setPart_time_start(String part_time_start) {
		this.part_time_start = part_time_start;
	}
	public String getPart_time_end() {
		return part_time_end;
	}
	public void setPart_time_end(String part_time_end) {
		this.part_time_end = part_time_end;
	}
	public String getRat_noe() {
		return rat_noe;
	}
	public void setRat_noe(String rat_noe) {
		this.rat_noe = rat_noe;
	}
	public String getRat_tow() {
		return rat_tow;
	}
	public void setRat_tow(String rat_tow) {
		this.rat_tow = rat_tow;
	}
	public String getRat_tree() {
		return rat_tree;
	}
	public void setRat_tree(String rat_tree) {
		this.rat_tree = rat_tree;
	}
	public String getRat_four() {
		return rat_four;
	}
	public void setRat_four(String rat_four) {
		this.rat_four = rat_four;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getA_name() {
		return a_name;
	}
	public void setA_name(String a_name) {
		this.a_name = a_name;
	}
	public String getChat_content() {
		return chat_content;
	}
	public void setChat_content(String chat_content) {
		this.chat_content = chat_content;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getJob_start() {
		return job_start;
	}
	public void setJob_start(String job_start) {
		this.job_start = job_start;
	}
	public String getJob_end() {
		return job_end;
	}
	public void setJob_end(String job_end) {
		this.job_end = job_end;
	}
	public String getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}
	public String getUnfinish() {
		return unfinish;
	}
	public void setUnfinish(String unfinish) {
		this.unfinish = unfinish;
	}
}
