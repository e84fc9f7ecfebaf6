package com.lorsara.runningseven;

import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.stub.StandInServer;

/** Test helper: starts the stand-in server, points the app at it, and waits for the app's threads; base of the tests. */
public class StandIn {

	/** Geocoder answers for the Baidu location stand-in. */
	@Implements(Geocoder.class)
	public static class Geo {
		static List<Address> found = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return found;
		}
	}

	/** Puts the phone at this address: a last known GPS fix and the geocoder's answer for it. */
	static Address locate(String address) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(23.13);
		loc.setLongitude(113.32);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		Address ad = new Address(Locale.CHINA);
		ad.setAddressLine(0, address);
		Geo.found = Arrays.asList(ad);
		return ad;
	}

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Adds a user with a login (username 139 and the uid, password 123456) to the server's users. */
	protected JSONObject user(String uid, String type, String name) {
		JSONObject u = new JSONObject();
		u.put("uid", uid);
		u.put("type", type);
		// Username is 139 plus the uid padded to eight digits, e.g. uid "2" gives "13900000002". A
		// non-numeric uid throws.
		u.put("username", String.format("139%08d", Integer.parseInt(uid)));
		u.put("password", "123456");
		u.put("name", name);
		server.table("users").add(u);
		return u;
	}

	public static StandInServer start() throws Exception {
		StandInServer server = new StandInServer();
		String url = server.start();
		System.setProperty("server", url);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The proxy port is the text after the last ':' of the server URL, so the app's HTTP
		// requests reach the server whatever host they name.
		System.setProperty("http.proxyPort", url.substring(url.lastIndexOf(':') + 1));
		// Login state and job ids are static in Constant, so every test starts logged out with
		// none.
		Constant.ACCESS_TOKEN = null;
		Constant.job_id.clear();
		return server;
	}

	/** Logs the user uid in as the app's login would: a token on the server and Constant.ACCESS_TOKEN. */
	public static void loginAs(StandInServer server, String uid) {
		String token = "t" + server.newId();
		server.tokens.put(token, uid);
		// A query string that the app appends to its request URLs. The token names no real login,
		// only this server entry.
		Constant.ACCESS_TOKEN = "?access_token=" + token;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The app's threads post their results to the main looper, so it is idled before each
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so even a late condition is checked at
			// least once.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Adds a copy of job 1 with the id "10" + i to the server's jobs, and returns it. */
	protected JSONObject copyOfJob1(int i) {
		// The copy keeps job 1's other fields, and only the id differs.
		JSONObject j = (JSONObject) server.find("jobs", "id", "1").clone();
		j.put("id", "10" + i);
		server.table("jobs").add(j);
		return j;
	}

	/** Lets the app's threads run half a second, then idles the main looper: for checking that nothing more happens. */
	public static void settle() throws Exception {
		Thread.sleep(500);
		waitFor(() -> true);
	}

	/** Gives the user uid a photo path that the stand-in answers with 404. */
	protected void photoGone(String uid) {
		server.find("users", "uid", uid).put("photo", "Uploads/head/gone");
		// The 404 answer has an empty body.
		server.on("/Uploads/head/gone", r -> {
			r.status = 404;
			return "";
		});
	}

	/** Waits until a toast with this text was shown. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Waits until the activity started another one, and returns its intent. */
	public static Intent waitForStarted(final Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Taking the intent removes it, so the next wait sees only a later start.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Whether some TextView under v shows exactly this text. */
	public static boolean shows(View v, String text) {
		// Only an exact match of the whole text counts, searched depth-first through the views.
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

	/** Starts the activity with these string extras (name, value, ...) and shows it. */
	public static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** A tap that Utils.isFastDoubleClick lets through. */
	public static void tap(View v) throws Exception {
		// Two taps made this way are always at least 600 ms apart.
		Thread.sleep(600);
		v.performClick();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Data rows of a list (an XListView has a header and a footer row). */
	public static int rows(ListView l) {
		// For example, an adapter count of 12 with one header and one footer gives 10. A list
		// without an adapter has 0 rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Taps the positive button of the latest alert dialog. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
