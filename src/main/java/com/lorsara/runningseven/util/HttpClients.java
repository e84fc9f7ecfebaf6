/*
 * Two more static entry points onto HttpClient.request: a GET with the params in the query, and a
 * form-encoded POST.
 */
package com.lorsara.runningseven.util;

import java.util.Map;

public class HttpClients {

	public static String Get(String url, Map<String, String> params, String enc) throws Exception {
		return HttpClient.request(url, params, false);
	}

	public static String sendPostRequest(String url, Map<String, String> params, String enc) throws Exception {
		return HttpClient.request(url, params, true);
	}
}
