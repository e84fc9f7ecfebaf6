package com.lorsara.runningseven.bean;

public class Person_Collect {
	String id;
	String bus_name;
	String a_aid;
	String tel;
	String rat_noe;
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
	public String getA_name() {
		return a_name;
	}
	public void setA_name(String a_name) {
		this.a_name = a_name;
	}
	String a_name;
	
}
