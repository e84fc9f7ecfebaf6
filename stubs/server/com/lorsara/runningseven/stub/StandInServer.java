package com.lorsara.runningseven.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the runningseven backend (the real server can't be had): plain JDK HTTP server on
 * 127.0.0.1, in-memory state seeded from standin-data.json, JSON shaped as the app reads it. Each
 * *Api class beside this one registers the paths of one part of the app. It also answers image
 * paths with the photo uploaded under that path, else a 48x48 PNG of one colour that the path
 * picks, and the absolute-URL requests of an HTTP proxy by their path.
 */
public class StandInServer {

	public interface Route {
		Object handle(Req r) throws Exception;
	}

	/** One request: path, query and form parameters, and the user of its access_token. */
	public static class Req {
		public String path;
		public Map<String, String> params = new LinkedHashMap<String, String>();
		public JSONObject user;
		/** HTTP status of the answer; only a refused login changes it. */
		public int status = 200;

		public String get(String key) {
			return params.get(key);
		}
	}

	/** A 48x48 PNG of one solid colour picked by the path, so that pictures side by side differ. */
	private static byte[] png(String path) throws IOException {
		int[] rgb = new int[48 * 48];
		Arrays.fill(rgb, Color.HSBtoRGB((path.hashCode() * 0x9E3779B9 >>> 24) / 256f, 0.45f, 0.9f));
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 48, 48, rgb, 0, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private final Map<String, Route> routes = new HashMap<String, Route>();
	public final JSONObject data;
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** Uploaded photos by the path they are served under, e.g. /Uploads/sign/1001.jpg */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer http;
	private int ids = 1000;

	public StandInServer() {
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json")) {
			data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		OpenApi.register(this);
		AccountApi.register(this);
		JobApi.register(this);
		PersonApi.register(this);
		SignApi.register(this);
		CompanyApi.register(this);
		BusApi.register(this);
		CheckApi.register(this);
		WorkApi.register(this);
		AgentApi.register(this);
	}

	/** Starts on a free port of 127.0.0.1 and returns the base URL, e.g. http://127.0.0.1:40123 */
	public String start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
		return url();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers a path, matched without regard to case. */
	public void on(String path, Route route) {
		routes.put(path.toLowerCase(), route);
	}

	public JSONArray table(String name) {
		JSONArray t = data.getJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			data.put(name, t);
		}
		return t;
	}

	public JSONObject find(String table, String key, Object value) {
		for (JSONObject o : rows(table)) {
			if (String.valueOf(value).equals(o.getString(key))) {
				return o;
			}
		}
		return null;
	}

	public List<JSONObject> rows(String table) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : table(table)) {
			list.add((JSONObject) o);
		}
		return list;
	}

	/** Sorts rows newest first by add_time. */
	public static List<JSONObject> newestFirst(List<JSONObject> list) {
		list.sort((a, b) -> Long.compare(b.getLongValue("add_time"), a.getLongValue("add_time")));
		return list;
	}

	public synchronized String newId() {
		return String.valueOf(++ids);
	}

	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static JSONObject ok(Object data) {
		JSONObject o = new JSONObject(true);
		o.put("message", "success");
		o.put("data", data == null ? "" : data);
		return o;
	}

	public static JSONObject error(String info) {
		JSONObject o = new JSONObject(true);
		o.put("message", "error");
		o.put("info", info);
		o.put("data", "");
		return o;
	}

	/** Page p (from 1) of size rows; an empty page is "" as the app tests for no more data. */
	public static Object page(List<?> list, Req r, int size) {
		int p = r.get("p") == null ? 1 : Integer.parseInt(r.get("p"));
		int from = Math.min((p - 1) * size, list.size());
		List<?> part = list.subList(from, Math.min(from + size, list.size()));
		return part.isEmpty() ? "" : new ArrayList<Object>(part);
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body;
			String type = "application/json; charset=utf-8";
			int status = 200;
			if (path.matches("(?i).*\\.(png|jpe?g|gif)$")) {
				byte[] file = files.get(path);
				body = file == null ? png(path) : file;
				type = file == null ? "image/png" : "image/jpeg";
			} else {
				Req r = new Req();
				r.path = path;
				parse(ex.getRequestURI().getRawQuery(), r.params);
				ByteArrayOutputStream form = new ByteArrayOutputStream();
				ex.getRequestBody().transferTo(form);
				parse(form.toString("UTF-8"), r.params);
				String token = r.get("access_token");
				r.user = token == null || tokens.get(token) == null ? null : find("users", "uid", tokens.get(token));
				Route route = routes.get(path.replaceAll("/+$", "").toLowerCase());
				Object out;
				synchronized (this) {
					out = route == null ? error("no such path " + path) : route.handle(r);
				}
				status = r.status;
				System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " " + r.params + " -> "
						+ (route == null ? 404 : status));
				body = (out instanceof String ? (String) out : JSON.toJSONString(out)).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void parse(String q, Map<String, String> into) throws Exception {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}
}
