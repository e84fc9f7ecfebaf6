package com.lorsara.runningseven;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.stub.StandInServer;

/** Test helper: starts the stand-in server, points the app at it, and waits for the app's threads. */
public class StandIn {

	public static StandInServer start() throws Exception {
		StandInServer server = new StandInServer();
		String url = server.start();
		System.setProperty("server", url);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", url.substring(url.lastIndexOf(':') + 1));
		Constant.ACCESS_TOKEN = null;
		Constant.job_id.clear();
		return server;
	}

	/** Logs the user uid in as the app's login would: a token on the server and Constant.ACCESS_TOKEN. */
	public static void loginAs(StandInServer server, String uid) {
		String token = "t" + server.newId();
		server.tokens.put(token, uid);
		Constant.ACCESS_TOKEN = "?access_token=" + token;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until a toast with this text was shown. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Waits until the activity started another one, and returns its intent. */
	public static Intent waitForStarted(final Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Whether some TextView under v shows exactly this text. */
	public static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
