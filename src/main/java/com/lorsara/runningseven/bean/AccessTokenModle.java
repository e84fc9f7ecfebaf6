/*
 * Holds an int id and three String values, set one at a time through setters. Until set, id is 0
 * and the Strings are null.
 */
package com.lorsara.runningseven.bean;

public class AccessTokenModle {
	private int id;
	private String username;
	private String password;
	private String accesstoken;
	public void setId(int id) {
		this.id = id;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
}
