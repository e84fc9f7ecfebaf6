/*
 * Holds one record as plain String properties. Each getter and setter stores and returns the value
 * as given, with no parsing or checks, and every property is null until its setter runs.
 */
package com.lorsara.runningseven.bean;

/**
 * The class keeps Object's equals and hashCode, so two instances holding the same values are
 * different keys in a set or map.
 */
public class ApplyBean {
	private String id;
	private String apply_id;
	private String uid;
	private String title;
	private String wages;
	private String state;
	private String add_time;
	private String hits;
	private String contact_name;
	private String contact_tel;
	private String user_eva;
	/**
	 * The accessor names follow these field names exactly. rat_noe, rat_tow and rat_tree differ in
	 * spelling from PersonInfo's rat_two and rat_three, so code matching properties by name must
	 * use each class's own spelling.
	 */
	private String rat_noe;
	private String rat_tow;
	private String rat_tree;
	private String rat_four;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getApply_id() {
		return apply_id;
	}
	public void setApply_id(String apply_id) {
		this.apply_id = apply_id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getWages() {
		return wages;
	}
	public void setWages(String wages) {
		this.wages = wages;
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
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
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
	public String getUser_eva() {
		return user_eva;
	}
	public void setUser_eva(String user_eva) {
		this.user_eva = user_eva;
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
}
