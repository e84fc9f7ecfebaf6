/*
 * Holds twelve String properties behind plain getters and setters that keep values exactly as set.
 * Every property is null until its setter runs, and none is parsed or checked.
 */
package com.lorsara.runningseven.bean;

public class ResumeApplyed {
	/**
	 * aj_id and uid are separate properties; nothing here ties one to the other.
	 */
	private String aj_id;
	private String aj_state;
	private String uid;
	private String name;
	private String photo;
	private String age;
	private String sex;
	private String a_name;
	private String bus_eva;
	/**
	 * The rat_ fields stop at rat_three and use PersonInfo's spelling rat_two and rat_three,
	 * unlike ApplyBean's rat_tow and rat_tree, so name-based mapping must use this class's names.
	 */
	private String rat_noe;
	private String rat_two;
	private String rat_three;
	public String getAj_id() {
		return aj_id;
	}
	public void setAj_id(String aj_id) {
		this.aj_id = aj_id;
	}
	public String getAj_state() {
		return aj_state;
	}
	public void setAj_state(String aj_state) {
		this.aj_state = aj_state;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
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
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getA_name() {
		return a_name;
	}
	public void setA_name(String a_name) {
		this.a_name = a_name;
	}
	public String getBus_eva() {
		return bus_eva;
	}
	public void setBus_eva(String bus_eva) {
		this.bus_eva = bus_eva;
	}
	public String getRat_noe() {
		return rat_noe;
	}
	public void setRat_noe(String rat_noe) {
		this.rat_noe = rat_noe;
	}
	public String getRat_two() {
		return rat_two;
	}
	public void setRat_two(String rat_two) {
		this.rat_two = rat_two;
	}
	public String getRat_three() {
		return rat_three;
	}
	public void setRat_three(String rat_three) {
		this.rat_three = rat_three;
	}
}
