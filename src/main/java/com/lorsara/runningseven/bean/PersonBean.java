/*
 * Holds one record of eleven String properties behind plain getters and setters that store and
 * return values unchanged. The time fields are not parsed, and each property is null until its
 * setter runs.
 */
package com.lorsara.runningseven.bean;

/**
 * RecentJob declares every one of these properties except cid under the same names. The classes
 * share no type, so moving data between them means copying each property.
 */
public class PersonBean {
	private String id;
	private String cid;
	private String title;
	private String photo;
	private String state;
	private String chat_content;
	/**
	 * start_time/end_time and job_start/job_end are independent pairs; no setter checks that a
	 * start comes before its end.
	 */
	private String start_time;
	private String end_time;
	private String add_time;
	private String job_start;
	private String job_end;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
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
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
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
}
