/*
 * Holds four text values and two whole-number values. Each is read and written through a plain
 * getter and setter with no checks.
 */
package com.lorsara.runningseven.bean;

public class CalendarPer {
	private String time_1;
	private String reminder1;
	private String reminder2;
	private String color;
	/**
	 * The int fields start at 0, so an unset day or month reads as 0, the same as one set to 0.
	 */
	private int day_1;
	private int month_1;
	public String getTime_1() {
		return time_1;
	}
	public void setTime_1(String time_1) {
		this.time_1 = time_1;
	}
	public String getReminder1() {
		return reminder1;
	}
	public void setReminder1(String reminder1) {
		this.reminder1 = reminder1;
	}
	public String getReminder2() {
		return reminder2;
	}
	public void setReminder2(String reminder2) {
		this.reminder2 = reminder2;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public int getDay_1() {
		return day_1;
	}
	public void setDay_1(int day_1) {
		this.day_1 = day_1;
	}
	public int getMonth_1() {
		return month_1;
	}
	public void setMonth_1(int month_1) {
		this.month_1 = month_1;
	}
}
