package com.lorsara.runningseven.pay;

/**
 * Stand-in for the WeChat Pay / Alipay SDKs, which can't be had here: it answers unpaid, unless a test has
 * called setPaid(true).
 */
public class PayStandIn {

	private static boolean paid;

	public static void setPaid(boolean p) {
		paid = p;
	}

	/** Pays total yuan by way ("weixin" or "zhifubao"); true when paid. */
	public static boolean pay(String way, String total) {
		return paid;
	}
}
