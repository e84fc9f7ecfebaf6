/*
 * Tests the company-account screens by driving real activities with the helpers inherited from
 * StandIn against the server field, whose tables each test seeds and then inspects. A test
 * typically seeds rows, opens an activity, clicks or types into its views, and waits for the
 * result. It then asserts on the started intent, a toast, view text or the server's tables. Some
 * tests read or reset static fields in Constant and in the company fragments and activities,
 * because the screens publish their state there. Failures are forced by pointing the server
 * property at a closed port or by stopping the server.
 */
package com.lorsara.runningseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.lorsara.runningseven.adapter.WheelView;
import com.lorsara.runningseven.bean.Resume;
import com.lorsara.runningseven.company.CompanyBrowseFragmentActivity;
import com.lorsara.runningseven.company.CompanyReleaseJobFragment;
import com.lorsara.runningseven.company.CompanyViewFragment;
import com.lorsara.runningseven.companyactivity.CompanyHomepageActivity;
import com.lorsara.runningseven.companyactivity.CompanyMyCollectActivity;
import com.lorsara.runningseven.companyactivity.CompanyMyWalletActivity;
import com.lorsara.runningseven.companyactivity.CompanySetActivity;
import com.lorsara.runningseven.companyactivity.LicenseCertificationActivity;
import com.lorsara.runningseven.companyactivity.NeedResumeManageActivity;
import com.lorsara.runningseven.companyactivity.ReleaseRequireContentActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.stub.StandInServer;
import com.lorsara.runningseven.view.WheelView_age;

@RunWith(RobolectricTestRunner.class)
public class CompanyAccountTest extends StandIn {

	/**
	 * Builds a person-type user (type "1") with a full profile. The mobile number is "1390000"
	 * plus the uid, e.g. uid "70" gives "139000070", which the phone test expects in its tel: URI.
	 * voc_id "2" is the occupation whose label the resume test checks.
	 */
	private JSONObject person(String uid, String name, String age, String city, String area) {
		JSONObject u = user(uid, "1", name);
		String[] kv = { "age", age, "sex", "男", "c_name", city, "a_name", area, "p_name", "广东省", "mobile", "1390000" + uid,
				"height", "175", "email", "", "qq", "", "school", "", "evaluation", "", "free_time", "[1, 5]", "voc_id", "2",
				"is_auth", "1", "rat_noe", "3", "rat_two", "1", "rat_three", "0", "rat_four", "0" };
		for (int k = 0; k < kv.length; k += 2) {
			u.put(kv[k], kv[k + 1]);
		}
		return u;
	}

	/**
	 * Inserts a row into the named table under a fresh id from the server, taking kv as name/value
	 * pairs. An odd count of strings throws. The same object is returned, so tests can read its
	 * id.
	 */
	private JSONObject row(String table, String... kv) {
		JSONObject o = new JSONObject();
		o.put("id", server.newId());
		for (int k = 0; k < kv.length; k += 2) {
			o.put(kv[k], kv[k + 1]);
		}
		server.table(table).add(o);
		return o;
	}

	/**
	 * Class name of the next activity the given one starts, waited for rather than read at once.
	 */
	private static String started(Activity a) throws Exception {
		return StandIn.waitForStarted(a).getComponent().getClassName();
	}

	@Test
	public void registerCompanyWithSmsCodeOpensLogin() throws Exception {
		CompanyLoginActivity login = open(CompanyLoginActivity.class);
		tap(login.findViewById(R.id.btn_register));
		assertEquals(CompanyRegisterActivity.class.getName(), started(login));
		CompanyRegisterActivity reg = open(CompanyRegisterActivity.class);
		type(reg, R.id.edit_register_name, "13912345678");
		// The code is read back from the server's codes table, so the test does not depend on how
		// codes are made.
		reg.findViewById(R.id.com_register_btn_yanzheng).performClick();
		StandIn.waitForToast("验证码已发送");
		type(reg, R.id.com_reges_yanzhengma, server.find("codes", "mobile", "13912345678").getString("code"));
		type(reg, R.id.edit_companylogin_pwd_1, "abc123");
		type(reg, R.id.edit_companylogin_pwd_2, "abc123");
		// The agreement box starts checked: this click unchecks it, so the first register attempt
		// is refused, and the second click checks it again.
		reg.findViewById(R.id.imgbtn_check).performClick();
		tap(reg.findViewById(R.id.btn_msregister));
		StandIn.waitForToast("请先同意《用户协议》");
		reg.findViewById(R.id.imgbtn_check).performClick();
		tap(reg.findViewById(R.id.btn_msregister));
		Intent next = StandIn.waitForStarted(reg);
		assertEquals(CompanyLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13912345678", next.getStringExtra("login_name"));
		// Type "2" marks a company user, as opposed to the person type "1" used in person().
		assertEquals("2", server.find("users", "username", "13912345678").getString("type"));
	}

	@Test
	public void registerWithWrongCodeShowsServerInfo() throws Exception {
		CompanyRegisterActivity reg = open(CompanyRegisterActivity.class);
		type(reg, R.id.edit_register_name, "13912345678");
		type(reg, R.id.com_reges_yanzhengma, "000000");
		type(reg, R.id.edit_companylogin_pwd_1, "abc123");
		type(reg, R.id.edit_companylogin_pwd_2, "abc123");
		tap(reg.findViewById(R.id.btn_msregister));
		StandIn.waitForToast("验证码错误");
		assertNull(server.find("users", "username", "13912345678"));
		// A connection to port 1 on localhost is refused, so the second attempt takes the
		// network-failure path.
		System.setProperty("server", "http://127.0.0.1:1");
		tap(reg.findViewById(R.id.btn_msregister));
		StandIn.waitForToast("注册失败，请检查网络");
	}

	@Test
	public void companyLoginRemembersPasswordAndRefusesPersons() throws Exception {
		CompanyLoginActivity login = open(CompanyLoginActivity.class);
		type(login, R.id.edit_companylogin_name, "13800000001");
		type(login, R.id.edit_companylogin_pwd, "123456");
		tap(login.findViewById(R.id.imgbtn_agree));
		tap(login.findViewById(R.id.btn_companyLogin));
		Intent home = StandIn.waitForStarted(login);
		assertEquals(CompanyHomepageActivity.class.getName(), home.getComponent().getClassName());
		// The home screen receives tag "4" from login; the same extra is passed when tests open it
		// directly.
		assertEquals("4", home.getStringExtra("tag"));
		CompanyLoginActivity again = open(CompanyLoginActivity.class);
		// A fresh login screen shows the password saved by the previous successful login.
		assertEquals("123456", text(again, R.id.edit_companylogin_pwd));
		// A person-type account with a valid password must still be refused by the company login.
		user("80", "1", "张三");
		type(again, R.id.edit_companylogin_name, "13900000080");
		type(again, R.id.edit_companylogin_pwd, "123456");
		tap(again.findViewById(R.id.btn_companyLogin));
		StandIn.waitForToast("您登陆的用户类型不对");
		again.findViewById(R.id.btn_forgetpwd).performClick();
		Intent forgot = shadowOf(again).getNextStartedActivity();
		assertEquals(PersonUpdateActivity.class.getName(), forgot.getComponent().getClassName());
		assertEquals("2", forgot.getStringExtra("from"));
	}

	@Test
	public void companyLoginWithWrongPasswordIsRefused() throws Exception {
		String before = Constant.ACCESS_TOKEN;
		CompanyLoginActivity login = open(CompanyLoginActivity.class);
		type(login, R.id.edit_companylogin_name, "13800000001");
		type(login, R.id.edit_companylogin_pwd, "bad");
		tap(login.findViewById(R.id.btn_companyLogin));
		StandIn.waitForToast("请检查用户名密码");
		// A refused login must leave the token it found unchanged.
		assertEquals(before, Constant.ACCESS_TOKEN);
	}

	@Test
	public void backOnLoginAsksAndCancelKeepsScreenAndToken() throws Exception {
		StandIn.loginAs(server, "1");
		String token = Constant.ACCESS_TOKEN;
		CompanyLoginActivity login = open(CompanyLoginActivity.class);
		// Both key down and key up are dispatched, so the activity sees a full back press and
		// shows its confirm dialog.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(login.isFinishing());
		assertEquals(token, Constant.ACCESS_TOKEN);
	}

	@Test
	public void guestDialogLogsCompanyInAndOpensResumes() throws Exception {
		// No loginAs here: clicking a row as a guest brings up the login dialog, and logging in
		// through it opens ResumeActivity.
		CompanyMyCollectActivity collect = open(CompanyMyCollectActivity.class);
		ListView list = (ListView) collect.findViewById(R.id.my_collect_list);
		list.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.lg_dialog_edit_login_name)).setText("13800000001");
		((EditText) dialog.findViewById(R.id.lg_dialog_edit_login_pwd)).setText("123456");
		dialog.findViewById(R.id.lg_dialog_btn_login).performClick();
		assertEquals(ResumeActivity.class.getName(), started(collect));
		assertTrue(Constant.ACCESS_TOKEN != null);
	}

	@Test
	public void homeShowsUnreadCountsAndBackOnMyTabGoesToLogin() throws Exception {
		StandIn.loginAs(server, "1");
		// One application in state "10" and one in state "50" not yet evaluated by the company
		// (bus_eva "0"). The unread count is expected to be 2, the evaluation mark shown, and only
		// the state-"10" job id, "1", listed in job_id_msg.
		row("applies", "job_id", "1", "uid", "90", "bid", "1", "state", "10");
		row("applies", "job_id", "2", "uid", "91", "bid", "1", "state", "50", "bus_eva", "0");
		// Cleared so the wait below only passes once the home screen has loaded the signature
		// again.
		Constant.QIYE_GEXING_QIANMING = null;
		CompanyHomepageActivity home = open(CompanyHomepageActivity.class, "tag", "4");
		StandIn.waitFor(() -> "2".equals(CompanyViewFragment.com_apply_status_1.getText().toString()));
		assertEquals(View.VISIBLE, CompanyViewFragment.com_message_evaluation.getVisibility());
		assertEquals(Arrays.asList("1"), CompanyHomepageActivity.job_id_msg);
		StandIn.waitFor(() -> "连锁餐饮，常年招聘兼职。".equals(Constant.QIYE_GEXING_QIANMING));
		assertNull(shadowOf(home).getNextStartedActivity());
		// Back on the "my" tab leaves the home screen for the login screen.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(CompanyLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeBackAfterSwipeReturnsToMyTabAndOtherKeysPass() throws Exception {
		StandIn.loginAs(server, "1");
		CompanyHomepageActivity home = open(CompanyHomepageActivity.class, "tag", "4");
		ViewPager pager = (ViewPager) home.findViewById(R.id.company_homepage_fragment);
		// After swiping to page 2, back must step the pager to page 1 instead of leaving the
		// screen. Other keys must return false so the system handles them.
		pager.setCurrentItem(2, true);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, pager.getCurrentItem());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void homeSendsCompanyWithoutProfileToSetUp() throws Exception {
		// A company-type user with no name counts as having no profile, so home must send it to
		// the set-up screen with mark "1".
		user("81", "2", null);
		StandIn.loginAs(server, "81");
		CompanyHomepageActivity home = open(CompanyHomepageActivity.class, "tag", "4");
		Intent set = StandIn.waitForStarted(home);
		assertEquals(CompanySetActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("1", set.getStringExtra("mark"));
	}

	@Test
	public void myTabShowsCompanyAndItsRowsOpenTheirScreens() throws Exception {
		StandIn.loginAs(server, "1");
		CompanyHomepageActivity home = open(CompanyHomepageActivity.class, "tag", "4");
		StandIn.waitFor(() -> "七步餐饮有限公司".equals(text(home, R.id.text_username)));
		assertEquals("连锁餐饮，常年招聘兼职。", text(home, R.id.text_jianjie_1));
		// rows and targets are parallel arrays: clicking rows[i] must start targets[i]. Adding a
		// row means adding its target at the same index.
		int[] rows = { R.id.rel1, R.id.rel2, R.id.lg_rel3, R.id.lg_rl_evaluate_rel7, R.id.rel4, R.id.rel5, R.id.rel6, R.id.rel9 };
		Class<?>[] targets = { CompanySetActivity.class, CompanyReleaseJobFragment.class, CompanyMyCollectActivity.class,
				CompanyEvaluationActivity.class, CompanyMyWalletActivity.class, LicenseCertificationActivity.class,
				NeedResumeManageActivity.class, CompanyBrowseFragmentActivity.class };
		// Earlier starts are cleared, so each getNextStartedActivity call returns the start caused
		// by the click just made.
		shadowOf(home).clearNextStartedActivities();
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(targets[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void companyProfileIsShownAndSaved() throws Exception {
		user("81", "2", null);
		StandIn.loginAs(server, "81");
		CompanySetActivity set = open(CompanySetActivity.class, "mark", "1");
		final Spinner industry = (Spinner) set.findViewById(R.id.company_memberinfo_industry);
		// The industry spinner is filled after a server load, so selecting before the adapter
		// exists would be lost.
		StandIn.waitFor(() -> industry.getAdapter() != null);
		type(set, R.id.company_memberinfo_realname, "八方物流");
		type(set, R.id.company_memberinfo_intro, "同城配送");
		type(set, R.id.company_memberinfo_person, "李经理");
		// Spinner position 1 is saved as vocation "2", and reopening the screen maps it back to
		// position 1.
		industry.setSelection(1);
		set.findViewById(R.id.company_info_sava).performClick();
		StandIn.waitForToast("保存成功");
		JSONObject u = server.find("users", "uid", "81");
		assertEquals("八方物流", u.getString("name"));
		assertEquals("2", u.getString("vocation"));
		assertEquals("李经理", u.getString("contact_name"));
		CompanySetActivity again = open(CompanySetActivity.class);
		StandIn.waitFor(() -> "同城配送".equals(text(again, R.id.company_memberinfo_intro)));
		assertEquals(1, ((Spinner) again.findViewById(R.id.company_memberinfo_industry)).getSelectedItemPosition());
		// Cleared so the new intro must come from a fresh home load; the null next-start check
		// shows that the now-complete profile is not sent back to set-up.
		Constant.QIYE_GEXING_QIANMING = null;
		CompanyHomepageActivity home = open(CompanyHomepageActivity.class, "tag", "4");
		StandIn.waitFor(() -> "同城配送".equals(Constant.QIYE_GEXING_QIANMING));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void companyProfileWithoutNameIsRefused() throws Exception {
		StandIn.loginAs(server, "1");
		CompanySetActivity set = open(CompanySetActivity.class);
		StandIn.waitFor(() -> "七步餐饮有限公司".equals(text(set, R.id.company_memberinfo_realname)));
		type(set, R.id.company_memberinfo_realname, "");
		set.findViewById(R.id.company_info_sava).performClick();
		StandIn.waitForToast("请填写名称");
		// A refused save must not touch the stored name.
		assertEquals("七步餐饮有限公司", server.find("users", "uid", "1").getString("name"));
	}

	@Test
	public void companyProfileSaveAfterFailedLoadSaysCheckNetwork() throws Exception {
		StandIn.loginAs(server, "1");
		// The server is stopped before the screen opens, so its profile load fails and the later
		// save shows the network toast.
		server.stop();
		CompanySetActivity set = open(CompanySetActivity.class);
		type(set, R.id.company_memberinfo_realname, "八方物流");
		set.findViewById(R.id.company_info_sava).performClick();
		StandIn.waitForToast("请检查网络");
	}

	/**
	 * Returns -1 for an absent entry, which would make the wheel selections below land on the
	 * wrong item.
	 */
	private static int indexOf(String[] a, String s) {
		return Arrays.asList(a).indexOf(s);
	}

	@Test
	public void resumesAreFilteredByAreaAndAgeAndOpenTheProfile() throws Exception {
		person("70", "张三", "20", "广州市", "天河区");
		person("71", "李四", "30", "北京市", "朝阳区");
		StandIn.loginAs(server, "1");
		ResumeActivity resumes = open(ResumeActivity.class);
		final ListView list = (ListView) resumes.findViewById(R.id.resume_list);
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		resumes.findViewById(R.id.resume_select_area).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Wheel positions are looked up in AddressData, so the test follows that data's order
		// instead of fixed numbers.
		int p = indexOf(AddressData.PROVINCES, "广东省"), c = indexOf(AddressData.CITIES[p], "广州市");
		((WheelView) dialog.findViewById(R.id.wheelcity_country)).setCurrentItem(p);
		((WheelView) dialog.findViewById(R.id.wheelcity_city)).setCurrentItem(c);
		((WheelView) dialog.findViewById(R.id.wheelcity_ccity)).setCurrentItem(indexOf(AddressData.COUNTIES[p][c], "天河区"));
		dialog.findViewById(R.id.btn_pos).performClick();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
		// populateItems makes Robolectric create the row views so shows can find their text.
		shadowOf(list).populateItems();
		assertTrue(StandIn.shows(list, "张三"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent info = shadowOf(resumes).getNextStartedActivity();
		assertEquals(PersonInfoShowActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("70", info.getStringExtra("uid"));
		resumes.findViewById(R.id.resume_select_age).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView_age) pop.findViewById(R.id.year)).setCurrentItem(16);
		pop.findViewById(R.id.age_confirm_btn).performClick();
		assertEquals("25-85岁", text(resumes, R.id.resume_select_age));
		StandIn.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void personResumeShowsProfileAndIsFavouritedAndCalled() throws Exception {
		person("70", "张三", "20", "广州市", "天河区");
		StandIn.loginAs(server, "1");
		PersonInfoShowActivity info = open(PersonInfoShowActivity.class, "uid", "70");
		// Waiting for tag "2" as well as the name ensures the favourite state has loaded before
		// the collect button is clicked.
		StandIn.waitFor(() -> "张三".equals(text(info, R.id.lg_memberinfo_realname)) && "2".equals(info.tag));
		assertEquals("教育", text(info, R.id.lg_memberinfo_zhiye_type));
		assertEquals("天河区", text(info, R.id.lg_jianzhi_didian_area_co));
		// The first click adds a favourite owned by company "1"; the screen then keeps that row's
		// id in id_collect, and the second click removes the row.
		info.findViewById(R.id.lg_memberinfo_freeset_collect).performClick();
		StandIn.waitFor(() -> server.find("collects", "touid", "70") != null);
		assertEquals("1", server.find("collects", "touid", "70").getString("uid"));
		StandIn.waitFor(() -> server.find("collects", "touid", "70").getString("id").equals(info.id_collect));
		info.findViewById(R.id.lg_memberinfo_freeset_collect).performClick();
		StandIn.waitFor(() -> server.find("collects", "touid", "70") == null);
		info.findViewById(R.id.lg_bd_fhone).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = StandIn.waitForStarted(info);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:139000070", call.getDataString());
	}

	@Test
	public void favouriteResumesPageOpenAndCancel() throws Exception {
		for (int i = 0; i < 11; i++) {
			person(String.valueOf(70 + i), "人" + i, "20", "广州市", "天河区");
			row("collects", "uid", "1", "touid", String.valueOf(70 + i), "add_time", StandInServer.now());
		}
		StandIn.loginAs(server, "1");
		CompanyMyCollectActivity collect = open(CompanyMyCollectActivity.class);
		final ListView list = (ListView) collect.findViewById(R.id.my_collect_list);
		// The adapter counts two rows besides the ten favourites of the first page, so a full page
		// reads 12 and all eleven read 13.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
		// The pause and second check show that no later load changes the first page's count.
		Thread.sleep(500);
		StandIn.waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		collect.onLoadMore();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 11 + 2);
		// Position 0 is one of the extra rows, so position 1 is the first favourite, uid "70".
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(collect).getNextStartedActivity();
		assertEquals("70", open.getStringExtra("uid"));
		PersonInfoShowActivity info = open(PersonInfoShowActivity.class, "uid", "70", "mark", "1");
		StandIn.waitFor(() -> info.id_collect != null);
		info.findViewById(R.id.lg_memberinfo_freeset_collect).performClick();
		StandIn.waitFor(() -> server.find("collects", "touid", "70") == null);
		// After the favourite is removed on the profile screen, a refresh must again show a full
		// page of ten, now starting with uid "71".
		collect.onRefresh();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 10 + 2 && "71".equals(((Resume) list.getAdapter().getItem(1)).getUid()));
	}

	@Test
	public void favouritesShowWhenTheirPhotosCannotBeFetched() throws Exception {
		person("70", "人0", "20", "广州市", "天河区");
		row("collects", "uid", "1", "touid", "70", "add_time", StandInServer.now());
		StandIn.loginAs(server, "1");
		// With proxy port 1, photo requests fail, and the row must still appear with a bitmap
		// background.
		System.setProperty("http.proxyPort", "1"); // the photo host can't be reached
		ListView list = (ListView) open(CompanyMyCollectActivity.class).findViewById(R.id.my_collect_list);
		StandIn.waitFor(() -> list.getChildCount() == 3
				&& list.getChildAt(1).findViewById(R.id.resume_head).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void emptyFavouritesRefreshAndPageToTheEnd() throws Exception {
		StandIn.loginAs(server, "1");
		CompanyMyCollectActivity collect = open(CompanyMyCollectActivity.class);
		final ListView list = (ListView) collect.findViewById(R.id.my_collect_list);
		// With no favourites, the list is hidden. The pause lets the first load finish before the
		// refresh.
		StandIn.waitFor(() -> list.getVisibility() == View.GONE);
		Thread.sleep(500);
		collect.onRefresh();
		StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		for (int i = 0; i < 11; i++) {
			person(String.valueOf(70 + i), "人" + i, "20", "广州市", "天河区");
			row("collects", "uid", "1", "touid", String.valueOf(70 + i), "add_time", StandInServer.now());
		}
		// The eleven rows are seeded after the first load, so this load-more fetches the next
		// page, which holds only the eleventh favourite.
		collect.onLoadMore();
		StandIn.waitFor(() -> rows(list) == 1);
		collect.onLoadMore();
		StandIn.waitForToast("抱歉，没有更多数据");
		// Once the end has been reported, a further load-more must stay silent; settle lets any
		// late toast show before the count is compared.
		int toasts = ShadowToast.shownToastCount();
		collect.onLoadMore();
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		collect.onRefresh();
		// A refresh starts again from the first page, so ten rows come back and one more load-more
		// gives all eleven.
		StandIn.waitFor(() -> rows(list) == 10);
		collect.onLoadMore();
		StandIn.waitFor(() -> rows(list) == 11);
	}

	@Test
	public void walletPricesMonthsAndOpensPay() throws Exception {
		CompanyMyWalletActivity wallet = open(CompanyMyWalletActivity.class);
		// Spaces around the month count are ignored: 2 months price at 20, and 3 at 30.
		type(wallet, R.id.com_qianbao_yue, " 2 ");
		assertEquals("20", text(wallet, R.id.com_qianbao_yuan));
		// 99999999999 exceeds Integer.MAX_VALUE (2147483647), and such a count leaves the price
		// empty.
		type(wallet, R.id.com_qianbao_yue, "99999999999");
		assertEquals("", text(wallet, R.id.com_qianbao_yuan));
		type(wallet, R.id.com_qianbao_yue, "3");
		assertEquals("30", text(wallet, R.id.com_qianbao_yuan));
		wallet.findViewById(R.id.com_qianbao_queding).performClick();
		Intent pay = shadowOf(wallet).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// Pay receives the shown price and the month count as strings.
		assertEquals("30", pay.getStringExtra("total_price"));
		assertEquals("3", pay.getStringExtra("month"));
	}

	@Test
	public void browseTabsListResumesRequirementsAndSuppliers() throws Exception {
		person("70", "张三", "20", "广州市", "天河区");
		// No loginAs here: browsing works without a token. Each radio button switches to a tab
		// whose list must show seeded data.
		CompanyBrowseFragmentActivity browse = open(CompanyBrowseFragmentActivity.class);
		StandIn.waitFor(() -> listShows(browse, R.id.resume_list, "张三"));
		browse.findViewById(R.id.radiobtn_com_require).performClick();
		StandIn.waitFor(() -> listShows(browse, R.id.listview_companyrequire, "周末餐厅服务员"));
		browse.findViewById(R.id.radiobtn_pro_info).performClick();
		StandIn.waitFor(() -> listShows(browse, R.id.listview_service, "连锁餐饮，常年招聘兼职。"));
	}

	/**
	 * Returns false until the list exists and has an adapter, so waitFor keeps polling while the
	 * tab loads.
	 */
	private static boolean listShows(Activity a, int id, String text) {
		ListView l = (ListView) a.findViewById(id);
		if (l == null || l.getAdapter() == null) {
			return false;
		}
		shadowOf(l).populateItems();
		return StandIn.shows(l, text);
	}

	@Test
	public void needsDetailShowsRequirementAndBackOpensReleaseManagement() throws Exception {
		StandIn.loginAs(server, "1");
		NeedResumeManageActivity needs = open(NeedResumeManageActivity.class);
		needs.findViewById(R.id.btn_details).performClick();
		// The details button leads to the requirement content screen, and back from there leads to
		// CompanyReleaseJobFragment, not to the screen it came from.
		assertEquals(ReleaseRequireContentActivity.class.getName(), shadowOf(needs).getNextStartedActivity().getComponent()
				.getClassName());
		ReleaseRequireContentActivity detail = open(ReleaseRequireContentActivity.class);
		StandIn.waitFor(() -> "七步餐饮有限公司".equals(text(detail, R.id.text_requirecomname)));
		assertEquals("王经理", text(detail, R.id.text_contractperson));
		detail.findViewById(R.id.btn_back).performClick();
		assertEquals(CompanyReleaseJobFragment.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void licenseCertificationOpensWithItsLayout() {
		LicenseCertificationActivity license = open(LicenseCertificationActivity.class);
		assertTrue(license.findViewById(R.id.license_certification_companyname) instanceof EditText);
	}
}
