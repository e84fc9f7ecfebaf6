/*
 * Drives the company and person work-arrangement screens through Robolectric against a server
 * whose tables (users, jobs, applies, chats, notices) each test seeds and later reads back. The
 * helpers person, hire and chat seed those tables, and the small list helpers find, click and page
 * rows of the screens' ListViews. Each test opens an activity, clicks or types into its views, and
 * waits with StandIn.waitFor for rows, toasts or static fields to change. It then checks the
 * intents that were started and the server rows that the screens posted. Several screens share
 * static fields (CompanyMessageFragmentOne.id, Constant.chat_num,
 * PersonMyViewFragment.job_arrange_list), so tests set or clear them before opening a screen.
 */
package com.lorsara.runningseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorsara.runningseven.companyactivity.CompanyHomepageActivity;
import com.lorsara.runningseven.companyactivity.CompanyStaffContentActivity;
import com.lorsara.runningseven.companyactivity.CompanyWorkActivity;
import com.lorsara.runningseven.companyactivity.CompanyWorkContentActivity;
import com.lorsara.runningseven.companyactivity.CompanyWorkDetailsActivity;
import com.lorsara.runningseven.companyactivity.PersonWorkDetailsActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.fragment.CompanyMessageFragmentOne;
import com.lorsara.runningseven.fragment.PersonMyViewFragment;
import com.lorsara.runningseven.stub.StandInServer;
import com.lorsara.runningseven.view.CalendarView;

/** Work arrangements: the company arranges, edits and reviews them; the person reads notices and the work calendar. */
@RunWith(RobolectricTestRunner.class)
public class WorkArrangementTest extends StandIn {

	/**
	 * Seeds the three staff users that the tests later look for by name in list rows.
	 */
	@Before
	public void setUp() throws Exception {
		person("2", "小李");
		person("3", "小王");
		person("4", "张三");
		// The field is static and the calendar test waits for it to become non-null, so it is
		// cleared here so that the wait sees this test's load rather than a value left from an
		// earlier test.
		PersonMyViewFragment.job_arrange_list = null;
	}

	/**
	 * Gives each user a head photo path built from the uid, so lists that show heads have a
	 * picture to load; tests that call photoGone then check the failing case.
	 */
	private void person(String uid, String name) {
		user(uid, "1", name).put("photo", "Uploads/head/" + uid + ".png");
	}

	/**
	 * Links uid to job 1 of company 1 with the given apply state. The tests use "30" for staff the
	 * picker lists, and one test switches a row to "50" after picking, which makes the post fail.
	 */
	private void hire(String uid, String state) {
		server.table("applies").add(JSONObject.parseObject("{job_id:'1',bid:'1',id:'" + server.newId() + "',uid:'" + uid
				+ "',state:'" + state + "'}"));
	}

	/**
	 * Returns Unix seconds as a string, parsed in the JVM's default time zone; the seeded rows and
	 * the expected values in the assertions both go through this, so they agree.
	 */
	private static String secs(String time) throws Exception {
		return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000);
	}

	/** Company 1's arrangement of job 1 for 2015-01-05..07, as CompanyWorkActivity posts it, with a notice per person. */
	private JSONObject chat(String content, String... uids) throws Exception {
		JSONObject c = new JSONObject();
		c.put("id", server.newId());
		c.put("jid", "1");
		c.put("bid", "1");
		// The uids go in as a JSONArray, the same shape that arrangeWorkForChosenStaff reads back
		// with getJSONArray.
		c.put("uids", new JSONArray(Arrays.<Object>asList(uids)));
		c.put("start_time", secs("2015-01-05 00:00:00"));
		c.put("end_time", secs("2015-01-07 23:59:59"));
		// The trailing space is kept on purpose: the posted row and the details screens carry
		// "9:30 " and "17:45 " verbatim, as the assertions show.
		c.put("job_start", "9:30 ");
		c.put("job_end", "17:45 ");
		c.put("chat_content", content);
		// The day before the work starts; the history list shows it formatted to the hour as
		// 2015年01月04日08时.
		c.put("add_time", secs("2015-01-04 08:00:00"));
		server.table("chats").add(c);
		// Adds one unread notice (state "0") per staff member, tied to the chat by cid; the person
		// tests flip state to "1" to mark notices read.
		for (String u : uids) {
			server.table("notices").add(JSONObject.parseObject("{state:'0',id:'" + server.newId() + "',uid:'" + u
					+ "',cid:'" + c.getString("id") + "'}"));
		}
		// Returns the stored object itself, so later reads see edits the app makes through the
		// server, such as chat_content after the details screen saves.
		return c;
	}

	/**
	 * Searches only the children currently laid out, not the whole adapter, so a row scrolled out
	 * of view is not found; a miss fails the test with the text it was looking for.
	 */
	private static View row(ListView l, String text) {
		for (int i = 0; i < l.getChildCount(); i++) {
			if (StandIn.shows(l.getChildAt(i), text)) {
				return l.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void click(ListView l, String text) {
		View v = row(l, text);
		// Uses the list's position for the view rather than the child index, because the two
		// differ once the list has scrolled.
		l.performItemClick(v, l.getPositionForView(v), 0);
	}

	/** Taps the "load more" footer of an XListView. */
	private static void more(ListView l) {
		// The last adapter position is taken to be the XListView footer; clicking its hint text
		// starts the next page load.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).findViewById(R.id.xlistview_footer_hint_textview)
				.performClick();
	}

	@Test
	public void companyMessagesTabPagesJobsOpensHistoryAndArrangingAndShowsNotices() throws Exception {
		// Nine copies are added to the seeded jobs. The first load shows 10 rows, the first "more"
		// brings the total to 12, and the second "more" gets the no-more toast.
		for (int i = 0; i < 9; i++) {
			JSONObject j = copyOfJob1(i);
			j.put("title", "兼职" + i);
			// Each copy gets its own add_time so that no two jobs share a timestamp.
			j.put("add_time", "144000000" + i);
		}
		chat("周六全天上岗", "2");
		StandIn.loginAs(server, "1");
		CompanyHomepageActivity home = open(CompanyHomepageActivity.class, "tag", "4");
		home.findViewById(R.id.company_login_message).performClick();
		ListView list = (ListView) home.findViewById(R.id.listview_message_com);
		StandIn.waitFor(() -> rows(list) == 10 && StandIn.shows(list, "周末餐厅服务员"));
		// Clears the intents started during setup, so the next getNextStartedActivity returns the
		// one that the item click started.
		shadowOf(home).clearNextStartedActivities();
		click(list, "周末餐厅服务员");
		Intent history = shadowOf(home).getNextStartedActivity();
		assertEquals(CompanyWorkContentActivity.class.getName(), history.getComponent().getClassName());
		// Clicking a job stores its id in the static CompanyMessageFragmentOne.id; the require
		// button below overwrites it with job 2's id.
		assertEquals("1", CompanyMessageFragmentOne.id);
		// The row's own require button starts the arranging screen with job_id and title extras,
		// separately from the row click.
		row(list, "商场促销员").findViewById(R.id.require_btn).performClick();
		Intent arrange = shadowOf(home).getNextStartedActivity();
		assertEquals(CompanyWorkActivity.class.getName(), arrange.getComponent().getClassName());
		assertEquals("2", arrange.getStringExtra("job_id"));
		assertEquals("商场促销员", arrange.getStringExtra("title"));
		assertEquals("2", CompanyMessageFragmentOne.id);
		more(list);
		StandIn.waitFor(() -> rows(list) == 12);
		more(list);
		StandIn.waitForToast("抱歉，没有更多数据");
		// The notifications tab reuses the same ListView, which then lists the seeded chat's
		// content.
		home.findViewById(R.id.memberinfo_company_notf).performClick();
		StandIn.waitFor(() -> StandIn.shows(list, "周六全天上岗"));
	}

	@Test
	public void arrangeWorkForChosenStaffPostsItAndNotifiesThem() throws Exception {
		// Three hired staff, so the picker shows three rows.
		hire("2", "30");
		hire("3", "30");
		hire("4", "30");
		StandIn.loginAs(server, "1");
		// Sets the static job id that clicking job 1 on the home list would have set.
		CompanyMessageFragmentOne.id = "1";
		CompanyWorkActivity w = open(CompanyWorkActivity.class, "title", "周末餐厅服务员", "job_id", "1", "tag", "1");
		w.findViewById(R.id.lg_jianzhi_rel_shijian_date).performClick();
		AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dates.findViewById(R.id.datePickerStart)).updateDate(2015, 0, 5);
		((DatePicker) dates.findViewById(R.id.datePickerEnd)).updateDate(2015, 0, 7);
		// The DatePicker month is zero-based, so (2015, 0, 5) is 5 January. The end label then
		// reads 2015-1-7, without zero padding.
		confirm();
		StandIn.waitFor(() -> text(w, R.id.Work_end_timea).equals("2015-1-7"));
		w.findViewById(R.id.lg_jianzhi_rel_shijian_time).performClick();
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) times.findViewById(R.id.timePickerStart)).setHour(9);
		((TimePicker) times.findViewById(R.id.timePickerStart)).setMinute(30);
		((TimePicker) times.findViewById(R.id.timePickerEnd)).setHour(17);
		((TimePicker) times.findViewById(R.id.timePickerEnd)).setMinute(45);
		confirm();
		StandIn.waitFor(() -> text(w, R.id.lg_Work_end_timea).equals("17:45"));
		((EditText) w.findViewById(R.id.Work_content_et)).setText("带好工作服");
		// Opens the staff picker, whose intent is then used to build it.
		w.findViewById(R.id.Work_imge_t).performClick();
		Intent pick = shadowOf(w).getNextStartedActivity();
		CompanyStaffContentActivity staff = Robolectric.buildActivity(CompanyStaffContentActivity.class, pick).setup().get();
		ListView lv = (ListView) staff.findViewById(R.id.staff_lv);
		StandIn.waitFor(() -> lv.getChildCount() == 3);
		// Ticks every row; the wait below sees 小王's box checked as a result.
		staff.findViewById(R.id.staff_cb).performClick();
		StandIn.waitFor(() -> ((CheckBox) row(lv, "小王").findViewById(R.id.staff_cba)).isChecked());
		// Unticks 小王, which leaves 小李 and 张三 chosen.
		row(lv, "小王").findViewById(R.id.staff_cba).performClick();
		staff.findViewById(R.id.btn_header_search).performClick();
		((EditText) staff.findViewById(R.id.staff_search_et)).setText("小");
		staff.findViewById(R.id.staff_search_btn).performClick();
		// Searching "小" hides 张三, but he stays chosen: the returned head strip below still shows
		// him.
		StandIn.waitFor(() -> lv.getChildCount() == 2 && StandIn.shows(lv, "小李") && !StandIn.shows(lv, "张三"));
		staff.findViewById(R.id.staff_work_btn).performClick();
		CompanyWorkActivity w2 = Robolectric.buildActivity(CompanyWorkActivity.class, shadowOf(staff).getNextStartedActivity())
				.setup().get();
		View heads = w2.findViewById(R.id.work_listview);
		StandIn.waitFor(() -> StandIn.shows(heads, "小李") && StandIn.shows(heads, "张三") && !StandIn.shows(heads, "小王"));
		// The content typed before picking staff is still there on the new CompanyWorkActivity.
		assertEquals("带好工作服", text(w2, R.id.Work_content_et));
		// Child 1 is 张三's head, the second in the strip after 小李. The down and up events 5 px
		// inside its left edge act as a tap, and confirm answers the removal dialog.
		View zhang = ((ViewGroup) heads).getChildAt(1);
		heads.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, zhang.getLeft() + 5, 5, 0));
		heads.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, zhang.getLeft() + 5, 5, 0));
		confirm();
		StandIn.waitFor(() -> !StandIn.shows(heads, "张三"));
		// Posting succeeds and moves on to the arrangement history screen.
		w2.findViewById(R.id.lg_work_btn).performClick();
		StandIn.waitForToast("工作安排成功");
		assertEquals(CompanyWorkContentActivity.class.getName(), shadowOf(w2).getNextStartedActivity().getComponent().getClassName());
		JSONObject c = server.rows("chats").get(0);
		// Only 小李 is left, and the dates widen to midnight of the first day and 23:59:59 of the
		// last.
		assertEquals(Arrays.asList("2"), c.getJSONArray("uids").toJavaList(String.class));
		assertEquals(secs("2015-01-05 00:00:00"), c.getString("start_time"));
		assertEquals(secs("2015-01-07 23:59:59"), c.getString("end_time"));
		assertEquals("9:30 ", c.getString("job_start"));
		assertEquals("带好工作服", c.getString("chat_content"));
		// The post also creates an unread notice for each remaining staff member.
		assertEquals("2", server.find("notices", "cid", c.getString("id")).getString("uid"));
		assertEquals("0", server.find("notices", "cid", c.getString("id")).getString("state"));
	}

	@Test
	public void arrangeWorkWithoutContentOrForStaffNoLongerHiredFails() throws Exception {
		hire("2", "30");
		StandIn.loginAs(server, "1");
		CompanyMessageFragmentOne.id = "1";
		CompanyWorkActivity first = open(CompanyWorkActivity.class, "title", "周末餐厅服务员", "job_id", "1", "tag", "1");
		first.findViewById(R.id.Work_imge_t).performClick();
		CompanyStaffContentActivity staff = Robolectric.buildActivity(CompanyStaffContentActivity.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) staff.findViewById(R.id.staff_lv);
		StandIn.waitFor(() -> lv.getChildCount() == 1);
		staff.findViewById(R.id.staff_cb).performClick();
		staff.findViewById(R.id.staff_work_btn).performClick();
		CompanyWorkActivity w = Robolectric.buildActivity(CompanyWorkActivity.class, shadowOf(staff).getNextStartedActivity())
				.setup().get();
		// With no content typed, the post is refused on the client side.
		w.findViewById(R.id.lg_work_btn).performClick();
		StandIn.waitForToast("请补全工作安排资料！");
		((EditText) w.findViewById(R.id.Work_content_et)).setText("带好工作服");
		// The apply row is changed after the staff were picked; the server then refuses the post
		// and no chat is stored.
		server.rows("applies").get(0).put("state", "50");
		w.findViewById(R.id.lg_work_btn).performClick();
		StandIn.waitForToast("工作安有误");
		assertTrue(server.rows("chats").isEmpty());
	}

	@Test
	public void arrangementHistoryPagesAndOpensTheDetails() throws Exception {
		// Twelve chats give a first page of 10 and a second page of 2.
		for (int i = 0; i < 12; i++) {
			chat("安排" + i, "2");
		}
		StandIn.loginAs(server, "1");
		CompanyMessageFragmentOne.id = "1";
		CompanyWorkContentActivity a = open(CompanyWorkContentActivity.class, "id", "1");
		ListView list = (ListView) a.findViewById(R.id.work_list);
		// The wait needs two toasts shown as well as the first 10 rows.
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2 && rows(list) == 10);
		assertTrue(StandIn.shows(list, "2015年01月04日08时"));
		click(list, "安排11");
		// The details intent carries the chat id and the raw second values, with job_end keeping
		// its trailing space.
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(CompanyWorkDetailsActivity.class.getName(), details.getComponent().getClassName());
		JSONObject c = server.find("chats", "chat_content", "安排11");
		assertEquals(c.getString("id"), details.getStringExtra("cid"));
		assertEquals(c.getString("start_time"), details.getStringExtra("starttime"));
		assertEquals("17:45 ", details.getStringExtra("job_end"));
		more(list);
		StandIn.waitFor(() -> rows(list) == 12);
		more(list);
		StandIn.waitForToast("抱歉，没有更多数据");
	}

	@Test
	public void arrangementDetailsShowStaffAndSaveEditedContentToThatArrangement() throws Exception {
		// The notice for staff 2 is marked read first, so the test can check that saving resets
		// it.
		JSONObject c = chat("周六全天上岗", "2", "3");
		server.find("notices", "uid", "2").put("state", "1");
		StandIn.loginAs(server, "1");
		CompanyMessageFragmentOne.id = "1";
		CompanyWorkDetailsActivity a = open(CompanyWorkDetailsActivity.class, "content", "周六全天上岗", "starttime",
				c.getString("start_time"), "endtime", c.getString("end_time"), "addtime", c.getString("add_time"), "job_start",
				"9:30 ", "job_end", "17:45 ", "cid", c.getString("id"));
		// The seconds passed in the extras are shown as dates, for example the start becomes
		// 2015年01月05日.
		assertEquals("2015年01月05日", text(a, R.id.details_start_time));
		assertEquals("2015年01月07日", text(a, R.id.details_end_time));
		assertEquals("9:30 ", text(a, R.id.lg_details_start_time));
		assertEquals("周六全天上岗", text(a, R.id.details_content));
		StandIn.waitFor(() -> StandIn.shows(a.findViewById(R.id.Details_listview), "小李")
				&& StandIn.shows(a.findViewById(R.id.Details_listview), "小王"));
		// Switches the content to editable before the new text is typed.
		a.findViewById(R.id.com_work_updata).performClick();
		((EditText) a.findViewById(R.id.details_content)).setText("改为晚班");
		a.findViewById(R.id.com_work_queding).performClick();
		// Answers the save dialog; the screen then finishes.
		confirm();
		StandIn.waitFor(() -> a.isFinishing());
		// Saving edits the existing chat in place: still one row with the same uids, the new
		// content, and staff 2's notice back to "0" (unread).
		assertEquals(1, server.rows("chats").size());
		assertEquals("改为晚班", c.getString("chat_content"));
		assertEquals(Arrays.asList("2", "3"), c.getJSONArray("uids").toJavaList(String.class));
		assertEquals("0", server.find("notices", "uid", "2").getString("state"));
	}

	@Test
	public void detailsEditedThenLeftByBackAreSavedAndStaffWithoutPhotoShown() throws Exception {
		JSONObject c = chat("周六全天上岗", "2", "3");
		// 小王 has no photo, yet must still be listed.
		photoGone("3");
		StandIn.loginAs(server, "1");
		CompanyMessageFragmentOne.id = "1";
		CompanyWorkDetailsActivity a = open(CompanyWorkDetailsActivity.class, "content", "周六全天上岗", "starttime",
				c.getString("start_time"), "endtime", c.getString("end_time"), "addtime", c.getString("add_time"), "job_start",
				"9:30 ", "job_end", "17:45 ", "cid", c.getString("id"));
		StandIn.waitFor(() -> StandIn.shows(a.findViewById(R.id.Details_listview), "小王"));
		a.findViewById(R.id.com_work_updata).performClick();
		((EditText) a.findViewById(R.id.details_content)).setText("改为晚班");
		// Back after an edit prompts; confirming saves the new content to the same chat and
		// finishes.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		StandIn.waitFor(() -> a.isFinishing() && "改为晚班".equals(c.getString("chat_content")));
	}

	@Test
	public void staffAndCompanyNoticesShowDespiteAFailedPhoto() throws Exception {
		hire("2", "30");
		hire("3", "30");
		// Staff 3 and company 1 lose their photos, so both the staff screens and the notices tab
		// must cope with failed pictures.
		photoGone("3");
		chat("周六全天上岗", "2");
		photoGone("1");
		StandIn.loginAs(server, "1");
		CompanyStaffContentActivity staff = open(CompanyStaffContentActivity.class, "titlea", "周末餐厅服务员", "job_id_a", "1");
		StandIn.waitFor(() -> ((ListView) staff.findViewById(R.id.staff_lv)).getChildCount() == 2);
		staff.findViewById(R.id.staff_cb).performClick();
		staff.findViewById(R.id.staff_work_btn).performClick();
		View heads = Robolectric.buildActivity(CompanyWorkActivity.class, shadowOf(staff).getNextStartedActivity())
				.setup().get().findViewById(R.id.work_listview);
		StandIn.waitFor(() -> StandIn.shows(heads, "小王")
				&& ((ImageView) ((ViewGroup) heads).getChildAt(1).findViewById(R.id.Work_imgea)).getDrawable() != null);
		CompanyHomepageActivity home = open(CompanyHomepageActivity.class, "tag", "4");
		home.findViewById(R.id.company_login_message).performClick();
		ListView list = (ListView) home.findViewById(R.id.listview_message_com);
		StandIn.waitFor(() -> rows(list) == 3);
		home.findViewById(R.id.memberinfo_company_notf).performClick();
		// Company 1's photo fails, so the notice row appears alongside the toast "打开失败".
		StandIn.waitFor(() -> StandIn.shows(list, "周六全天上岗") && ShadowToast.showedToast("打开失败"));
		// From here on the notices endpoint replies with an empty array; settle lets that reply be
		// handled before the test ends.
		server.on("/Api/User/Chat/getnotice", r -> StandInServer.ok(new JSONArray()));
		home.findViewById(R.id.memberinfo_company_notf).performClick();
		settle();
	}

	@Test
	public void companyJobsLoadMoreAfterAnEmptyFirstPageAndAfterRefresh() throws Exception {
		// Hands every job to another company, so company 1's first page loads empty.
		for (JSONObject j : server.rows("jobs")) {
			j.put("uid", "9");
		}
		StandIn.loginAs(server, "1");
		CompanyHomepageActivity home = open(CompanyHomepageActivity.class, "tag", "4");
		home.findViewById(R.id.company_login_message).performClick();
		ListView list = (ListView) home.findViewById(R.id.listview_message_com);
		StandIn.waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < 8; i++) {
			// The copies are made while the jobs still belong to company 9, so the loop below
			// hands them back together with the originals.
			copyOfJob1(i);
		}
		for (JSONObject j : server.rows("jobs")) {
			j.put("uid", "1");
		}
		// Load more now fetches the second page, which holds a single row, so the empty first load
		// still counted as a page.
		more(list);
		StandIn.waitFor(() -> rows(list) == 1);
		more(list);
		StandIn.waitForToast("抱歉，没有更多数据");
		// A 400 px pull-down (down, move, up) refreshes the list from the first page, and load
		// more then continues from there.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, 400, 0));
		StandIn.waitFor(() -> rows(list) == 10);
		more(list);
		StandIn.waitFor(() -> rows(list) == 11);
	}

	@Test
	public void personMessagesPageAndOpeningAnUnreadOneMarksItRead() throws Exception {
		for (int i = 0; i < 11; i++) {
			chat("安排" + i, "2");
		}
		for (JSONObject n : server.rows("notices")) {
			// Compares by identity, so only the eleventh notice, the one for 安排10, stays unread.
			n.put("state", n == server.rows("notices").get(10) ? "0" : "1");
		}
		StandIn.loginAs(server, "2");
		// Resets the static unread count, so the wait below sees this screen's count of 1.
		Constant.chat_num = 0;
		ActivityController<PersonFragmentActivity> home = Robolectric.buildActivity(PersonFragmentActivity.class,
				new Intent().putExtra("tag", "3")).setup();
		StandIn.waitFor(() -> Constant.chat_num == 1);
		home.get().findViewById(R.id.login_message).performClick();
		ListView list = (ListView) home.get().findViewById(R.id.lg_listview_message_com);
		// 安排10 is on the first page; 安排0 appears only after loading more.
		StandIn.waitFor(() -> rows(list) == 10 && StandIn.shows(list, "安排10"));
		assertTrue(StandIn.shows(list, "周末餐厅服务员"));
		more(list);
		StandIn.waitFor(() -> rows(list) == 11);
		more(list);
		StandIn.waitForToast("抱歉，没有更多数据");
		// Scrolls back to the top so that 安排10's row is laid out again, since row() only searches
		// visible children.
		list.setSelection(0);
		StandIn.waitFor(() -> StandIn.shows(list, "安排10"));
		shadowOf(home.get()).clearNextStartedActivities();
		click(list, "安排10");
		Intent details = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(PersonWorkDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(server.find("chats", "chat_content", "安排10").getString("id"), details.getStringExtra("cid"));
		// Opening the unread notice marks it read on the server and drops the unread count to 0.
		StandIn.waitFor(() -> Constant.chat_num == 0);
		assertEquals("1", server.rows("notices").get(10).getString("state"));
		// After a pause and resume, the message tab's top drawable is message_select.
		home.pause().resume();
		RadioButton tab = (RadioButton) home.get().findViewById(R.id.login_message);
		assertEquals(R.drawable.message_select, shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	/** Whether the row showing this text has a picture (a photo or the fail placeholder) as its head. */
	private static boolean head(ListView l, String text) {
		for (int i = 0; i < l.getChildCount(); i++) {
			if (StandIn.shows(l.getChildAt(i), text)) {
				// A BitmapDrawable background counts as a head, whether it holds the photo or the
				// fail placeholder.
				return l.getChildAt(i).findViewById(R.id.person_img_head).getBackground() instanceof BitmapDrawable;
			}
		}
		return false;
	}

	@Test
	public void personMessagesGetPlaceholderHeadsWhenPhotosFailAndAnEmptyPageIsNoMore() throws Exception {
		for (int i = 0; i < 11; i++) {
			chat("安排" + i, "2");
		}
		// The property is not reset here, so it stays set for the rest of this JVM.
		System.setProperty("http.proxyPort", "1");
		StandIn.loginAs(server, "2");
		PersonFragmentActivity home = open(PersonFragmentActivity.class, "tag", "3");
		home.findViewById(R.id.login_message).performClick();
		ListView list = (ListView) home.findViewById(R.id.lg_listview_message_com);
		StandIn.waitFor(() -> rows(list) == 10 && head(list, "安排10"));
		more(list);
		// Heads must be present on both the first and the second page.
		StandIn.waitFor(() -> rows(list) == 11 && head(list, "安排0"));
		// With an empty reply, the next "more" counts as the end of the data.
		server.on("/Api/User/Chat/getnotice", r -> StandInServer.ok(new JSONArray()));
		more(list);
		StandIn.waitForToast("抱歉，没有更多数据");
	}

	@Test
	public void personWithoutNoticesIsToldSo() throws Exception {
		StandIn.loginAs(server, "2");
		PersonFragmentActivity home = open(PersonFragmentActivity.class, "tag", "3");
		home.findViewById(R.id.login_message).performClick();
		// With no notices at all, the screen shows the no-data toast.
		StandIn.waitForToast("暂无数据");
	}

	@Test
	public void personArrangementDetailsShowDatesTimesContentAndCoworkers() throws Exception {
		JSONObject c = chat("周六全天上岗", "2", "3");
		StandIn.loginAs(server, "2");
		PersonWorkDetailsActivity a = open(PersonWorkDetailsActivity.class, "content", "周六全天上岗", "starttime",
				c.getString("start_time"), "endtime", c.getString("end_time"), "addtime", c.getString("add_time"), "job_start",
				"9:30 ", "job_end", "17:45 ", "cid", c.getString("id"));
		assertEquals("2015年01月05日", text(a, R.id.details_start_time));
		assertEquals("2015年01月07日", text(a, R.id.details_end_time));
		// The end time is shown verbatim from the extra, trailing space included.
		assertEquals("17:45 ", text(a, R.id.lg_details_end_time));
		assertEquals("周六全天上岗", text(a, R.id.details_content));
		// The coworkers come from the server through the cid extra, not from the intent.
		StandIn.waitFor(() -> StandIn.shows(a.findViewById(R.id.Details_listview), "小李")
				&& StandIn.shows(a.findViewById(R.id.Details_listview), "小王"));
	}

	@Test
	public void personArrangementDetailsListCoworkersWhosePhotosFail() throws Exception {
		JSONObject c = chat("周六全天上岗", "2", "3");
		System.setProperty("http.proxyPort", "1");
		StandIn.loginAs(server, "2");
		PersonWorkDetailsActivity a = open(PersonWorkDetailsActivity.class, "content", "周六全天上岗", "starttime",
				c.getString("start_time"), "endtime", c.getString("end_time"), "cid", c.getString("id"));
		StandIn.waitFor(() -> StandIn.shows(a.findViewById(R.id.Details_listview), "小李")
				&& StandIn.shows(a.findViewById(R.id.Details_listview), "小王"));
	}

	@Test
	public void workCalendarMarksTheWorkDaysAndShowsTheJobOfATappedDay() throws Exception {
		chat("周六全天上岗", "2");
		StandIn.loginAs(server, "2");
		PersonFragmentActivity home = open(PersonFragmentActivity.class, "tag", "3");
		// Waits until the person screen has loaded the arrangements that the calendar reads.
		StandIn.waitFor(() -> PersonMyViewFragment.job_arrange_list != null);
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.rel_calendar).performClick();
		WorkCalendarActivity a = Robolectric.buildActivity(WorkCalendarActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// Opens on January 2015, the month that holds the work days.
		assertEquals("2015年1月", text(a, R.id.calendarCenter));
		// One entry per work day from 5 to 7 January; getMonth_1 is one-based, so January is 1.
		assertEquals(3, WorkCalendarActivity.data_list.size());
		for (int d = 0; d < 3; d++) {
			assertEquals(1, WorkCalendarActivity.data_list.get(d).getMonth_1());
			assertEquals(5 + d, WorkCalendarActivity.data_list.get(d).getDay_1());
		}
		CalendarView cal = (CalendarView) a.findViewById(R.id.calendar);
		StandIn.waitFor(() -> cal.getWidth() > 0);
		// Tapping a work day shows the job's name and address and the arrangement's text.
		tap(cal, 6);
		assertEquals("兼职名称：周末餐厅服务员---兼职地址：广州市天河区体育西路1号", text(a, R.id.txt_con_1));
		assertTrue(text(a, R.id.txt_con_2).startsWith("工作安排：周六全天上岗\n工作开始日期：2015年01月05日"));
		// 9 January has no work, so the placeholder title is shown.
		tap(cal, 9);
		assertEquals("兼职提醒", text(a, R.id.txt_con_1));
		a.findViewById(R.id.calendarRight).performClick();
		assertEquals("2015年2月", text(a, R.id.calendarCenter));
		a.findViewById(R.id.calendarLeft).performClick();
		// Going left twice from February crosses the year boundary into December 2014.
		a.findViewById(R.id.calendarLeft).performClick();
		assertEquals("2014年12月", text(a, R.id.calendarCenter));
	}

	/** Taps a day of January 2015 on the month grid (a header row, then weeks from Sunday). */
	private static void tap(CalendarView cal, int day) {
		Calendar c = Calendar.getInstance();
		c.set(2015, 0, 1);
		// DAY_OF_WEEK counts Sunday as 1. 1 January 2015 is a Thursday (5), so day 6 goes to cell
		// 4 + 5 = 9: column 2 (Tuesday) of the second week.
		int cell = c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
		// Aims at the centre of the cell. The grid is split into 7 rows, with the header taking
		// the first, so cell 9 lands at y = 2.5/7 of the height.
		float x = (cell % 7 + 0.5f) * cal.getWidth() / 7, y = (cell / 7 + 1.5f) * cal.getHeight() / 7;
		cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		cal.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}
}
