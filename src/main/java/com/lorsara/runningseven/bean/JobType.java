/*
 * Holds three String properties behind plain getters and setters that store and return values
 * unchanged. Each is null until set.
 */
package com.lorsara.runningseven.bean;

public class JobType {
	private String id;
	private String off_name;
	private String voc_name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOff_name() {
		return off_name;
	}
	public void setOff_name(String off_name) {
		this.off_name = off_name;
	}
	public String getVoc_name() {
		return voc_name;
	}
	public void setVoc_name(String voc_name) {
		this.voc_name = voc_name;
	}
}
