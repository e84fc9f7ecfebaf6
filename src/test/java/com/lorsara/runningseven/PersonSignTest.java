/*
 * Robolectric tests for the attendance side of a hired person: the sign tab on the home screen,
 * and the list of hired jobs with per-job sign-in inside the company's arranged hours. They also
 * cover signing in with a place, note and camera photo, the sign records for each date, and the
 * registration form kept per job. Tests seed the applies, chats, signs and regs tables of the
 * local StandInServer through add, then drive the screens and check both the text shown and the
 * rows written. StandIn.Geo replaces the Geocoder's lookup so that locate decides the address the
 * screens see; setUp empties it, leaving no address unless a test calls locate.
 */
package com.lorsara.runningseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorsara.runningseven.company.PersonRegisterMangerFragmentActivity;
import com.lorsara.runningseven.stub.StandInServer;
import com.lorsara.runningseven.view.ImageDialogLoading;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.Geo.class)
public class PersonSignTest extends StandIn {

	/**
	 * Today's date in the yyyy-MM-dd form that the signs and regs rows store in add_date; it is
	 * computed once, when the class loads.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	@Before
	public void setUp() throws Exception {
		user("2", "1", "小李").put("evaluation", "认真负责");
		StandIn.loginAs(server, "2");
		// Geo.found is static and would otherwise keep the address that an earlier test set with
		// locate.
		StandIn.Geo.found = Collections.emptyList();
	}

	/**
	 * Every row gets a fresh id, uid 2 and the current time. kv is read as alternating name, value
	 * pairs put afterwards, so a pair can override those defaults, as uid 3 does in one test.
	 */
	private JSONObject add(String table, Object... kv) {
		JSONObject o = new JSONObject();
		o.put("id", server.newId());
		o.put("uid", "2");
		o.put("add_time", StandInServer.now());
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		server.table(table).add(o);
		return o;
	}

	private void hire(String job, String state) {
		add("applies", "job_id", job, "bid", "1", "state", state);
	}

	/** Nine more jobs (100..108), and the person hired on every job: more than a page of ten. */
	private void hireOnAllJobs() {
		// copyOfJob1 gives ids 100 to 108. The hire loop then runs over every row in jobs, the
		// seeded ones included, each hire with state 30.
		for (int i = 0; i < 9; i++) {
			copyOfJob1(i).put("title", "兼职" + i);
		}
		for (JSONObject j : server.rows("jobs")) {
			hire(j.getString("id"), "30");
		}
	}

	/** The company's work arrangement for the job: today, from..to. */
	private void arrange(String job, String from, String to) {
		// The arrangement window runs from an hour before now to an hour after, in seconds, so
		// today's arrangement is current and the from..to hours are what the tests vary; uids
		// lists user 2 as arranged.
		long now = System.currentTimeMillis() / 1000;
		add("chats", "jid", job, "bid", "1", "uids", new JSONArray(Arrays.<Object>asList("2")), "start_time", String.valueOf(now - 3600),
				"end_time", String.valueOf(now + 3600), "job_start", from, "job_end", to);
	}

	/** The laid-out row of the list whose text view id shows this text. */
	private static View row(ListView l, int id, String shown) throws Exception {
		// Idles the main looper once so pending layout is done before the laid-out children are
		// searched; rows scrolled out of view are not found.
		StandIn.waitFor(() -> true);
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i);
			if (v.findViewById(id) != null && shown.equals(text(v, id))) {
				return v;
			}
		}
		throw new AssertionError("no row " + shown);
	}

	@Test
	public void signTabOpensRealtimeSignAndInfoCheck() throws Exception {
		// Opens the home screen with tag 3. The login_contact_us tap then brings up the sign
		// buttons, which are waited for because they appear only after the main looper runs.
		PersonFragmentActivity home = open(PersonFragmentActivity.class, "tag", "3");
		home.findViewById(R.id.login_contact_us).performClick();
		StandIn.waitFor(() -> home.findViewById(R.id.btn_sign_ontime) != null);
		// Both buttons are tapped on the same screen; each start is consumed by waitForStarted
		// before the next tap.
		tap(home.findViewById(R.id.btn_sign_ontime));
		assertEquals(PersonRealtimeSignActivity.class.getName(), StandIn.waitForStarted(home).getComponent().getClassName());
		tap(home.findViewById(R.id.btn_info));
		assertEquals(InfoCheckActivity.class.getName(), StandIn.waitForStarted(home).getComponent().getClassName());
	}

	@Test
	public void hiredJobsPageAndEachSignButtonActsOnItsOwnJobInsideItsWindow() throws Exception {
		hireOnAllJobs();
		// A hire by another user on job 1, placed beside user 2's hires in the table.
		add("applies", "job_id", "1", "bid", "1", "state", "30", "uid", "3");
		// Job 100 is arranged for the whole day, so its button opens sign-in. Job 2, shown as
		// 商场促销员, is arranged only for the first minute after midnight, so its button is refused.
		arrange("100", "0:00", "23:59");
		arrange("2", "0:00", "0:01");
		PersonRealtimeSignActivity a = open(PersonRealtimeSignActivity.class);
		ListView l = (ListView) a.findViewById(R.id.listview_sign_job);
		// getCount on the list's adapter includes any header and footer rows, unlike StandIn.rows;
		// it reads 12, then 14 after the footer loads the second page.
		StandIn.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 12);
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		StandIn.waitFor(() -> l.getAdapter().getCount() == 14);
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		StandIn.waitForToast("抱歉，没有更多数据");
		// Scrolls back to the top so the rows that row() searches are laid out.
		l.setSelection(0);
		row(l, R.id.text_jobname, "商场促销员").findViewById(R.id.btn_sign_in).performClick();
		StandIn.waitForToast("不在工作时间无法签到！");
		// Tapping a row anywhere but its button opens the sign records for that job, here job 3.
		l.performItemClick(row(l, R.id.text_jobname, "初中数学家教"), 3, 3);
		Intent records = StandIn.waitForStarted(a);
		assertEquals(PersonDataRegistrationActivity.class.getName(), records.getComponent().getClassName());
		assertEquals("3", records.getStringExtra("id"));
		// Scrolls down two row heights so the 兼职0 row, job 100, is laid out before row() looks for
		// it.
		l.scrollListBy(l.getChildAt(1).getHeight() * 2);
		row(l, R.id.text_jobname, "兼职0").findViewById(R.id.btn_sign_in).performClick();
		assertEquals("100", StandIn.waitForStarted(a).getStringExtra("id"));
	}

	@Test
	public void signInPostsPlaceNoteAndPhotoThenShowsInTheRecords() throws Exception {
		// The sign-in needs a hire on job 1 and a located address; locate sets both the last known
		// GPS location and the geocoder answer.
		hire("1", "30");
		locate("广东省广州市天河区体育西路1号");
		ActivityPerSignDetail a = open(ActivityPerSignDetail.class, "id", "1");
		// The address is read through the decor view, which covers every view in the window.
		StandIn.waitFor(() -> text(a.getWindow().getDecorView(), R.id.per_sign_area_1).equals("广东省广州市天河区体育西路1号"));
		((EditText) a.findViewById(R.id.per_sign_edt_1)).setText("已到岗");
		a.findViewById(R.id.per_sign_lin_1).performClick();
		// Tapping the photo area starts the camera. The result is answered with a 4x4 bitmap under
		// "data", the extra in which ACTION_IMAGE_CAPTURE returns its thumbnail.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		tap(a.findViewById(R.id.per_sign_btn_qiandao));
		StandIn.waitForToast("签到成功");
		assertTrue(a.isFinishing());
		// The stored sign takes its location from the geocoder answer, its bid from the hire,
		// today's date, and a .jpg upload path for the photo.
		JSONObject s = server.rows("signs").get(0);
		assertEquals("广东省广州市天河区体育西路1号", s.getString("location"));
		assertEquals("1", s.getString("bid"));
		assertEquals(TODAY, s.getString("add_date"));
		assertTrue(s.getString("up_url").endsWith(".jpg"));
		PersonDataRegistrationActivity r = open(PersonDataRegistrationActivity.class, "id", "1");
		StandIn.waitFor(() -> StandIn.shows(r.getWindow().getDecorView(), "已到岗"));
	}

	@Test
	public void recordsShowTodayThenAnotherDateAndThePhotoOnTap() throws Exception {
		// Two signs for job 1: one today with a photo path, one on 2015-12-20 without a photo.
		add("signs", "job_id", "1", "bid", "1", "add_date", TODAY, "location", "体育西路1号", "text_log", "今天到岗", "up_url",
				"Uploads/sign/1.jpg");
		add("signs", "job_id", "1", "bid", "1", "add_date", "2015-12-20", "add_time", "1450580400", "location", "北京路2号",
				"text_log", "那天到岗", "up_url", "");
		PersonDataRegistrationActivity a = open(PersonDataRegistrationActivity.class, "id", "1");
		View root = a.getWindow().getDecorView();
		ListView l = (ListView) a.findViewById(R.id.person_data_sign);
		// Also waits for the item click listener, so the tap below is handled.
		StandIn.waitFor(() -> StandIn.shows(root, "今天到岗") && StandIn.shows(root, "体育西路1号") && l.getOnItemClickListener() != null);
		// Tapping a record opens an ImageDialogLoading with its photo; tapping the image closes
		// it.
		l.performItemClick(l.getChildAt(0), 0, 0);
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo instanceof ImageDialogLoading && photo.isShowing());
		photo.findViewById(R.id.lg_image_dialoge).performClick();
		assertFalse(photo.isShowing());
		// DatePickerDialog months count from 0, so 11 is December. 2015-12-20 shows the older
		// record; the 21st has none, so the screen toasts and hides the list.
		pick(a, 2015, 11, 20);
		StandIn.waitFor(() -> StandIn.shows(root, "那天到岗") && StandIn.shows(root, "北京路2号"));
		pick(a, 2015, 11, 21);
		StandIn.waitForToast("这天并没有签到，来签到吧");
		assertEquals(View.INVISIBLE, l.getVisibility());
	}

	@Test
	public void recordsShowWhenAPhotoFailsToLoad() throws Exception {
		add("signs", "job_id", "1", "bid", "1", "add_date", TODAY, "location", "体育西路1号", "text_log", "今天到岗", "up_url",
				"Uploads/sign/1.jpg");
		System.setProperty("http.proxyPort", "1"); // the photo download fails
		PersonDataRegistrationActivity a = open(PersonDataRegistrationActivity.class, "id", "1");
		ListView l = (ListView) a.findViewById(R.id.person_data_sign);
		// The test passes once the screen has set its item click listener despite the failed photo
		// download.
		StandIn.waitFor(() -> l.getOnItemClickListener() != null);
	}

	/**
	 * Tapping the title opens a date picker; updateDate sets the year, the 0-based month and the
	 * day, and the positive button applies them.
	 */
	private static void pick(Activity a, int y, int m, int d) {
		a.findViewById(R.id.person_data_title).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(y, m, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void infoCheckListsHiredJobsEachOpeningRegistrationForIt() throws Exception {
		hireOnAllJobs();
		InfoCheckActivity a = open(InfoCheckActivity.class);
		ListView l = (ListView) a.findViewById(R.id.info_check_list);
		// 12 is the adapter count, including any header or footer rows; hireOnAllJobs gave one
		// hire per job.
		StandIn.waitFor(() -> l.getAdapter() != null);
		assertEquals(12, l.getAdapter().getCount());
		row(l, R.id.info_check_name, "商场促销员").findViewById(R.id.add_info_btn).performClick();
		// getNextStartedActivity is read without waiting, so the click must start the registration
		// screen at once. Job 2 is the 商场促销员 job, and bus_id is its hire's bid.
		Intent reg = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonRegisterMangerFragmentActivity.class.getName(), reg.getComponent().getClassName());
		assertEquals("1", reg.getStringExtra("bus_id"));
		assertEquals("2", reg.getStringExtra("job_id"));
	}

	@Test
	public void registrationSavesThenTheOldTabListsIt() throws Exception {
		PersonRegisterMangerFragmentActivity a = open(PersonRegisterMangerFragmentActivity.class, "bus_id", "1", "job_id", "2");
		// The form fields are waited for until they are present before typing.
		StandIn.waitFor(() -> a.findViewById(R.id.lg_add_info_name_input) != null);
		((EditText) a.findViewById(R.id.lg_add_info_name_input)).setText("李小明");
		((EditText) a.findViewById(R.id.lg_add_info_phone_input)).setText("13900000002");
		((EditText) a.findViewById(R.id.lg_add_info_address_input)).setText("广州市越秀区");
		((EditText) a.findViewById(R.id.lg_add_info_mark_input)).setText("穿黑色鞋");
		a.findViewById(R.id.lg_add_info_check_commit).performClick();
		StandIn.waitForToast("恭喜你，添加成功！");
		// The saved row takes bid from bus_id and today's date.
		JSONObject reg = server.rows("regs").get(0);
		assertEquals("李小明", reg.getString("full_name"));
		assertEquals("1", reg.getString("bid"));
		assertEquals(TODAY, reg.getString("add_date"));
		// The lg_rbtn_oldregister tab lists saved entries, with the mark shown after a leading tab
		// character.
		a.findViewById(R.id.lg_rbtn_oldregister).performClick();
		StandIn.waitFor(() -> StandIn.shows(a.getWindow().getDecorView(), "李小明")
				&& StandIn.shows(a.getWindow().getDecorView(), "\t穿黑色鞋"));
	}

	@Test
	public void registrationSavedAfterLeavingTheScreen() throws Exception {
		// Built through its own controller, unlike open, so the test can pause, stop and destroy
		// the screen itself.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonRegisterMangerFragmentActivity.class);
		ActivityController<PersonRegisterMangerFragmentActivity> c = Robolectric.buildActivity(PersonRegisterMangerFragmentActivity.class,
				i.putExtra("bus_id", "1").putExtra("job_id", "2")).setup();
		PersonRegisterMangerFragmentActivity a = c.get();
		StandIn.waitFor(() -> a.findViewById(R.id.lg_add_info_name_input) != null);
		((EditText) a.findViewById(R.id.lg_add_info_name_input)).setText("李小明");
		((EditText) a.findViewById(R.id.lg_add_info_phone_input)).setText("13900000002");
		((EditText) a.findViewById(R.id.lg_add_info_address_input)).setText("广州市越秀区");
		((EditText) a.findViewById(R.id.lg_add_info_mark_input)).setText("穿黑色鞋");
		// The click and the whole teardown happen while the test holds the server's monitor, so
		// the request is not answered until after destroy.
		synchronized (server) { // the stand-in answers once the screen is left
			a.findViewById(R.id.lg_add_info_check_commit).performClick();
			c.pause().stop().destroy();
		}
		// After the save lands, the sleep and a last idle let the reply's callbacks reach the main
		// looper and run against the destroyed screen; the test passes if none of that throws.
		StandIn.waitFor(() -> server.rows("regs").size() == 1);
		Thread.sleep(300);
		StandIn.waitFor(() -> true);
	}

	@Test
	public void signInRefusedWithoutLocationOrWithoutHire() throws Exception {
		ActivityPerSignDetail a = open(ActivityPerSignDetail.class, "id", "1");
		// Without locate the geocoder gives no address, so the screen shows its no-location text
		// and refuses to sign.
		StandIn.waitFor(() -> text(a.getWindow().getDecorView(), R.id.per_sign_area_1).equals("未能获取位置"));
		tap(a.findViewById(R.id.per_sign_btn_qiandao));
		StandIn.waitForToast("未能获取位置，无法签到");
		// With an address but no hire on job 1, the sign-in is refused for that reason instead; in
		// neither case is a sign row written.
		locate("体育西路1号");
		ActivityPerSignDetail b = open(ActivityPerSignDetail.class, "id", "1");
		StandIn.waitFor(() -> text(b.getWindow().getDecorView(), R.id.per_sign_area_1).equals("体育西路1号"));
		tap(b.findViewById(R.id.per_sign_btn_qiandao));
		StandIn.waitForToast("你没有被录用，无法签到");
		assertTrue(server.rows("signs").isEmpty());
	}
}
