/*
 * Holds four String properties behind plain getters and setters that store and return values
 * unchanged. Each is null until its setter runs, and tel accepts any text.
 */
package com.lorsara.runningseven.bean;

public class Register {
	private String full_name;
	private String address;
	private String tel;
	private String remark;
	public String getFull_name() {
		return full_name;
	}
	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
