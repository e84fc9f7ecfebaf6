/*
 * Holds six String properties behind plain getters and setters that store values as given. Every
 * property is null until set.
 */
package com.lorsara.runningseven.bean;

/**
 * Several property names (name, photo, bus_name, title, content) match RecentJob's. The two
 * classes share no type, so values must be copied across one property at a time.
 */
public class CommentBean {
	private String name;
	private String photo;
	private String bus_name;
	private String title;
	private String content;
	private String rating;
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
	public String getBus_name() {
		return bus_name;
	}
	public void setBus_name(String bus_name) {
		this.bus_name = bus_name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
}
