/*
 * Writes action and the URL-encoded body as a form, then reads the whole reply as UTF-8. timeoutMs
 * bounds the connect and each read separately.
 */
package com.testin.agent.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** POSTs one action to the agent's server as a form (action, data) and returns the reply body. */
public class NetworkClient {

    public static String post(String url, String body, String action, int timeoutMs) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        // action is inserted unencoded, so it must not contain & or = or other characters that
        // need escaping.
        out.write(("action=" + action + "&data=" + URLEncoder.encode(body, "UTF-8")).getBytes("UTF-8"));
        out.close();
        // A status of 400 or above makes this throw, so failures surface as exceptions.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            reply.write(buf, 0, n);
        }
        conn.disconnect();
        return reply.toString("UTF-8");
    }
}
