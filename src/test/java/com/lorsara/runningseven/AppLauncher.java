/*
 * Drives Session.launch through JUnit from a plain main method, so the Robolectric runner can set
 * up the app. launch finds the launcher activity and brings it up, then gives its decor view to
 * dump and draws it into a bitmap.
 */
package com.lorsara.runningseven;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.List;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a program (`mvn -q test-compile exec:java`): one Robolectric session that starts the
 * stand-in server, points the app at it, launches the manifest's MAIN/LAUNCHER activity, prints its view
 * tree and saves target/launcher.png. Not a test (surefire runs *Test classes only).
 */
public class AppLauncher {

	public static void main(String[] args) {
		// JUnitCore is used because the Android environment only exists under
		// RobolectricTestRunner. Each failure prints its trace, and any failure makes the exit
		// status 1.
		Result r = new JUnitCore().run(Request.method(Session.class, "launch"));
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Native graphics mode makes draw render real pixels into the bitmap saved below.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {

		@Test
		public void launch() throws Exception {
			StandIn.start();
			// Limiting the query to the app's package leaves only its own activities. The first
			// match is used, and an empty result throws.
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
			String cls = found.get(0).activityInfo.name;
			System.out.println("launcher activity: " + cls);
			main.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cls));
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
			// setup takes the activity through create, start and resume and makes it visible.
			Activity a = Robolectric.buildActivity(c, main).setup().get();
			// Idling the main looper runs any posted work, so the printed tree and the picture
			// show the settled screen.
			shadowOf(Looper.getMainLooper()).idle();
			View root = a.getWindow().getDecorView();
			dump(root, 0);
			// A bitmap can't have a zero side, so a root that was never measured still gives a 1x1
			// picture.
			Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			// The path is relative to the working directory, so the target directory must already
			// exist there.
			try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/launcher.png " + bmp.getWidth() + "x" + bmp.getHeight());
		}

		/**
		 * Prints one line per view, depth-first, with two spaces of indent per level. Each line
		 * shows the id's resource name, any text, and a hidden mark when the view or an ancestor
		 * is not shown.
		 */
		private static void dump(View v, int depth) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
			sb.append(v.getClass().getName());
			if (v.getId() != View.NO_ID) {
				try {
					sb.append(" id=").append(v.getResources().getResourceEntryName(v.getId()));
				} catch (Exception e) {
					// An id with no resource entry name is printed in hex instead.
					sb.append(" id=0x").append(Integer.toHexString(v.getId()));
				}
			}
			if (v instanceof TextView) {
				sb.append(" text=\"").append(((TextView) v).getText()).append('"');
			}
			sb.append(v.isShown() ? "" : " (hidden)");
			System.out.println(sb);
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					dump(((ViewGroup) v).getChildAt(i), depth + 1);
				}
			}
		}
	}
}
