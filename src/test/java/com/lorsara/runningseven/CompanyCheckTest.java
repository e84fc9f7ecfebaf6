package com.lorsara.runningseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.lorsara.runningseven.companyactivity.CompanyCheckRegister;
import com.lorsara.runningseven.companyactivity.CompanyCheckSignActivity;
import com.lorsara.runningseven.companyactivity.CompanyHomepageActivity;
import com.lorsara.runningseven.fragment.CompanyCheckSignFragment;
import com.lorsara.runningseven.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyCheckTest extends StandIn {

	/**
	 * Title that the first job list is expected to show; every walk through the screens begins by
	 * picking the row with this text.
	 */
	private static final String JOB = "周末餐厅服务员";

	@Before
	public void setUp() throws Exception {
		// Persons 2 and 3 own the seeded sign and registration rows, so their names are the ones
		// the per-person rows and the searches show.
		person("2", "小李");
		person("3", "小王");
		// Logs in as user 1, which matches the "bid" value of "1" that add puts on every seeded
		// row; anotherCompanySeesNoneOfTheseRows logs in as user 5 and expects none of these rows.
		StandIn.loginAs(server, "1");
	}

	private void person(String uid, String name) {
		JSONObject u = new JSONObject();
		u.put("uid", uid);
		u.put("type", "1");
		u.put("name", name);
		u.put("photo", "Uploads/head/" + uid + ".png");
		server.table("users").add(u);
	}

	/** A row of job 1 of company 1 as the person's screens create it. */
	private void add(String table, String uid, String date, String... kv) {
		JSONObject o = new JSONObject();
		// Each row takes a fresh id from the server, so several rows for the same person and date
		// stay separate.
		o.put("id", server.newId());
		o.put("uid", uid);
		o.put("job_id", "1");
		o.put("bid", "1");
		o.put("add_date", date);
		o.put("add_time", "1450580400");
		// Reads kv as key/value pairs, so add("signs", "2", d, "location", "X", "text_log", "Y")
		// sets location=X and text_log=Y. An odd count would read past the end at kv[i + 1] and
		// throw.
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		server.table(table).add(o);
	}

	/**
	 * Seeds four sign-ins: uid 2 twice on 2015-12-20, uid 3 once that day, and uid 2 once on
	 * 2015-12-21. The date row for 12-20 therefore counts 3, 小李's row on that date counts 2, and
	 * 小李 counts 3 over both days.
	 */
	private void signs() {
		add("signs", "2", "2015-12-20", "location", "体育西路1号", "text_log", "早班到岗", "up_url", "Uploads/sign/1.jpg");
		add("signs", "2", "2015-12-20", "location", "体育西路1号", "text_log", "午班到岗", "up_url", "");
		add("signs", "3", "2015-12-20", "location", "北京路2号", "text_log", "小王到岗", "up_url", "");
		add("signs", "2", "2015-12-21", "location", "天河路3号", "text_log", "次日到岗", "up_url", "");
	}

	/**
	 * Seeds three registrations: 12-20 has two (uids 2 and 3), uid 2 has two (12-20 and 12-21),
	 * and 12-21 has one, each with its own address and remark.
	 */
	private void regs() {
		add("regs", "2", "2015-12-20", "full_name", "李明", "address", "天河路3号", "tel", "13900000002", "remark", "有健康证");
		add("regs", "3", "2015-12-20", "full_name", "王强", "address", "北京路2号", "tel", "13900000003", "remark", "无");
		add("regs", "2", "2015-12-21", "full_name", "李明", "address", "天河路5号", "tel", "13900000002", "remark", "改了地址");
	}

	/** Opens the activity that a started, with the intent it was started with. */
	@SuppressWarnings("unchecked")
	private static Activity next(Activity a) throws Exception {
		Intent i = StandIn.waitForStarted(a);
		// Builds the activity from the class named in the started intent and passes that intent
		// along, so the new screen receives the extras the previous one put in. The cast is
		// unchecked, which is why the method suppresses that warning.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/**
	 * Looks only at laid-out children, not at every adapter item, and returns the first child that
	 * shows the text or null.
	 */
	private static View row(ListView l, String shown) {
		for (int i = 0; i < l.getChildCount(); i++) {
			if (StandIn.shows(l.getChildAt(i), shown)) {
				return l.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits for the row of list id showing all these texts and taps it; returns what it opens. */
	private static Activity pick(Activity a, int id, final String... shown) throws Exception {
		final ListView l = (ListView) a.findViewById(id);
		// The first text finds a candidate row, and each further text must also show in that same
		// row or r drops to null. For example, {"2015-12-20", "3"} matches only the 12-20 row that
		// also shows the count 3.
		StandIn.waitFor(() -> {
			View r = row(l, shown[0]);
			for (String s : shown) {
				r = r != null && StandIn.shows(r, s) ? r : null;
			}
			return r != null;
		});
		// Finds the row again because the r in the lambda is local; if the list has not changed
		// since the wait, this is the same first match.
		View r = row(l, shown[0]);
		// Uses getPositionForView so the item-click listener receives the row's real position; the
		// id passed is 0.
		l.performItemClick(r, l.getPositionForView(r), 0);
		return next(a);
	}

	private static void search(Activity a, String name) {
		// Opens the search bar only when signcheck_rel is not shown, so a second search on the
		// same screen (as in aNameNobodyHasIsReported) reuses the bar that is already open.
		if (!a.findViewById(R.id.signcheck_rel).isShown()) {
			a.findViewById(R.id.com_sign_search).performClick();
		}
		((EditText) a.findViewById(R.id.signcheck_edt)).setText(name);
		a.findViewById(R.id.signcheck_imgbtn_serch).performClick();
	}

	private static void showsAll(final Activity a, final String... texts) throws Exception {
		// Polls until every text appears somewhere in the window's decor view; the texts may sit
		// in different views.
		StandIn.waitFor(() -> {
			for (String t : texts) {
				if (!StandIn.shows(a.getWindow().getDecorView(), t)) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void checkTabOpensSignInAndRegistrationChecks() throws Exception {
		final CompanyHomepageActivity home = Robolectric.buildActivity(CompanyHomepageActivity.class,
				new Intent().putExtra("tag", "4")).setup().get();
		// The check tab's buttons appear only after this click, so the wait below polls until
		// lg_btn_sign_ontime can be found.
		home.findViewById(R.id.company_login_checkSign).performClick();
		StandIn.waitFor(() -> home.findViewById(R.id.lg_btn_sign_ontime) != null);
		tap(home.findViewById(R.id.lg_btn_sign_ontime));
		// Each button starts a screen; next builds it, and the test checks which activity class
		// was started.
		assertTrue(next(home) instanceof CompanyCheckSignActivity);
		tap(home.findViewById(R.id.lg_btn_info));
		assertTrue(next(home) instanceof CompanyCheckRegister);
	}

	@Test
	public void signInsByDate() throws Exception {
		signs();
		Activity one = pick(open(CompanyCheckSignActivity.class), R.id.com_checksign, JOB);
		// The "3" is the number of sign-ins on 12-20: two by uid 2 and one by uid 3.
		Activity two = pick(one, R.id.com_sign_list, "2015-12-20", "3");
		// The "2" is 小李's two sign-ins on 12-20.
		Activity detail = pick(two, R.id.com_sign_list, "小李", "2");
		assertEquals("2015-12-20", ((TextView) detail.findViewById(R.id.person_data_title)).getText().toString());
		showsAll(detail, "早班到岗", "午班到岗", "体育西路1号");
		// The 12-21 sign-in of the same person must not appear in the 12-20 detail.
		assertTrue(!StandIn.shows(detail.getWindow().getDecorView(), "次日到岗"));
	}

	@Test
	public void signInsByName() throws Exception {
		signs();
		Activity one = pick(open(CompanyCheckSignActivity.class), R.id.com_checksign, JOB);
		search(one, "小李");
		// A search by name starts a per-person screen instead of filtering in place, so next opens
		// what the search started.
		Activity two = next(one);
		// The "3" counts all of uid 2's sign-ins over both days, and the next step's "1" is the
		// single sign-in on 12-21.
		Activity three = pick(two, R.id.com_sign_list, "小李", "3");
		Activity detail = pick(three, R.id.com_sign_list, "2015-12-21", "1");
		showsAll(detail, "次日到岗", "天河路3号");
	}

	@Test
	public void registrationInfoByDate() throws Exception {
		regs();
		Activity one = pick(open(CompanyCheckRegister.class), R.id.com_checksign, JOB);
		Activity two = pick(one, R.id.com_sign_list, "2015-12-20", "2");
		Activity detail = pick(two, R.id.com_sign_list, "小王", "1");
		// The registration detail shows its values after a tab character, so the tab is matched as
		// part of each expected text.
		showsAll(detail, "王强", "\t北京路2号", "\t13900000003", "\t无");
	}

	@Test
	public void registrationInfoByName() throws Exception {
		regs();
		Activity one = pick(open(CompanyCheckRegister.class), R.id.com_checksign, JOB);
		// The search term is one character of the name; the screen it starts is expected to list
		// 小李 with 2 registrations.
		search(one, "李");
		Activity three = pick(next(one), R.id.com_sign_list, "小李", "2");
		// Only the date is matched, because that person has a single registration on 12-21.
		Activity detail = pick(three, R.id.com_sign_list, "2015-12-21");
		showsAll(detail, "李明", "\t天河路5号", "\t改了地址");
	}

	@Test
	public void aNameNobodyHasIsReported() throws Exception {
		signs();
		regs();
		search(pick(open(CompanyCheckSignActivity.class), R.id.com_checksign, JOB), "老张");
		StandIn.waitForToast("搜索的人名不存在");
		// On the per-date registration screen for 12-20, a search filters the list in place rather
		// than starting a new screen.
		Activity two = pick(pick(open(CompanyCheckRegister.class), R.id.com_checksign, JOB), R.id.com_sign_list, "2015-12-20");
		search(two, "小李");
		StandIn.waitFor(() -> row((ListView) two.findViewById(R.id.com_sign_list), "小王") == null);
		search(two, "老张");
		// The count of 2 covers the earlier toast from the sign-in search plus this one, and the
		// text check makes sure the latest toast is the same message.
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2 && "搜索的人名不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aDateWithoutRegistrationsShowsNoRows() throws Exception {
		regs();
		// Opened directly with its extras; "search" is the literal string "null", and 12-22 has no
		// registrations.
		Activity two = open(CompanyRegisterCheckTwo.class, "id", "1", "adddata", "2015-12-22", "search", "null");
		search(two, "老张");
		StandIn.waitForToast("搜索的人名不存在");
		assertEquals(0, rows((ListView) two.findViewById(R.id.com_sign_list)));
	}

	@Test
	public void anotherCompanySeesNoneOfTheseRows() throws Exception {
		signs();
		regs();
		// A second user who owns none of the seeded rows, since all of them carry bid "1".
		server.table("users").add(JSONObject.parseObject("{\"uid\":\"5\",\"type\":\"2\",\"name\":\"另一公司\"}"));
		StandIn.loginAs(server, "5");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CompanySignCheckOne.class).putExtra("id", "1");
		CompanySignCheckOne one = Robolectric.buildActivity(CompanySignCheckOne.class, i).setup().get();
		final ListView l = (ListView) one.findViewById(R.id.com_sign_list);
		// Waits for the adapter to be set, which shows the load has answered, before asserting it
		// holds no items.
		StandIn.waitFor(() -> l.getAdapter() != null);
		assertEquals(0, l.getAdapter().getCount());
		search(one, "小李");
		StandIn.waitForToast("搜索的人名不存在");
	}

	/** The job list of CompanyCheckSignFragment in a bare host activity. */
	private static FragmentActivity signFragment(CompanyCheckSignFragment f) {
		// Adds the fragment to the content area and runs the pending transaction at once, so its
		// views can be found through the host as soon as this returns.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	@Test
	public void jobsPublishedAfterAnEmptyListComeWithLoadMore() throws Exception {
		server.table("users").add(JSONObject.parseObject("{\"uid\":\"5\",\"type\":\"2\",\"name\":\"另一公司\"}"));
		StandIn.loginAs(server, "5");
		// Company 5 has no jobs, so all three job lists first load empty; the loop below waits
		// until each has an adapter.
		Activity[] lists = { open(CompanyCheckSignActivity.class), open(CompanyCheckRegister.class),
				signFragment(new CompanyCheckSignFragment()) };
		for (Activity a : lists) {
			StandIn.waitFor(() -> ((ListView) a.findViewById(R.id.com_checksign)).getAdapter() != null);
		}
		// Gives company 5 eleven copies of job 1. A load-more tap from each empty list is then
		// expected to show exactly one row, not all eleven.
		for (int i = 0; i < 11; i++) {
			copyOfJob1(i).put("uid", "5");
		}
		for (Activity a : lists) {
			a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
			StandIn.waitFor(() -> rows((ListView) a.findViewById(R.id.com_checksign)) == 1);
		}
	}

	@Test
	public void aJobListLeftBeforeItLoadsDoesNotCrash() throws Exception {
		final CountDownLatch asked = new CountDownLatch(1);
		// Replaces the job-list route so the latch counts down when the request arrives, while
		// still answering with the jobs table.
		server.on("/Api/Bus/Job", r -> {
			asked.countDown();
			return StandInServer.ok(server.rows("jobs"));
		});
		CompanyCheckSignFragment f = new CompanyCheckSignFragment();
		FragmentActivity host = signFragment(f);
		// Removes the fragment right after adding it, before the job list answer can land.
		host.getSupportFragmentManager().beginTransaction().remove(f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The latch shows the request was made; settle then lets the late answer be handled with
		// the fragment gone, and the test passes if nothing throws.
		assertTrue(asked.await(5, TimeUnit.SECONDS));
		settle();
	}

	@Test
	public void photosThatCannotBeFetchedStillEndTheLoading() throws Exception {
		signs();
		regs();
		// the photo host can't be reached (the API calls go to the stand-in directly)
		System.setProperty("http.proxyPort", "1");
		Activity[] lists = { open(CompanySignCheckTwo.class, "id", "1", "adddata", "2015-12-20", "search", "null"),
				open(CompanyRegisterCheckTwo.class, "id", "1", "adddata", "2015-12-20", "search", "null") };
		final ListView detail = (ListView) open(CompanyDataRegistrationActivity.class, "id", "1", "uid", "2", "data", "2015-12-20")
				.findViewById(R.id.person_data_sign);
		for (Activity a : lists) {
			final ListView l = (ListView) a.findViewById(R.id.com_sign_list);
			StandIn.waitFor(() -> {
				// Loading counts as ended once the second child's image has either a drawable or a
				// bitmap background, even though fetching the photo fails.
				ImageView img = l.getChildCount() == 2 ? (ImageView) l.getChildAt(1).findViewById(R.id.item_comsign_img) : null;
				return img != null && (img.getDrawable() != null || img.getBackground() instanceof BitmapDrawable);
			});
		}
		// The person detail list counts as loaded once its item-click listener has been set.
		StandIn.waitFor(() -> detail.getOnItemClickListener() != null);
	}

	@Test
	public void ownSignInsShowWhenTheirPhotosCannotBeFetched() throws Exception {
		// Dated today in the same yyyy-MM-dd form as the other rows, and shown to person 2 after
		// logging in as that person below.
		add("signs", "2", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "location", "体育西路1号", "text_log", "今天到岗", "up_url", "");
		StandIn.loginAs(server, "2");
		System.setProperty("http.proxyPort", "1"); // the photo host can't be reached
		Activity a = open(ComPanySignCheck.class, "id", "1");
		showsAll(a, "今天到岗");
	}
}
