/*
 * Robolectric tests for the person's side of the app, run against the local StandInServer that
 * StandIn starts before each test: the applications list and its tabs, withdrawing and confirming
 * hires, rating a company and reading ratings, favourites with paging, and the wallet and payment
 * screens. Each test seeds the server's JSON tables directly, opens screens with StandIn.open,
 * drives taps on views, and then checks both what the screens show and the rows the server holds
 * afterwards. setUp logs user 2 in before any screen opens, because StandIn.start clears
 * Constant.ACCESS_TOKEN. tearDown resets PayStandIn so a paid state never carries into the next
 * test.
 */
package com.lorsara.runningseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.company.CompanyEvaluateMangerFragmentActivity;
import com.lorsara.runningseven.companyactivity.ReleaseJobContentActivity;
import com.lorsara.runningseven.pay.PayStandIn;
import com.lorsara.runningseven.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PersonApplicationsTest extends StandIn {

	@Before
	public void setUp() throws Exception {
		// User 2 is the person every test acts as; the second argument is stored as the user's
		// type and the third as the name.
		user("2", "1", "小李");
		StandIn.loginAs(server, "2");
	}

	@After
	public void tearDown() {
		PayStandIn.setPaid(false);
	}

	/** An application of person 2 to a job of company 1, as the job page and the company screens leave it. */
	private String apply(String job, String state) {
		// The row goes straight into the applies table. user_eva and bus_eva start at "0", and
		// ratingTheCompanyOfAFinishedJob expects user_eva to read "1" once the person has rated.
		JSONObject a = new JSONObject();
		a.put("id", server.newId());
		a.put("job_id", job);
		a.put("uid", "2");
		a.put("bid", "1");
		a.put("state", state);
		a.put("add_time", StandInServer.now());
		a.put("user_eva", "0");
		a.put("bus_eva", "0");
		server.table("applies").add(a);
		return a.getString("id");
	}

	/**
	 * Counts data rows only: StandIn.rows subtracts the list's header and footer views from the
	 * adapter count, so a list with nothing loaded gives 0 even though its footer is there.
	 */
	private static int rows(Activity a, int id) {
		return rows((ListView) a.findViewById(id));
	}

	/**
	 * Opens a fresh applications screen and waits until the list has an adapter and one laid-out
	 * child per adapter entry, header and footer included, so row() can reach every row by child
	 * index right afterwards.
	 */
	private PersonMyApplicationActivity applications() throws Exception {
		final PersonMyApplicationActivity a = open(PersonMyApplicationActivity.class);
		final ListView l = (ListView) a.findViewById(R.id.listview_myapplication);
		StandIn.waitFor(() -> l.getAdapter() != null && l.getChildCount() == l.getAdapter().getCount());
		return a;
	}

	/**
	 * i is a child index, not an adapter position; the two agree here only because applications()
	 * waited for every entry to be laid out and the list has not been scrolled.
	 */
	private static View row(Activity a, int i, int id) {
		return ((ListView) a.findViewById(R.id.listview_myapplication)).getChildAt(i).findViewById(id);
	}

	@Test
	public void applicationsShowByTabAndOpenTheJob() throws Exception {
		// With no applications yet the screen only shows a toast, so that is checked before any
		// rows are added; the later applications() call opens a second screen that loads them.
		open(PersonMyApplicationActivity.class);
		StandIn.waitForToast("你还没有申请");
		// States 10 and 20 show on the opening tab and state 50 only after switching to the
		// chenggong tab, as the row counts below assert.
		apply("1", "10");
		apply("2", "20");
		apply("3", "50");
		PersonMyApplicationActivity a = applications();
		ListView list = (ListView) a.findViewById(R.id.listview_myapplication);
		assertEquals(2, rows(a, R.id.listview_myapplication));
		assertTrue(StandIn.shows(list, "企业已录用请确认"));
		assertTrue(StandIn.shows(list, "等待企业录用"));
		a.findViewById(R.id.chenggong).performClick();
		StandIn.waitFor(() -> StandIn.shows(list, "完成"));
		assertEquals(1, rows(a, R.id.listview_myapplication));
		assertTrue(StandIn.shows(list, "初中数学家教"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// waitForStarted idles until the screen has started something and consumes that intent, so
		// a later call waits for the next start.
		Intent job = StandIn.waitForStarted(a);
		assertEquals(ReleaseJobContentActivity.class.getName(), job.getComponent().getClassName());
		assertEquals("3", job.getStringExtra("id"));
		assertEquals("33%", job.getStringExtra("haoping_lv"));
	}

	@Test
	public void backLeavesTheApplicationsEvenWhenTheCountsFail() throws Exception {
		PersonMyApplicationActivity a = open(PersonMyApplicationActivity.class);
		// Clearing the tokens leaves the server without the token setUp gave user 2, so requests
		// sent around the back key fail; the screen must still finish, which waitFor checks for up
		// to ten seconds.
		server.tokens.clear();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StandIn.waitFor(a::isFinishing);
	}

	@Test
	public void confirmingAHireMovesItToSuccess() throws Exception {
		// A state 20 row carries a confirm button in the lg_evaluate_person slot; after the tap
		// the row is stored as 30 and the screen has switched itself to the chenggong tab.
		String id = apply("2", "20");
		PersonMyApplicationActivity a = applications();
		RadioButton confirm = (RadioButton) row(a, 0, R.id.lg_evaluate_person);
		assertEquals("确认", confirm.getText().toString());
		confirm.performClick();
		StandIn.waitFor(() -> StandIn.shows(a.findViewById(R.id.listview_myapplication), "申请成功"));
		assertEquals("30", server.find("applies", "id", id).getString("state"));
		assertTrue(((RadioButton) a.findViewById(R.id.chenggong)).isChecked());
	}

	@Test
	public void withdrawingRemovesTheApplication() throws Exception {
		// There are two applications so the delete can be checked against the one that must
		// remain. Child 1 is the state 10 row here, as shown by the kept id and by the text that
		// is gone on reopening.
		apply("1", "10");
		String kept = apply("2", "20");
		PersonMyApplicationActivity a = applications();
		row(a, 1, R.id.image_delete).performClick();
		// The delete icon only asks first; the removal goes through from the alert's positive
		// button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> server.rows("applies").size() == 1);
		assertEquals(kept, server.rows("applies").get(0).getString("id"));
		// A new screen is opened rather than reusing a, so the check reads the list as reloaded
		// from the server.
		PersonMyApplicationActivity again = applications();
		assertEquals(1, rows(again, R.id.listview_myapplication));
		assertFalse(StandIn.shows(again.findViewById(R.id.listview_myapplication), "等待企业录用"));
	}

	@Test
	public void ratingTheCompanyOfAFinishedJob() throws Exception {
		// A state 50 application shows the rate button once the chenggong tab is chosen.
		String id = apply("1", "50");
		PersonMyApplicationActivity a = applications();
		a.findViewById(R.id.chenggong).performClick();
		StandIn.waitFor(() -> StandIn.shows(a.findViewById(R.id.listview_myapplication), "我要评价"));
		row(a, 0, R.id.lg_evaluate_person).performClick();
		// The started intent carries the company's uid, 1 (the bid set by apply). The rating
		// screen is built from that same intent so it gets those extras.
		Intent i = StandIn.waitForStarted(a);
		assertEquals("1", i.getStringExtra("uid"));
		PersonEvaluateActivitynew e = Robolectric.buildActivity(PersonEvaluateActivitynew.class, i).setup().get();
		StandIn.waitFor(() -> text(e, R.id.lg_evaluate_tv_busname).equals("周末餐厅服务员"));
		// Submitting with no rating chosen only toasts; a rating choice and a short text are then
		// set before the real submit.
		e.findViewById(R.id.lg_evaluate_btn_ok).performClick();
		assertTrue(ShadowToast.showedToast("请选择一个评价"));
		((RadioButton) e.findViewById(R.id.lg_evaluate_rb_ll)).setChecked(true);
		((EditText) e.findViewById(R.id.lg_evalutate_et_content)).setText("还行");
		e.findViewById(R.id.lg_evaluate_btn_ok).performClick();
		// A successful submit opens the confirmation screen with tag 1, which shows the chosen
		// rating's label and the typed text; its confirm button goes on to the ratings list.
		Intent shown = StandIn.waitForStarted(e);
		assertEquals("1", shown.getStringExtra("tag"));
		CompanyEvaluateMangerFragmentActivity m = Robolectric.buildActivity(CompanyEvaluateMangerFragmentActivity.class, shown)
				.setup().get();
		assertEquals("中评", text(m, R.id.lg_my_tv_evalute));
		assertEquals("还行", text(m, R.id.lg_my_et_content));
		m.findViewById(R.id.eva_btn_queding).performClick();
		assertEquals(PersonEvaluationActivity.class.getName(), StandIn.waitForStarted(m).getComponent().getClassName());
		// The option picked above is stored as rating 2. user_eva turning to 1 goes with the rate
		// button being hidden on the reopened list below.
		JSONObject c = server.rows("comments").get(0);
		assertEquals("1", c.getString("user_type"));
		assertEquals("2", c.getString("rating"));
		assertEquals("1", server.find("applies", "id", id).getString("user_eva"));
		assertEquals("2", server.find("users", "uid", "1").getString("rat_two"));
		PersonMyApplicationActivity again = applications();
		again.findViewById(R.id.chenggong).performClick();
		StandIn.waitFor(() -> StandIn.shows(again.findViewById(R.id.listview_myapplication), "完成"));
		// INVISIBLE rather than GONE: the button keeps its space in the row.
		assertEquals(View.INVISIBLE, row(again, 0, R.id.lg_evaluate_person).getVisibility());
	}

	@Test
	public void ratingTwiceOrUnhiredIsRefused() throws Exception {
		// aj_id, uid and name are passed directly instead of coming from the list, so the screen
		// is reached without the tab flow.
		apply("1", "50");
		PersonEvaluateActivitynew e = open(PersonEvaluateActivitynew.class, "aj_id", "1", "uid", "1", "name", "王经理");
		StandIn.waitFor(() -> text(e, R.id.lg_evaluate_tv_busname).length() > 0);
		((RadioButton) e.findViewById(R.id.lg_evaluate_rb_good)).setChecked(true);
		e.findViewById(R.id.lg_evaluate_btn_ok).performClick();
		// The first submit goes through and starts the next screen; a second submit on the same
		// screen must be refused with a toast.
		StandIn.waitForStarted(e);
		e.findViewById(R.id.lg_evaluate_btn_ok).performClick();
		StandIn.waitForToast("评价有误！");
		// A second screen for aj_id 2, with another rating choice, is refused as well.
		PersonEvaluateActivitynew other = open(PersonEvaluateActivitynew.class, "aj_id", "2", "uid", "1", "name", "王经理");
		StandIn.waitFor(() -> text(other, R.id.lg_evaluate_tv_busname).length() > 0);
		((RadioButton) other.findViewById(R.id.lg_evaluate_rb_sy)).setChecked(true);
		// Clears the toasts shown so far, since showedToast would otherwise still match the
		// refusal from the first screen.
		ShadowToast.reset();
		other.findViewById(R.id.lg_evaluate_btn_ok).performClick();
		StandIn.waitForToast("评价有误！");
		// Only the first submit left a comment row.
		assertEquals(1, server.rows("comments").size());
	}

	@Test
	public void ratingAJobTheCompanyHasSinceRemoved() throws Exception {
		// The job row is deleted after applying, so there is no job name to wait for. Submitting
		// must still reach the confirmation screen.
		apply("1", "50");
		server.table("jobs").remove(server.find("jobs", "id", "1"));
		PersonEvaluateActivitynew e = open(PersonEvaluateActivitynew.class, "aj_id", "1", "uid", "1", "name", "王经理");
		((RadioButton) e.findViewById(R.id.lg_evaluate_rb_good)).setChecked(true);
		e.findViewById(R.id.lg_evaluate_btn_ok).performClick();
		assertEquals(CompanyEvaluateMangerFragmentActivity.class.getName(), StandIn.waitForStarted(e).getComponent().getClassName());
	}

	/**
	 * Adds a comments row about job 1 with rating 1; from is the writer's uid, to is the rated
	 * uid, and type goes into user_type.
	 */
	private void comment(String from, String to, String type, String content) {
		JSONObject c = new JSONObject();
		c.put("id", server.newId());
		c.put("uid", from);
		c.put("toid", to);
		c.put("job_id", "1");
		c.put("user_type", type);
		c.put("rating", "1");
		c.put("content", content);
		server.table("comments").add(c);
	}

	@Test
	public void myRatingsInTwoTabsWithPaging() throws Exception {
		// Eleven comments from person 2 to company 1 fill one page of ten plus one row on the next
		// page; the single comment the other way is for the second tab.
		for (int i = 0; i < 11; i++) {
			comment("2", "1", "1", "评价" + i);
		}
		comment("1", "2", "2", "很准时");
		PersonEvaluationActivity a = open(PersonEvaluationActivity.class);
		StandIn.waitFor(() -> rows(a, R.id.listview_ecaluation) == 10);
		// Tapping the footer text loads the next page; with nothing left, the next tap only
		// toasts.
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		StandIn.waitFor(() -> rows(a, R.id.listview_ecaluation) == 11);
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		StandIn.waitForToast("抱歉，没有更多数据");
		// btn_companylogin1 switches the list to the comment written by user 1 about user 2; the
		// list is reloaded rather than appended, so it shows one row.
		a.findViewById(R.id.btn_companylogin1).performClick();
		StandIn.waitFor(() -> rows(a, R.id.listview_ecaluation) == 1);
		StandIn.waitFor(() -> StandIn.shows(a.findViewById(R.id.listview_ecaluation), "很准时"));
		assertTrue(StandIn.shows(a.findViewById(R.id.listview_ecaluation), "七步餐饮有限公司"));
		assertTrue(StandIn.shows(a.findViewById(R.id.listview_ecaluation), "好评"));
	}

	@Test
	public void ratingsShowAvatarsEvenWhenTheyFailToLoad() throws Exception {
		comment("2", "1", "1", "好");
		// This breaks the HTTP proxy for this test only; the next test's startServer sets
		// http.proxyPort back to its own server.
		System.setProperty("http.proxyPort", "1"); // every avatar download fails
		PersonEvaluationActivity a = open(PersonEvaluationActivity.class);
		// Passes once the row exists and its avatar view holds a BitmapDrawable background despite
		// the failed download.
		StandIn.waitFor(() -> rows(a, R.id.listview_ecaluation) == 1
				&& a.findViewById(R.id.imageView1).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void favouritesPageOpenAndCancel() throws Exception {
		// Each pass adds job "10"+i and a favourite of it for user 2, so the ids run from 100 to
		// 109 and then 1010.
		for (int i = 0; i < 11; i++) {
			copyOfJob1(i);
			JSONObject c = new JSONObject();
			c.put("id", server.newId());
			c.put("uid", "2");
			c.put("jid", "10" + i);
			server.table("collects").add(c);
		}
		PersonMyCollectionActivity a = open(PersonMyCollectionActivity.class);
		StandIn.waitFor(() -> rows(a, R.id.listview_mycollection) == 10);
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		StandIn.waitFor(() -> rows(a, R.id.listview_mycollection) == 11);
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		StandIn.waitForToast("抱歉，没有更多数据");
		// onRefresh reloads from the first page and drops the second page's row; the footer then
		// loads that row again.
		a.onRefresh();
		StandIn.waitFor(() -> rows(a, R.id.listview_mycollection) == 10);
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		StandIn.waitFor(() -> rows(a, R.id.listview_mycollection) == 11);
		ListView list = (ListView) a.findViewById(R.id.listview_mycollection);
		// The row at position 2 is the favourite of job 109. Its page shows the collected icon,
		// and tapping the collect control removes that favourite from the server.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent job = StandIn.waitForStarted(a);
		assertEquals("109", job.getStringExtra("id"));
		ReleaseJobContentActivity p = Robolectric.buildActivity(ReleaseJobContentActivity.class, job).setup().get();
		// getCreatedFromResId tells which drawable resource the background came from, so the wait
		// ends when the page shows jianzhi_collect1.
		StandIn.waitFor(() -> shadowOf(p.findViewById(R.id.lg_tv_release_job_shoucang).getBackground())
				.getCreatedFromResId() == R.drawable.jianzhi_collect1);
		p.findViewById(R.id.release_job_shoucang).performClick();
		StandIn.waitFor(() -> server.find("collects", "jid", "109") == null);
		PersonMyCollectionActivity b = open(PersonMyCollectionActivity.class);
		StandIn.waitFor(() -> rows(b, R.id.listview_mycollection) == 10);
		// With 109 gone, position 2 now holds job 108, the next one in the list's order.
		assertEquals("108", ((RecentJob) ((ListView) b.findViewById(R.id.listview_mycollection)).getItemAtPosition(2)).getId());
	}

	@Test
	public void walletShowsNoVipThenPriceAndTotal() throws Exception {
		// The wallet screen reads vip_price from the server: 3 months at 12 gives the total 36.0,
		// which is shown and passed to PayActivity.
		server.data.put("vip_price", "12");
		PersonMyWalletActivity w = open(PersonMyWalletActivity.class);
		((EditText) w.findViewById(R.id.com_qianbao_yue)).setText("99999999999");
		((EditText) w.findViewById(R.id.com_qianbao_yue)).setText("3");
		StandIn.waitFor(() -> text(w, R.id.com_qianbao_yuan).equals("36.0"));
		// User 2 has no end_vip, so the service line shows the not-yet-recharged text.
		assertEquals("尚未充值", text(w, R.id.com_qianbao_fuwu));
		w.findViewById(R.id.com_qianbao_queding).performClick();
		Intent pay = StandIn.waitForStarted(w);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("36.0", pay.getStringExtra("total_price"));
		assertEquals("3", pay.getStringExtra("month"));
	}

	@Test
	public void payingOnlyCountsWhenThePaymentWentThrough() throws Exception {
		// Paying needs both a chosen payment method and PayStandIn reporting the payment done.
		// Without either one the screen ends in its own toast, and user 2 gets no end_vip.
		PayActivity p = open(PayActivity.class, "total_price", "10.0", "month", "1");
		p.findViewById(R.id.pay_btn_queding).performClick();
		assertTrue(ShadowToast.showedToast("请选择支付方式"));
		((RadioButton) p.findViewById(R.id.pay_check_weixin)).setChecked(true);
		p.findViewById(R.id.pay_btn_queding).performClick();
		assertTrue(ShadowToast.showedToast("支付未完成"));
		assertNull(server.find("users", "uid", "2").getString("end_vip"));
		// Once payment counts, the screen toasts success and finishes. The wallet then shows 30
		// days for the one month, and the job page accepts the sign-up.
		PayStandIn.setPaid(true);
		p.findViewById(R.id.pay_btn_queding).performClick();
		StandIn.waitForToast("支付成功");
		assertTrue(p.isFinishing());
		PersonMyWalletActivity w = open(PersonMyWalletActivity.class);
		StandIn.waitFor(() -> text(w, R.id.com_qianbao_tian).equals("30"));
		assertTrue(text(w, R.id.com_qianbao_fuwu).contains("至"));
		ReleaseJobContentActivity job = open(ReleaseJobContentActivity.class, "id", "1", "haoping_lv", "75%");
		StandIn.waitFor(() -> text(job, R.id.text_jobtype).length() > 0);
		job.findViewById(R.id.release_job_baoming).performClick();
		StandIn.waitForToast("报名成功");
	}
}
