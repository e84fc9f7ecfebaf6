package com.lorsara.runningseven.bean;

public class JobArrange {
	private String title;
	private String part_time_start;
	private String part_time_end;
	private String address;
	private String bus_name;
	private String tel;
	private String aj_id;
	private String job_id;
	private String bid;
	private String content;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBus_name() {
		return bus_name;
	}
	public void setBus_name(String bus_name) {
		this.bus_name = bus_name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getAj_id() {
		return aj_id;
	}
	public void setAj_id(String aj_id) {
		this.aj_id = aj_id;
	}
	public String getJob_id() {
		return job_id;
	}
	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
