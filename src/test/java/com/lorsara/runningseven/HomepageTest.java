/*
 * Drives the home screen under Robolectric, then the find page and three helpers. The home screen
 * has a three-page ViewPager that its radio tabs switch between. Page 0 holds banners filled from
 * the server's "adverts" table, page 1 holds discover entries and page 2 holds the login entries.
 * Later tests cover the find page's paged list, DBhelper's saved-token table, JsonUtil parsing and
 * TimeParseUtil wording. setUp builds a fresh HomepageActivity before each test, and page(i)
 * reaches the fragment the pager made for index i. Results that come back from the server are
 * polled with StandIn.waitFor instead of being asserted straight after a click.
 */
package com.lorsara.runningseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lorsara.runningseven.bean.AccessTokenModle;
import com.lorsara.runningseven.util.DBhelper;
import com.lorsara.runningseven.util.JsonUtil;
import com.lorsara.runningseven.util.TimeParseUtil;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest extends StandIn {

	private HomepageActivity home;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		// The pager's id is also part of each page fragment's tag, which page(i) relies on.
		pager = (ViewPager) home.findViewById(R.id.homepageFragment);
	}

	private View page(int i) {
		// "android:switcher:<pager id>:<position>" is the tag format FragmentPagerAdapter gives
		// its fragments. The lookup only works for a page the pager has already created, otherwise
		// f is null and getView throws. With the pager on index 1, pages 0 and 2 exist as
		// neighbours, which is why page(0) works without a tab click.
		Fragment f = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.homepageFragment + ":" + i);
		return f.getView();
	}

	@Test
	public void startsOnDiscoverAndTabsSwitchPages() {
		// The pager opens on index 1, the discover page, not on index 0.
		assertEquals(1, pager.getCurrentItem());
		home.findViewById(R.id.radiobtn_login_register).performClick();
		assertEquals(2, pager.getCurrentItem());
		home.findViewById(R.id.radiobtn_homepage).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void homeBannersComeFromServerAndOpenTheirLinks() throws Exception {
		home.findViewById(R.id.radiobtn_homepage).performClick();
		final View page = page(0);
		// Waits on the fragment's mHasLoadedOnce flag. A tap made before the adverts arrive takes
		// the no-link path instead, as the next test shows.
		StandIn.waitFor(() -> ((com.lorsara.runningseven.fragment.FragmentHomepage) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.homepageFragment + ":0")).mHasLoadedOnce);
		page.findViewById(R.id.homepage_image_2).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The second banner starts an ACTION_VIEW intent whose data is the second advert's link.
		assertEquals("http://www.runningseven.example/news/2", open.getDataString());
		Thread.sleep(600);
		page.findViewById(R.id.homepage_image_3).performClick();
		assertEquals("无连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerTapsBeforeTheAdvertsOrWithFewerThanThreeSayNoLink() throws Exception {
		// No load has finished yet, because the test never selected page 0, so this tap must give
		// the no-link toast.
		page(0).findViewById(R.id.homepage_lin_1_gs).performClick();
		assertEquals("无连接", ShadowToast.getTextOfLatestToast());
		// Index 2 is removed before index 1 so that the second removal is not shifted. Removing 1
		// first would move the old entry 2 down into slot 1.
		server.table("adverts").remove(2);
		server.table("adverts").remove(1);
		home.findViewById(R.id.radiobtn_homepage).performClick();
		StandIn.waitFor(() -> ((com.lorsara.runningseven.fragment.FragmentHomepage) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.homepageFragment + ":0")).mHasLoadedOnce);
		Thread.sleep(600);
		page(0).findViewById(R.id.homepage_image_2).performClick();
		// Two toasts: the one from the earlier tap plus one from this tap. With fewer than three
		// adverts, banner 2 also reports no link instead of opening anything.
		assertEquals(2, ShadowToast.shownToastCount());
		// With the table empty, a new activity's loading dialog must still be dismissed once the
		// empty answer arrives.
		server.table("adverts").clear();
		Robolectric.buildActivity(HomepageActivity.class).setup().get().findViewById(R.id.radiobtn_homepage).performClick();
		StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void discoverEntriesOpenTheirScreens() {
		View page = page(1);
		String[] expected = { RecentJobActivity.class.getName(), ResumeActivity.class.getName(), FindpageActivity.class.getName() };
		// ids[i] pairs with expected[i]. getNextStartedActivity consumes each intent, so every
		// pass of the loop reads only the activity its own click started.
		int[] ids = { R.id.relative01, R.id.relative02, R.id.relative03 };
		for (int i = 0; i < ids.length; i++) {
			page.findViewById(ids[i]).performClick();
			assertEquals(expected[i], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void loginRegisterEntriesOpenBothLogins() {
		home.findViewById(R.id.radiobtn_login_register).performClick();
		View page = page(2);
		page.findViewById(R.id.personalEnter2).performClick();
		assertEquals(PersonLoginAvtivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.companylEnter2).performClick();
		assertEquals(CompanyLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void findPageLoadsPagesUntilNoMoreAndOpensLinks() throws Exception {
		FindpageActivity find = Robolectric.buildActivity(FindpageActivity.class).setup().get();
		final ListView list = (ListView) find.findViewById(R.id.frgment_list_hom);
		// The 3 + 2 is three data rows plus the two extra rows the XListView adds, the header and
		// footer that titles() in JobsTest also skips.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 2);
		((com.lorsara.runningseven.view.XListView) list).setSelection(0);
		// The first load-more adds one row (count 6), and the second finds nothing and shows the
		// no-more-data toast.
		find.onLoadMore();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 4 + 2);
		find.onLoadMore();
		StandIn.waitForToast("无更多数据");
		// Refresh starts over from the first page, so the count drops back from 6 to 5.
		find.onRefresh();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 3 + 2);
		// populateItems lays out the children so getChildAt works. Child 1 is the first data row
		// after the header.
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.frgment_item_img).performClick();
		assertEquals("http://www.runningseven.example/find/1", shadowOf(find).getNextStartedActivity().getDataString());
	}

	@Test
	public void findPageSpinnerEndsWhenImagesFailOrNoMoreOrNoAdverts() throws Exception {
		System.setProperty("http.proxyPort", "1"); // every image download fails
		FindpageActivity find = Robolectric.buildActivity(FindpageActivity.class).setup().get();
		final ListView list = (ListView) find.findViewById(R.id.frgment_list_hom);
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 2);
		find.onLoadMore();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 4 + 2);
		find.onLoadMore();
		StandIn.waitForToast("无更多数据");
		// Even with every image failing and the list exhausted, the progress dialog must be
		// closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// An empty adverts table must also end the spinner of a newly built find page.
		server.table("adverts").clear();
		Robolectric.buildActivity(FindpageActivity.class).setup();
		StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void savedTokensAreAddedListedUpdatedAndDeleted() {
		// Clearing DBhelper.mdb makes getInstance set the helper up again for this test's
		// application instead of keeping one from an earlier test.
		DBhelper.mdb = null;
		DBhelper db = DBhelper.getInstance(RuntimeEnvironment.getApplication());
		for (String name : new String[] { "a", "b" }) {
			ContentValues cv = new ContentValues();
			cv.put("username", name);
			cv.put("password", "p");
			cv.put("accesstoken", "t-" + name);
			db.add(cv);
		}
		ArrayList<AccessTokenModle> rows = db.selectUser();
		assertEquals(2, rows.size());
		ContentValues cv = new ContentValues();
		cv.put("accesstoken", "new");
		// Row ids 2 and 1 are the "b" and "a" inserts in that order on the fresh table. Updating
		// one and deleting the other leaves a single row.
		db.updateNote(2, cv);
		db.deleteNote(1);
		rows = db.selectUser();
		assertEquals(1, rows.size());
	}

	@Test
	public void jsonUtilParsesJobTypesAndDistricts() {
		List<HashMap<String, String>> types = JsonUtil.parseJobType("{\"1\":{\"id\":\"5\",\"pid\":\"0\",\"off_name\":\"促销\","
				+ "\"add_time\":\"1\",\"last_time\":\"1\",\"state\":\"1\",\"orderby\":\"0\",\"admin_id\":\"1\",\"is_menu\":\"1\"}}");
		assertEquals("促销", types.get(0).get("off_name"));
		// An entry that lacks the other job-type fields makes the parse return null rather than a
		// partial list.
		assertNull(JsonUtil.parseJobType("{\"1\":{\"id\":\"5\"}}"));
		List<HashMap<String, String>> districts = JsonUtil.parseDistrict("{\"2635\":{\"id\":\"2635\",\"name\":\"天河区\"},\"2636\":{\"id\":\"2636\",\"name\":\"越秀区\"}}");
		// Districts come back in the order they appear in the input, so index 1 is the second key.
		assertEquals("越秀区", districts.get(1).get("name"));
	}

	@Test
	public void timeParseUtilNamesTheTimeSince() {
		// 59 seconds is still under the minute threshold. The last case, 31 days, is past the day
		// unit and reaches the month wording.
		assertEquals("刚刚", TimeParseUtil.timeparse(59 * 1000L));
		assertEquals("5分钟前", TimeParseUtil.timeparse(5 * 60 * 1000L));
		assertEquals("3小时前", TimeParseUtil.timeparse(3 * 3600 * 1000L));
		assertEquals("2天前", TimeParseUtil.timeparse(2 * 24 * 3600 * 1000L));
		assertEquals("1个月前", TimeParseUtil.timeparse(31L * 24 * 3600 * 1000L));
	}
}
