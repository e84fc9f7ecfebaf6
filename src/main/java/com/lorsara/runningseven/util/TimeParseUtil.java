/*
 * Formats an elapsed time in milliseconds as a Chinese relative-time phrase, using the largest
 * whole unit it reaches.
 */
package com.lorsara.runningseven.util;

public class TimeParseUtil {
	public static String timeparse(long time)
	{
		String date ;
    	
		// A month is counted as 30 days. For example, 90,000,000 ms is 1 day and gives "1天前".
		if (time / (30L*24*3600*1000) > 0)
			date = time / (30L*24*3600*1000) + "个月前";
		else if (time / (24* 3600 * 1000) > 0)
			date = time / (24* 3600 * 1000) + "天前";
		else if (time / (3600 * 1000) > 0)
			date = time / (3600 * 1000) + "小时前";
		else if (time / (60 * 1000) > 0)
			date = time / (60 * 1000) + "分钟前";		
		else
			date = "刚刚";
		return date;
		
	}
}
