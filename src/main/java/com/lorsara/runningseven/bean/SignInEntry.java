/*
 * Mutable holder of four strings, add_time, location, text_log and up_url, each read and written
 * through its own getter and setter with no checks or conversion.
 */
package com.lorsara.runningseven.bean;

public class SignInEntry {
	private String add_time;
	private String location;
	private String text_log;
	private String up_url;
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getText_log() {
		return text_log;
	}
	public void setText_log(String text_log) {
		this.text_log = text_log;
	}
	public String getUp_url() {
		return up_url;
	}
	public void setUp_url(String up_url) {
		this.up_url = up_url;
	}
}
