/*
 * Every public method delegates to request. It form-encodes the params and places them in the
 * query for GET or in the body for POST, applies the server override, connects with 10-second
 * connect and read timeouts, and returns the whole reply.
 */
package com.lorsara.runningseven.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：返回响应体字符串。系统属性 server 设定时，请求发往该地址加原 URL 的路径和参数。
 */
public class HttpClient {

	public static String Get(String url, Map<String, String> params, String enc) throws Exception {
		return request(url, params, false);
	}

	public static String sendGetRequest(String url, Map<String, String> params, String enc) throws Exception {
		return request(url, params, false);
	}

	public static String sendGetRequest_1(String url, Map<String, String> params, String enc) throws Exception {
		return request(url, params, false);
	}

	public static String sendPostRequest(String url, Map<String, String> params, String enc) throws Exception {
		return request(url, params, true);
	}

	static String request(String url, Map<String, String> params, boolean post) throws Exception {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Pairs are joined with &, with each key and value UTF-8 form-encoded; a null
				// value makes URLEncoder.encode throw.
				if (query.length() > 0) query.append('&');
				query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		if (!post && query.length() > 0) {
			// Uses & when the URL already has a query, so a?x=1 with b=2 becomes a?x=1&b=2.
			url += (url.contains("?") ? "&" : "?") + query;
		}
		String server = System.getProperty("server");
		if (server != null) {
			// Only a leading http or https scheme and host are cut, keeping the path and query
			// after server.
			url = server + url.replaceFirst("^https?://[^/]*", "");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (post) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		// A status of 400 or higher makes this throw, so error replies reach the caller as
		// exceptions.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		conn.disconnect();
		String s = body.toString("UTF-8");
		// A leading byte order mark is dropped so the text starts at its first real character.
		return s.startsWith("\uFEFF") ? s.substring(1) : s;
	}
}
