/*
 * One static timestamp is shared by every caller, and only an accepted click moves it forward.
 */
package com.lorsara.runningseven.util;

public class Utils {

	private static long lastClickTime;

	/** 防止连续点击：距上次点击超过 500 毫秒时返回 true，即本次点击有效 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return false;
		}
		lastClickTime = time;
		return true;
	}
}
