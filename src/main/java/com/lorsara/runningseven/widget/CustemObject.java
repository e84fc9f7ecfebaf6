/*
 * Spinner item holding one display string, which toString returns as is.
 */
package com.lorsara.runningseven.widget;

/**
 * 自定义普通spiner 对象
 * 
 */
public class CustemObject {
	
	/**
	 * 展示的数据
	 */
	public String data = "";
	
	@Override
	public String toString() {
		
		return data;
	}

}
