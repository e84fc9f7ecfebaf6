/*
 * Drives the job list screens, the job detail page, the login dialog and the company profile
 * against tables held by StandIn's server. Tests change that data through table/find, or replace a
 * single endpoint with server.on. person() seeds and logs in user 2, and addJob clones job 1 under
 * a fresh id with a chosen title, area and age. titles() reads the visible job titles, skipping
 * the list's header and footer rows. more() taps the footer to load the next page, tapRow() clicks
 * a row, star() reads the favourite icon, and jobPage() opens a detail page and waits for it to
 * fill. Many assertions depend on the seeded data: three jobs, with the oldest one last.
 */
package com.lorsara.runningseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.lorsara.runningseven.adapter.WheelView;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.companyactivity.CompanyMyCollectActivity;
import com.lorsara.runningseven.companyactivity.CompanyPersonSetActivity;
import com.lorsara.runningseven.companyactivity.ReleaseJobContentActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JobsTest extends StandIn {

	private void person(boolean vip) {
		user("2", "1", "小李");
		if (vip) {
			// end_vip is in seconds: the current time divided by 1000, plus 86400, which makes
			// membership run one more day.
			server.find("users", "uid", "2").put("end_vip", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
		}
		StandIn.loginAs(server, "2");
	}

	private void addJob(String title, String area, long ago) {
		// Cloning job 1 keeps all its other fields, such as type and company. Only id, title, area
		// and age change.
		JSONObject j = (JSONObject) server.find("jobs", "id", "1").clone();
		j.put("id", server.newId());
		j.put("title", title);
		j.put("area_id", area);
		// add_time is in seconds; for example ago = 60 stamps the job one minute before now.
		j.put("add_time", String.valueOf(System.currentTimeMillis() / 1000 - ago));
		server.table("jobs").add(j);
	}

	private static List<String> titles(Activity a) {
		ListView l = (ListView) a.findViewById(R.id.jobList);
		List<String> t = new ArrayList<String>();
		// Starts at 1 and stops before the last index to skip the header and footer. A list
		// without an adapter yet yields an empty list.
		for (int i = 1; l.getAdapter() != null && i < l.getAdapter().getCount() - 1; i++) {
			t.add(((RecentJob) l.getAdapter().getItem(i)).getTitle());
		}
		return t;
	}

	private static void more(Activity a) {
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
	}

	private static void tapRow(Activity a, int row) {
		ListView l = (ListView) a.findViewById(R.id.jobList);
		// The position and the id both equal the row index. Row 1 is the first job because row 0
		// is the header.
		l.performItemClick(l.getChildAt(row), row, row);
	}

	private static int star(Activity a) {
		// getCreatedFromResId returns the drawable resource the star's background came from, so it
		// can be compared with the R.drawable ids.
		return shadowOf(a.findViewById(R.id.lg_tv_release_job_shoucang).getBackground()).getCreatedFromResId();
	}

	private static ReleaseJobContentActivity jobPage(String id) throws Exception {
		final ReleaseJobContentActivity p = open(ReleaseJobContentActivity.class, "id", id, "haoping_lv", "75%");
		// A non-empty job type field marks that the detail request has answered.
		StandIn.waitFor(() -> text(p, R.id.text_jobtype).length() > 0);
		return p;
	}

	@Test
	public void latestJobsNewestFirstPagedAndRefreshed() throws Exception {
		// Each job is i seconds older than the previous one, so job 0 is the newest and heads the
		// list.
		for (int i = 0; i < 10; i++) {
			addJob("新兼职" + i, "23301", 60 + i);
		}
		RecentJobActivity a = open(RecentJobActivity.class);
		// The 10 added jobs plus the 3 seeded ones make 13, of which only the first 10 are shown.
		StandIn.waitFor(() -> titles(a).size() == 10);
		assertEquals("新兼职0", titles(a).get(0));
		assertTrue(StandIn.shows(a.findViewById(R.id.jobList), "1小时前"));
		addJob("刚发布", "23301", 0);
		View l = a.findViewById(R.id.jobList);
		// A down, move, up sequence from y 10 to y 500 is a pull-down on the list, which triggers
		// a refresh.
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500, 0));
		StandIn.waitFor(() -> titles(a).get(0).equals("刚发布"));
		more(a);
		// The second page brings the total to 14, which is 11 added jobs plus 3 seeded. The oldest
		// seeded job comes last.
		StandIn.waitFor(() -> titles(a).size() == 14);
		assertEquals("周末餐厅服务员", titles(a).get(13));
		// The footer is tapped again on each poll until the end-of-list toast has been shown.
		StandIn.waitFor(() -> {
			more(a);
			return ShadowToast.showedToast("抱歉，没有更多兼职");
		});
	}

	@Test
	public void jobTypeFilterShowsThatTypeAndOpensTheTappedJob() throws Exception {
		person(false);
		RecentJobActivity a = open(RecentJobActivity.class);
		StandIn.waitFor(() -> titles(a).size() == 3);
		pickType(a, 0);
		StandIn.waitFor(() -> titles(a).equals(Arrays.asList("商场促销员")));
		assertEquals("促销", text(a, R.id.selectType));
		tapRow(a, 1);
		assertEquals("2", StandIn.waitForStarted(a).getStringExtra("id"));
	}

	private static void pickType(Activity a, int type) throws Exception {
		// The selectType click throws a NullPointerException until the job types have loaded, so
		// it is retried inside waitFor until it goes through.
		StandIn.waitFor(() -> {
			try {
				a.findViewById(R.id.selectType).performClick();
				return true;
			} catch (NullPointerException typesNotLoaded) {
				return false;
			}
		});
		// The type choices are in a ListView inside the latest popup window. The position passed
		// is the index of the type in that list.
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		types.performItemClick(null, type, type);
	}

	@Test
	public void aTypeWithoutJobsHidesTheListUntilARefreshBringsOne() throws Exception {
		// The new type 4 has no jobs and becomes the fourth popup entry, hence pickType(a, 3).
		JSONObject t = new JSONObject();
		t.put("id", "4");
		t.put("off_name", "快递");
		server.table("jobtypes").add(t);
		RecentJobActivity a = open(RecentJobActivity.class);
		StandIn.waitFor(() -> titles(a).size() == 3);
		pickType(a, 3);
		StandIn.waitForToast("抱歉，本分类还没有兼职");
		addJob("快递员", "23301", 0);
		// Tagging the new job with type 4 lets a refresh under the selected filter return it.
		server.find("jobs", "title", "快递员").put("type", "4");
		a.onRefresh();
		StandIn.waitFor(() -> titles(a).equals(Arrays.asList("快递员")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.jobList).getVisibility());
	}

	private static Dialog chooseArea(Activity a, String province, String city, String district) {
		a.findViewById(R.id.selectArea).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The wheel positions are found by name in the AddressData arrays, so each name must exist
		// there, otherwise indexOf gives -1. The dialog is returned unconfirmed so the caller can
		// press either btn_pos or btn_neg.
		int p = Arrays.asList(AddressData.PROVINCES).indexOf(province);
		int c = Arrays.asList(AddressData.CITIES[p]).indexOf(city);
		((WheelView) d.findViewById(R.id.wheelcity_country)).setCurrentItem(p);
		((WheelView) d.findViewById(R.id.wheelcity_city)).setCurrentItem(c);
		((WheelView) d.findViewById(R.id.wheelcity_ccity)).setCurrentItem(
				Arrays.asList(AddressData.COUNTIES[p][c]).indexOf(district));
		return d;
	}

	@Test
	public void areaFilterShowsTheDistrictsJobsPaged() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Area 23301 is the district chosen below, and 23302 is a different one, so the filter
			// must drop that single job.
			addJob("天河" + i, "23301", 60 + i);
		}
		addJob("越秀新", "23302", 30);
		RecentJobActivity a = open(RecentJobActivity.class);
		StandIn.waitFor(() -> titles(a).contains("越秀新"));
		chooseArea(a, "广东省", "广州市", "天河区").findViewById(R.id.btn_pos).performClick();
		StandIn.waitFor(() -> titles(a).size() == 10 && !titles(a).contains("越秀新"));
		assertEquals("天河区", text(a, R.id.selectArea));
		more(a);
		// The second page adds the one seeded job in the same district, making 11.
		StandIn.waitFor(() -> titles(a).size() == 11);
		assertEquals("周末餐厅服务员", titles(a).get(10));
	}

	@Test
	public void cancelledAreaDialogKeepsTheList() throws Exception {
		person(false);
		for (int i = 0; i < 10; i++) {
			addJob("新兼职" + i, "23301", 60 + i);
		}
		RecentJobActivity a = open(RecentJobActivity.class);
		StandIn.waitFor(() -> titles(a).size() == 10);
		// Cancelling leaves the list unfiltered, so one more page reaches all 13 jobs (10 added
		// plus 3 seeded).
		chooseArea(a, "北京市", "北京市", "海淀区").findViewById(R.id.btn_neg).performClick();
		more(a);
		StandIn.waitFor(() -> titles(a).size() == 13);
		tapRow(a, 1);
		assertEquals(server.find("jobs", "title", "新兼职0").getString("id"), StandIn.waitForStarted(a).getStringExtra("id"));
	}

	@Test
	@Config(shadows = StandIn.Geo.class)
	public void jobsNearMeFromTheLocation() throws Exception {
		// The located address sets the city shown in locCity. The first list covers that city, and
		// selectJob narrows it to the located district.
		locate("广东省广州市天河区体育西路1号").setLocality("广州市");
		RecentJobActivityGPS a = open(RecentJobActivityGPS.class);
		StandIn.waitFor(() -> titles(a).equals(Arrays.asList("商场促销员", "周末餐厅服务员")));
		assertEquals("广州市", text(a, R.id.locCity));
		a.findViewById(R.id.selectJob).performClick();
		StandIn.waitFor(() -> titles(a).equals(Arrays.asList("周末餐厅服务员")));
		assertEquals("天河区", text(a, R.id.selectArea));
	}

	@Test
	@Config(shadows = StandIn.Geo.class)
	public void jobsNearMeInAMunicipalityUseItsFixedIdOnly() throws Exception {
		locate("北京市海淀区中关村大街1号").setLocality("北京市");
		// Counts every call to the area lookup. For a municipality the list must load without any
		// lookup, and the pause gives a late call time to land before the count is checked.
		AtomicInteger lookups = new AtomicInteger();
		server.on("/Api/Open/Area/areainfo", r -> {
			lookups.incrementAndGet();
			return StandInServer.ok(server.find("areas", "id", "33"));
		});
		RecentJobActivityGPS a = open(RecentJobActivityGPS.class);
		StandIn.waitFor(() -> titles(a).equals(Arrays.asList("初中数学家教")));
		Thread.sleep(300);
		assertEquals(0, lookups.get());
	}

	@Test
	public void withoutLocationThePlainList() throws Exception {
		// With no location set the list is unfiltered, and selectJob leaves it unchanged.
		RecentJobActivityGPS a = open(RecentJobActivityGPS.class);
		StandIn.waitFor(() -> titles(a).size() == 3);
		a.findViewById(R.id.selectJob).performClick();
		assertEquals(3, titles(a).size());
	}

	@Test
	public void loginDialogsAnsweredWithoutATokenSaySo() throws Exception {
		// Every token request fails, so each login dialog must report a wrong name or password.
		// The second dialog, opened from the favourites screen, brings the toast count to 2.
		server.on("/Api/Access/Token", r -> StandInServer.error("用户名或密码错误"));
		RecentJobActivity a = open(RecentJobActivity.class);
		StandIn.waitFor(() -> titles(a).size() == 3);
		tapRow(a, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.lg_dialog_btn_login).performClick();
		StandIn.waitForToast("用户名密码有误");
		CompanyMyCollectActivity collect = open(CompanyMyCollectActivity.class);
		((ListView) collect.findViewById(R.id.my_collect_list)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.lg_dialog_btn_login).performClick();
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
	}

	@Test
	public void personLoginDialogRefusesACompanyAccount() throws Exception {
		RecentJobActivity a = open(RecentJobActivity.class);
		StandIn.waitFor(() -> titles(a).size() == 3);
		tapRow(a, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.lg_dialog_edit_login_name)).setText("13800000001");
		((EditText) d.findViewById(R.id.lg_dialog_edit_login_pwd)).setText("123456");
		d.findViewById(R.id.lg_dialog_btn_login).performClick();
		StandIn.waitForToast("您登陆的用户类型不对");
		assertNull(Constant.ACCESS_TOKEN);
	}

	@Test
	public void guestTapGetsTheLoginDialogThenTheJob() throws Exception {
		person(false);
		// person() logged user 2 in; clearing the token makes the row tap treat the user as a
		// guest and show the login dialog.
		Constant.ACCESS_TOKEN = null;
		RecentJobActivity a = open(RecentJobActivity.class);
		StandIn.waitFor(() -> titles(a).size() == 3);
		tapRow(a, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		// The register button opens registration while the dialog stays up, so the same dialog is
		// reused for the login attempts below.
		d.findViewById(R.id.lg_dialog_btn_regist).performClick();
		assertEquals(PersonRegisterActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((EditText) d.findViewById(R.id.lg_dialog_edit_login_name)).setText("13900000002");
		((EditText) d.findViewById(R.id.lg_dialog_edit_login_pwd)).setText("654321");
		d.findViewById(R.id.lg_dialog_btn_login).performClick();
		StandIn.waitForToast("用户名密码有误");
		// A wrong password keeps the dialog open and leaves no token.
		assertTrue(d.isShowing());
		assertNull(Constant.ACCESS_TOKEN);
		((EditText) d.findViewById(R.id.lg_dialog_edit_login_pwd)).setText("123456");
		d.findViewById(R.id.lg_dialog_btn_login).performClick();
		// A successful login restarts RecentJobActivity. The second activity is built from that
		// intent, and a row tap then opens the job directly.
		Intent back = StandIn.waitForStarted(a);
		assertEquals(RecentJobActivity.class.getName(), back.getComponent().getClassName());
		assertNotNull(Constant.ACCESS_TOKEN);
		RecentJobActivity b = Robolectric.buildActivity(RecentJobActivity.class, back).setup().get();
		StandIn.waitFor(() -> titles(b).size() == 3);
		tapRow(b, 1);
		Intent job = StandIn.waitForStarted(b);
		assertEquals(ReleaseJobContentActivity.class.getName(), job.getComponent().getClassName());
		assertEquals("3", job.getStringExtra("id"));
	}

	@Test
	public void jobPageShowsTheJobAndCountsOneViewPerLogin() throws Exception {
		person(false);
		ReleaseJobContentActivity p = jobPage("1");
		assertEquals("服务员", text(p, R.id.text_jobtype));
		assertEquals("周末餐厅服务员", text(p, R.id.text_jobname));
		assertEquals("薪资水平\t:\t15元/小时", text(p, R.id.text_salary));
		assertEquals("广州市天河区体育西路1号", text(p, R.id.text_jobadress));
		assertEquals("联系人\t:\t王经理", text(p, R.id.text_contact_person));
		assertEquals("75%", text(p, R.id.text_jobhaoping));
		p.finish();
		// Finishing the page records a view and raises hits from 12 to 13. A second visit in the
		// same login does not count, and the pause lets any late request arrive before the check.
		StandIn.waitFor(() -> server.find("jobs", "id", "1").getString("hits").equals("13"));
		jobPage("1").finish();
		Thread.sleep(300);
		assertEquals("13", server.find("jobs", "id", "1").getString("hits"));
	}

	@Test
	public void jobPageSpinnerEndsWhenTheJobIsGoneAndEachPageHasItsOwn() throws Exception {
		person(false);
		// Job 99 does not exist; the loading dialog must still close once the empty answer comes
		// back.
		open(ReleaseJobContentActivity.class, "id", "99", "haoping_lv", "");
		Dialog gone = ShadowDialog.getLatestDialog();
		StandIn.waitFor(() -> !gone.isShowing());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReleaseJobContentActivity.class).putExtra("id", "1");
		synchronized (server) { // the stand-in answers nothing until the first page was left and the next one opened
			Robolectric.buildActivity(ReleaseJobContentActivity.class, i).setup().pause().stop().destroy();
			Dialog left = ShadowDialog.getLatestDialog();
			Robolectric.buildActivity(ReleaseJobContentActivity.class, i).setup();
			// Each page must create its own dialog rather than reusing the one from a destroyed
			// page.
			assertNotSame(left, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void vipAppliesOnce() throws Exception {
		// A member applies once, creating a row for user 2 with state 10. A second tap is refused
		// without adding another row.
		person(true);
		ReleaseJobContentActivity p = jobPage("1");
		p.findViewById(R.id.release_job_baoming).performClick();
		StandIn.waitForToast("报名成功");
		JSONObject apply = server.find("applies", "job_id", "1");
		assertEquals("2", apply.getString("uid"));
		assertEquals("10", apply.getString("state"));
		p.findViewById(R.id.release_job_baoming).performClick();
		StandIn.waitForToast("已申请过，请勿重复申请");
		assertEquals(1, server.rows("applies").size());
	}

	@Test
	public void aRefusedApplyIsNotReportedAsDone() throws Exception {
		person(true);
		// A reply with code 300 is a refusal, so the client must show the failure toast and never
		// the success one.
		server.on("/Api/User/Job/apply", r -> StandInServer.error("报名已截止").fluentPut("code", 300));
		ReleaseJobContentActivity p = jobPage("1");
		p.findViewById(R.id.release_job_baoming).performClick();
		StandIn.waitForToast("报名失败");
		assertFalse(ShadowToast.showedToast("报名成功"));
	}

	@Test
	public void nonVipMayNotApplyOrCall() throws Exception {
		person(false);
		ReleaseJobContentActivity p = jobPage("1");
		p.findViewById(R.id.release_job_baoming).performClick();
		assertTrue(ShadowToast.showedToast("请前往钱包界面充值会员"));
		// Resetting the toasts makes the next assertion prove that the phone tap shows its own
		// recharge toast.
		ShadowToast.reset();
		p.findViewById(R.id.release_phone).performClick();
		assertTrue(ShadowToast.showedToast("请前往钱包界面充值会员"));
		// For non-members the company profile button stays hidden.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.lg_btn_company_contents).getVisibility());
		assertTrue(server.rows("applies").isEmpty());
	}

	@Test
	public void favouriteStarFollowsTheServer() throws Exception {
		person(false);
		JSONObject c = new JSONObject();
		c.put("id", "c1");
		c.put("uid", "2");
		c.put("jid", "1");
		// Favourite c1 links user 2 to job 1, so the star starts filled.
		server.table("collects").add(c);
		ReleaseJobContentActivity p = jobPage("1");
		StandIn.waitFor(() -> star(p) == R.drawable.jianzhi_collect1);
		p.findViewById(R.id.release_job_shoucang).performClick();
		StandIn.waitFor(() -> server.rows("collects").isEmpty());
		assertEquals(R.drawable.jianzhi_collect, star(p));
		p.findViewById(R.id.release_job_shoucang).performClick();
		StandIn.waitFor(() -> server.find("collects", "jid", "1") != null);
		assertEquals(R.drawable.jianzhi_collect1, star(p));
		// Starring again creates a new favourite row with a new id instead of bringing back c1.
		assertFalse(server.find("collects", "jid", "1").getString("id").equals("c1"));
	}

	@Test
	public void companyPageShowsProfileAndRatingsFromPersons() throws Exception {
		person(true);
		JSONObject c = new JSONObject();
		c.put("id", "9");
		c.put("uid", "2");
		c.put("toid", "1");
		c.put("job_id", "1");
		c.put("user_type", "1");
		c.put("rating", "1");
		c.put("content", "老板很好");
		// A rating from user 2 to company 1 on job 1 must appear both in the rating count and on
		// the ratings tab, as the job title followed by the reviewer and the text.
		server.table("comments").add(c);
		ReleaseJobContentActivity p = jobPage("1");
		p.findViewById(R.id.lg_btn_company_contents).performClick();
		Intent i = StandIn.waitForStarted(p);
		assertEquals("1", i.getStringExtra("jobuid"));
		CompanyPersonSetActivity s = Robolectric.buildActivity(CompanyPersonSetActivity.class, i).setup().get();
		StandIn.waitFor(() -> text(s, R.id.lg_company_memberinfo_realname).equals("七步餐饮有限公司"));
		assertEquals("餐饮", text(s, R.id.lg_company_memberinfo_industry));
		assertEquals("3", text(s, R.id.lg_rat_one));
		s.findViewById(R.id.company_info_eva).performClick();
		StandIn.waitFor(() -> StandIn.shows(s.findViewById(R.id.company_info_fragment), "好评  周末餐厅服务员\n小李：老板很好"));
	}

	@Test
	public void companyPageWithoutRatingsOrJobsShowsEmptyTabs() throws Exception {
		// A company record with only a name has no ratings or past jobs, so both tabs must show an
		// empty list. Child 1 of the tab container holds that list.
		server.on("/Api/Open/User/businfo", r -> StandInServer.ok(new JSONObject().fluentPut("name", "新公司")));
		CompanyPersonSetActivity s = open(CompanyPersonSetActivity.class, "jobuid", "1");
		StandIn.waitFor(() -> text(s, R.id.lg_company_memberinfo_realname).equals("新公司"));
		s.findViewById(R.id.company_info_eva).performClick();
		s.findViewById(R.id.company_info_history_employ).performClick();
		assertEquals(0, ((ListView) ((ViewGroup) s.findViewById(R.id.company_info_fragment)).getChildAt(1)).getAdapter().getCount());
	}
}
