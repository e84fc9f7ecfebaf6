package com.lorsara.runningseven.bean;

public class CollectionBean {
	private String id;
	private String bus_name;
	private String a_aid;
	private String tel;
	private String rat_noe;
	public CollectionBean(String id, String bus_name, String a_aid,
			String tel, String rat_noe) {
		super();
		this.id = id;
		this.bus_name = bus_name;
		this.a_aid = a_aid;
		this.tel = tel;
		this.rat_noe = rat_noe;
	}
	public CollectionBean() {
		super();
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBus_name() {
		return bus_name;
	}
	public void setBus_name(String bus_name) {
		this.bus_name = bus_name;
	}
	public String getA_aid() {
		return a_aid;
	}
	public void setA_aid(String a_aid) {
		this.a_aid = a_aid;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getRat_noe() {
		return rat_noe;
	}
	public void setRat_noe(String rat_noe) {
		this.rat_noe = rat_noe;
	}
	

}
