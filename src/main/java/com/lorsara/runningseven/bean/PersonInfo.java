/*
 * Holds eighteen String properties behind plain getters and setters that keep each value exactly
 * as set. age and height are Strings too, so any number in them is never parsed here, and every
 * property is null until set.
 */
package com.lorsara.runningseven.bean;

/**
 * No field is validated: mobile, email and qq accept any string, including an empty one.
 */
public class PersonInfo {
	private String name;
	private String sex;
	private String age;
	private String height;
	/**
	 * p_name, c_name and a_name are independent; setting one never clears or updates the others.
	 */
	private String p_name;
	private String c_name;
	private String a_name;
	private String school;
	private String mobile;
	private String qq;
	private String email;
	private String evaluation;
	private String free_time;
	private String type;
	/**
	 * These names stand as spelled. ApplyBean and RecentJob use rat_tow and rat_tree, while
	 * ResumeApplyed matches this class, so code that fills beans by property name must follow each
	 * class's spelling.
	 */
	private String rat_noe;
	private String rat_two;
	private String rat_three;
	private String rat_four;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getP_name() {
		return p_name;
	}
	public void setP_name(String p_name) {
		this.p_name = p_name;
	}
	public String getC_name() {
		return c_name;
	}
	public void setC_name(String c_name) {
		this.c_name = c_name;
	}
	public String getA_name() {
		return a_name;
	}
	public void setA_name(String a_name) {
		this.a_name = a_name;
	}
	public String getSchool() {
		return school;
	}
	public void setSchool(String school) {
		this.school = school;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEvaluation() {
		return evaluation;
	}
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	public String getFree_time() {
		return free_time;
	}
	public void setFree_time(String free_time) {
		this.free_time = free_time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public String getRat_four() {
		return rat_four;
	}
	public void setRat_four(String rat_four) {
		this.rat_four = rat_four;
	}
}
