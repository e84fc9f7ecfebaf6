/*
 * Covers the person account flow against StandIn's server. The tests run through registration with
 * SMS codes and login, including remembered credentials, refusal of the wrong account type and bad
 * passwords. They then check the back-key confirmation, password reset and the person home screen.
 * The home screen must send an incomplete profile to FragmentMemberinfo, show unread counts, log
 * out on back and bounce a bad token. The last tests cover the my-tab entries, saving and failing
 * to load the profile, the real-name screen and the contact screen. person() seeds a type "1" user
 * with an evaluation text, and code() requests an SMS code and reads it back from the server's
 * "codes" table.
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
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.fragment.FragmentMemberinfo;

@RunWith(RobolectricTestRunner.class)
public class PersonAccountTest extends StandIn {

	private JSONObject person(String uid, String name) {
		JSONObject u = user(uid, "1", name);
		u.put("evaluation", "认真负责");
		return u;
	}

	private String code(Activity a, int phone, int button, String mobile) throws Exception {
		type(a, phone, mobile);
		a.findViewById(button).performClick();
		StandIn.waitForToast("验证码已发送");
		// The code is read from the server's table only after the sent toast, when it is known to
		// be stored. This lets the test type it without receiving an SMS.
		return server.find("codes", "mobile", mobile).getString("code");
	}

	@Test
	public void registerPersonWithSmsCodeOpensLoginWithPhone() throws Exception {
		PersonRegisterActivity reg = open(PersonRegisterActivity.class);
		type(reg, R.id.per_reges_yanzhengma, code(reg, R.id.edit_register_phone, R.id.per_register_btn_yanzheng, "13912345678"));
		type(reg, R.id.edit_companylogin_pwd_1_1, "abc123");
		type(reg, R.id.edit_companylogin_pwd_2_2, "abc123");
		// The agreement box starts ticked, so this first tap unticks it and the register tap is
		// refused. The second tap ticks it again.
		reg.findViewById(R.id.imgbtn_check).performClick();
		tap(reg.findViewById(R.id.btn_msregister));
		StandIn.waitForToast("请先同意《用户协议》");
		reg.findViewById(R.id.imgbtn_check).performClick();
		tap(reg.findViewById(R.id.btn_msregister));
		Intent next = StandIn.waitForStarted(reg);
		assertEquals(PersonLoginAvtivity.class.getName(), next.getComponent().getClassName());
		// Type "1" marks a person account; the login screen opened next is prefilled with the
		// phone number.
		assertEquals("1", server.find("users", "username", "13912345678").getString("type"));
		PersonLoginAvtivity login = Robolectric.buildActivity(PersonLoginAvtivity.class, next).setup().get();
		assertEquals("13912345678", text(login, R.id.edit_personlogin_name));
	}

	@Test
	public void registerWithWrongCodeOrTakenPhoneShowsServerInfo() throws Exception {
		PersonRegisterActivity reg = open(PersonRegisterActivity.class);
		type(reg, R.id.edit_register_phone, "13912345678");
		// No code was requested for this phone, so the server rejects the code and no user is
		// created.
		type(reg, R.id.per_reges_yanzhengma, "000000");
		type(reg, R.id.edit_companylogin_pwd_1_1, "abc123");
		type(reg, R.id.edit_companylogin_pwd_2_2, "abc123");
		tap(reg.findViewById(R.id.btn_msregister));
		StandIn.waitForToast("验证码错误");
		assertNull(server.find("users", "username", "13912345678"));
		// This phone already belongs to an account, so the already-registered message is shown.
		type(reg, R.id.edit_register_phone, "13800000001");
		tap(reg.findViewById(R.id.btn_msregister));
		StandIn.waitForToast("该手机号已注册");
		// Pointing the server property at a local port with nothing listening makes the request
		// fail, which gives the network-failure toast.
		System.setProperty("server", "http://127.0.0.1:1");
		tap(reg.findViewById(R.id.btn_msregister));
		StandIn.waitForToast("注册失败，请检查网络");
	}

	@Test
	public void personLoginRemembersPasswordAndRefusesCompaniesAndBadPasswords() throws Exception {
		person("50", "张三");
		PersonLoginAvtivity login = open(PersonLoginAvtivity.class);
		type(login, R.id.edit_personlogin_name, "13900000050");
		type(login, R.id.edit_personlogin_pwd, "123456");
		// With imgbtn_agree tapped before logging in, a fresh login screen later shows the saved
		// name and password.
		tap(login.findViewById(R.id.imgbtn_agree));
		tap(login.findViewById(R.id.btn_personLogin));
		Intent home = StandIn.waitForStarted(login);
		assertEquals(PersonFragmentActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("3", home.getStringExtra("tag"));
		PersonLoginAvtivity again = open(PersonLoginAvtivity.class);
		assertEquals("13900000050", text(again, R.id.edit_personlogin_name));
		assertEquals("123456", text(again, R.id.edit_personlogin_pwd));
		// A company account is refused with the wrong-user-type toast, and then a bad password
		// gives the check-credentials toast.
		type(again, R.id.edit_personlogin_name, "13800000001");
		type(again, R.id.edit_personlogin_pwd, "123456");
		tap(again.findViewById(R.id.btn_personLogin));
		StandIn.waitForToast("您登陆的用户类型不对");
		type(again, R.id.edit_personlogin_pwd, "bad");
		tap(again.findViewById(R.id.btn_personLogin));
		StandIn.waitForToast("请检查用户名密码");
	}

	@Test
	public void backOnLoginAsksAndCancelStaysOnLogin() {
		PersonLoginAvtivity login = open(PersonLoginAvtivity.class);
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Choosing the negative button of the exit dialog must leave the login screen running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordResetsWithSmsCodeAndBackToLogin() throws Exception {
		person("51", "李四");
		PersonLoginAvtivity login = open(PersonLoginAvtivity.class);
		login.findViewById(R.id.btn_forgetpwd).performClick();
		Intent forgot = shadowOf(login).getNextStartedActivity();
		PersonUpdateActivity update = Robolectric.buildActivity(PersonUpdateActivity.class, forgot).setup().get();
		String code = code(update, R.id.edit_register_phone, R.id.per_register_btn_yanzheng, "13900000051");
		// A wrong code is tried first to check it is rejected before the real code from code() is
		// used.
		type(update, R.id.per_reges_yanzhengma, "000000");
		type(update, R.id.edit_companylogin_pwd_1_1, "newpw");
		type(update, R.id.edit_companylogin_pwd_2_2, "newpw");
		update.findViewById(R.id.btn_msregister).performClick();
		StandIn.waitForToast("验证码错误");
		type(update, R.id.per_reges_yanzhengma, code);
		update.findViewById(R.id.btn_msregister).performClick();
		Intent back = StandIn.waitForStarted(update);
		assertEquals(PersonLoginAvtivity.class.getName(), back.getComponent().getClassName());
		// The reset hands the phone number back in login_name, so only the new password needs
		// typing.
		assertEquals("13900000051", back.getStringExtra("login_name"));
		PersonLoginAvtivity again = Robolectric.buildActivity(PersonLoginAvtivity.class, back).setup().get();
		type(again, R.id.edit_personlogin_pwd, "newpw");
		tap(again.findViewById(R.id.btn_personLogin));
		assertEquals(PersonFragmentActivity.class.getName(), StandIn.waitForStarted(again).getComponent().getClassName());
	}

	@Test
	public void homeSendsIncompleteProfileToMemberinfoAndShowsUnreadAndBackLogsOut() throws Exception {
		// A missing name counts as an incomplete profile, which makes the home screen open
		// FragmentMemberinfo with mark "1".
		person("52", null);
		StandIn.loginAs(server, "52");
		// An apply in state 20 and a notice in state 0 each add one unread item, setting aj_num
		// and chat_num to 1 and switching the my-tab icon to its marked drawable.
		server.table("applies").add(JSONObject.parseObject("{id:'1',job_id:'1',uid:'52',bid:'1',state:'20'}"));
		server.table("notices").add(JSONObject.parseObject("{id:'1',uid:'52',cid:'1',state:'0'}"));
		final PersonFragmentActivity home = open(PersonFragmentActivity.class, "tag", "3");
		Intent info = StandIn.waitForStarted(home);
		assertEquals(FragmentMemberinfo.class.getName(), info.getComponent().getClassName());
		assertEquals("1", info.getStringExtra("mark"));
		StandIn.waitFor(() -> Constant.aj_num == 1 && Constant.chat_num == 1);
		StandIn.waitFor(() -> shadowOf(((RadioButton) home.findViewById(R.id.login_my)).getCompoundDrawables()[1])
				.getCreatedFromResId() == R.drawable.login_register_selected_hava);
		// Back on the home screen logs out: the token is cleared and the login screen opens.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(PersonLoginAvtivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(Constant.ACCESS_TOKEN);
	}

	@Test
	public void homeWithBadTokenGoesBackToLogin() throws Exception {
		// The server does not recognise this token, so the home screen sends the user back to
		// login.
		Constant.ACCESS_TOKEN = "?access_token=bad";
		PersonFragmentActivity home = open(PersonFragmentActivity.class, "tag", "3");
		assertEquals(PersonLoginAvtivity.class.getName(), StandIn.waitForStarted(home).getComponent().getClassName());
	}

	@Test
	public void myTabShowsNameAndSignatureAndOpensEachScreen() throws Exception {
		person("53", "王五");
		StandIn.loginAs(server, "53");
		PersonFragmentActivity home = open(PersonFragmentActivity.class, "tag", "3");
		final View root = home.getWindow().getDecorView();
		StandIn.waitFor(() -> StandIn.shows(root, "王五") && StandIn.shows(root, "认真负责"));
		// rows[i] pairs with screens[i]. Each click must start exactly that screen, and the intent
		// is consumed before the next click.
		int[] rows = { R.id.rel_recently, R.id.rel_application, R.id.rel_evaluation, R.id.rel_calendar,
				R.id.rel_personaldata, R.id.rel_mywallet, R.id.rel_mycollection, R.id.lg_rel_find };
		Class<?>[] screens = { RecentJobActivity.class, PersonMyApplicationActivity.class, PersonEvaluationActivity.class,
				WorkCalendarActivity.class, FragmentMemberinfo.class, PersonMyWalletActivity.class,
				PersonMyCollectionActivity.class, ContactActivity.class };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void memberinfoSavesProfileShownToCompaniesAndOpensRealName() throws Exception {
		person("54", null);
		StandIn.loginAs(server, "54");
		final FragmentMemberinfo info = open(FragmentMemberinfo.class, "mark", "1");
		final Spinner industry = (Spinner) info.findViewById(R.id.memberinfo_industry);
		// The industry spinner has an adapter only once the industries have loaded, and the
		// selection below needs them.
		StandIn.waitFor(() -> industry.getAdapter() != null);
		info.findViewById(R.id.memberinfo_freeset_commit).performClick();
		// Saving with no name is refused before any request is made.
		StandIn.waitForToast("请填写名称");
		type(info, R.id.memberinfo_realname, "赵六");
		type(info, R.id.memberinfo_age, "20");
		type(info, R.id.memberinfo_scholl, "中山大学");
		// Position 3 is saved as voc_id "4", and the gender toggle saves "女". The weekend toggle
		// stores the day numbers listed below.
		industry.setSelection(3);
		info.findViewById(R.id.xingbie).performClick();
		info.findViewById(R.id.memberinfo_wekend).performClick();
		info.findViewById(R.id.memberinfo_freeset_commit).performClick();
		StandIn.waitForToast("保存成功");
		JSONObject u = server.find("users", "uid", "54");
		assertEquals("4", u.getString("voc_id"));
		assertEquals("女", u.getString("sex"));
		assertEquals("[5, 6, 12, 13, 19, 20]", u.getString("free_time"));
		// The saved profile must be what companies see, with the age shown as "20岁".
		final PersonInfoShowActivity show = open(PersonInfoShowActivity.class, "uid", "54");
		StandIn.waitFor(() -> "赵六".equals(text(show, R.id.lg_memberinfo_realname)));
		assertEquals("20岁", text(show, R.id.lg_memberinfo_age));
		info.findViewById(R.id.memberinfo_auth).performClick();
		assertEquals(PersonNameAuditActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void memberinfoThatCannotLoadSaysSoAndCloses() throws Exception {
		// With nothing listening at the server address, the profile load fails, a toast is shown
		// and the screen finishes.
		System.setProperty("server", "http://127.0.0.1:1");
		FragmentMemberinfo info = open(FragmentMemberinfo.class);
		StandIn.waitForToast("个人资料加载失败，请检查网络");
		assertTrue(info.isFinishing());
	}

	@Test
	public void realNameScreenOpensWithItsTitle() {
		assertEquals("实名认证", text(open(PersonNameAuditActivity.class), R.id.title));
	}

	@Test
	public void contactUsShowsCooperationCountsSuggestionsAndWay() throws Exception {
		final ContactActivity contact = open(ContactActivity.class);
		StandIn.waitFor(() -> text(contact, R.id.text_hzcontent).startsWith("跑腿兼职平台"));
		contact.findViewById(R.id.contact_suggest).performClick();
		// Idling the main looper lets the tab switch finish before its views are used. The counter
		// then reads 3 of 500 characters for the three characters typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(contact, R.id.contact_suggest_edit_jianyi, "很好用");
		assertEquals("3/500", text(contact, R.id.contatc_suggest_txt_500));
		contact.findViewById(R.id.contact_way).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Switching to the contact-way tab removes the suggestion views, so the counter is no
		// longer found.
		assertNull(contact.findViewById(R.id.contatc_suggest_txt_500));
		assertEquals("联系方式", text(contact, R.id.text_rexian));
	}
}
