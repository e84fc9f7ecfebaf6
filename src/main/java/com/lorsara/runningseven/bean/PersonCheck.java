package com.lorsara.runningseven.bean;

public class PersonCheck {
	private String id;
	private String bus_id;
	private String title;
	private String bus_name;
	private String wages;
	private String unit;
}
