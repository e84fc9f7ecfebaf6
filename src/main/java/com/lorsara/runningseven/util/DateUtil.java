/*
 * Converts between millisecond timestamps and yyyy-MM-dd text in the default time zone, making a
 * new formatter on each call.
 */
package com.lorsara.runningseven.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final String FORMAT = "yyyy-MM-dd";

	public static String getDateToString(long time) {
		return new SimpleDateFormat(FORMAT).format(new Date(time));
	}

	public static long getStringToDate(String time) {
		try {
			return new SimpleDateFormat(FORMAT).parse(time).getTime();
		} catch (ParseException e) {
			// Unparsable text yields 0, the epoch instant.
			return 0;
		}
	}

	public static String getCurrentData() {
		return getDateToString(System.currentTimeMillis());
	}
}
