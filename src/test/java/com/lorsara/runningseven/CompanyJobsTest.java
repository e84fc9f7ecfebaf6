package com.lorsara.runningseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.company.CompanyEvaluateMangerFragmentActivity;
import com.lorsara.runningseven.company.CompanyJianZhiMangerFragmentActivity;
import com.lorsara.runningseven.company.CompanyReleaseJobFragment;
import com.lorsara.runningseven.companyactivity.CompanyHomepageActivity;
import com.lorsara.runningseven.companyactivity.ReleaseJobContentActivity;
import com.lorsara.runningseven.stub.StandInServer;
import com.lorsara.runningseven.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest extends StandIn {

	@Before
	public void setUp() throws Exception {
		StandIn.loginAs(server, "1");
		// These are static fields shared by every instance; clearing them keeps entries left by
		// earlier tests out of this one.
		CompanyHomepageActivity.job_id_msg.clear();
		CompanyHomepageActivity.job_id_msg1.clear();
	}

	/** A person who applied to job 1 of company 1, with the application in this state. */
	private JSONObject applicant(String uid, String name, String state) {
		JSONObject u = new JSONObject();
		String[] kv = { "uid", uid, "type", "1", "username", "139000000" + uid, "name", name, "age", "20", "sex", "女",
				"a_name", "天河区", "photo", "Uploads/head/" + uid + ".png", "rat_noe", "1", "rat_two", "1", "rat_three", "0" };
		for (int k = 0; k < kv.length; k += 2) {
			u.put(kv[k], kv[k + 1]);
		}
		server.table("users").add(u);
		JSONObject a = new JSONObject();
		String[] av = { "id", server.newId(), "job_id", "1", "uid", uid, "bid", "1", "state", state, "content", "",
				"add_time", StandInServer.now(), "user_eva", "0", "bus_eva", "0" };
		for (int k = 0; k < av.length; k += 2) {
			a.put(av[k], av[k + 1]);
		}
		server.table("applies").add(a);
		// Returns the stored application object itself; the tests poll its fields and expect the
		// server's handlers to change this same object in place.
		return a;
	}

	private static ListView listOf(Activity a, int id, int rows) throws Exception {
		ListView l = (ListView) a.findViewById(id);
		// Waits for the exact adapter count and also for at least one laid-out child, so a later
		// getChildAt does not return null.
		StandIn.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows && l.getChildCount() > 0);
		return l;
	}

	private static FragmentActivity manage(String tag) throws Exception {
		// A null tag opens the job content first, while tag "1" opens the applicants tab directly
		// (see managementShowsContentThenApplicantsTab).
		FragmentActivity m = open(CompanyJianZhiMangerFragmentActivity.class, "id", "1", "title", "周末餐厅服务员",
				"haoping_lv", "75%", "tag", tag);
		// The job type text is used as the sign that the job content has loaded.
		StandIn.waitFor(() -> "服务员".equals(text(m.getWindow().getDecorView(), R.id.text_jobtype_jz)));
		return m;
	}

	private ListView applicants(FragmentActivity m, int rows) throws Exception {
		return listOf(m, R.id.listview_release_resume, rows);
	}

	@Test
	public void releaseListShowsStatesPagesDeletesAndOpensManagement() throws Exception {
		// Marking job 2 with state "1" makes its row (row 2) show the finished label asserted
		// below.
		server.find("jobs", "id", "2").put("state", "1");
		// An application for job 1 lets the test check that deleting the job also removes its
		// applications.
		applicant("5", "小红", "10");
		CompanyReleaseJobFragment a = open(CompanyReleaseJobFragment.class);
		ListView l = listOf(a, R.id.listview_release_job, 5);
		assertTrue(StandIn.shows(l.getChildAt(1), "初中数学家教") && StandIn.shows(l.getChildAt(1), "请结束"));
		assertTrue(StandIn.shows(l.getChildAt(2), "已完成"));
		// With every job already on the first page, a load-more tap is expected to give the
		// no-more-data toast.
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		StandIn.waitForToast("抱歉，没有更多数据");
		// Row 3 is job 1; the started intent must carry its id and the haoping_lv value.
		l.performItemClick(l.getChildAt(3), 3, 3);
		Intent i = StandIn.waitForStarted(a);
		assertEquals(CompanyJianZhiMangerFragmentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("id"));
		assertEquals("75%", i.getStringExtra("haoping_lv"));
		// Deleting row 3 after confirming must drop the list from 5 to 4 and remove job 1 and its
		// application from the server.
		l.getChildAt(3).findViewById(R.id.jianzhi_gs_shanchu).performClick();
		confirm();
		StandIn.waitForToast("删除成功");
		listOf(a, R.id.listview_release_job, 4);
		assertNull(server.find("jobs", "id", "1"));
		assertTrue(server.rows("applies").isEmpty());
	}

	@Test
	public void editedJobIsSavedAndShownToPersons() throws Exception {
		CompanyReleaseJobFragment list = open(CompanyReleaseJobFragment.class);
		listOf(list, R.id.listview_release_job, 5).getChildAt(3).findViewById(R.id.jianzhi_gs_xiugai).performClick();
		confirm();
		// The edit screen is built from the intent the list started, so it receives the extras the
		// list put in.
		CompanyUpdateJob e = Robolectric.buildActivity(CompanyUpdateJob.class, StandIn.waitForStarted(list)).setup().get();
		StandIn.waitFor(() -> "周末餐厅服务员".equals(text(e.getWindow().getDecorView(), R.id.jianzhi_mingcheng)));
		Spinner type = (Spinner) e.findViewById(R.id.jianzhi_leibie), unit = (Spinner) e.findViewById(R.id.jianzhi_spin_yuanyue);
		assertEquals("服务员", type.getSelectedItem());
		assertEquals("元/小时", unit.getSelectedItem());
		// The expected end date is formatted with the same DateUtil call from the given millis, so
		// the comparison does not depend on the time zone.
		assertEquals(DateUtil.getDateToString(1451952000000L), ((EditText) e.findViewById(R.id.jianzhi_riqi_right)).getText()
				.toString());
		((EditText) e.findViewById(R.id.jianzhi_mingcheng)).setText("周末餐厅服务员（急招）");
		((EditText) e.findViewById(R.id.jianzhi_xinzi)).setText("150");
		// Unit index 1 is expected to be saved as 元/天 (checked below).
		unit.setSelection(1);
		((EditText) e.findViewById(R.id.jianzhi_riqi_right)).setText("2016-02-01");
		e.findViewById(R.id.jianzhi_fabu).performClick();
		StandIn.waitForToast("修改成功");
		assertEquals(CompanyReleaseJobFragment.class.getName(), StandIn.waitForStarted(e).getComponent().getClassName());
		JSONObject job = server.find("jobs", "id", "1");
		assertEquals("150", job.getString("wages"));
		assertEquals("元/天", job.getString("unit"));
		// The type spinner is left as 服务员, and the stored type value is expected to be "3".
		assertEquals("3", job.getString("type"));
		// part_time_end is stored in seconds, so it is multiplied by 1000 before formatting it as
		// a date.
		assertEquals("2016-02-01", DateUtil.getDateToString(job.getLongValue("part_time_end") * 1000));
		// The recent-job list must pick up the new title at item 3.
		RecentJobActivity r = open(RecentJobActivity.class);
		ListView jobs = (ListView) r.findViewById(R.id.jobList);
		StandIn.waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == 5
				&& "周末餐厅服务员（急招）".equals(((RecentJob) jobs.getAdapter().getItem(3)).getTitle()));
		// Checks the person's side: an applicant logs in and opens the job content, which must
		// show the edited title.
		applicant("5", "小红", "10");
		StandIn.loginAs(server, "5");
		ReleaseJobContentActivity p = open(ReleaseJobContentActivity.class, "id", "1", "haoping_lv", "75%");
		StandIn.waitFor(() -> "周末餐厅服务员（急招）".equals(text(p.getWindow().getDecorView(), R.id.text_jobname)));
	}

	@Test
	public void updateWithBadDatesIsRefused() throws Exception {
		// Job 2 is given an end date of 2015-01-01; the save is refused, and the stored
		// part_time_end must keep its seeded value.
		CompanyUpdateJob e = open(CompanyUpdateJob.class, "job_id", "2");
		StandIn.waitFor(() -> "商场促销员".equals(text(e.getWindow().getDecorView(), R.id.jianzhi_mingcheng)));
		((EditText) e.findViewById(R.id.jianzhi_riqi_right)).setText("2015-01-01");
		e.findViewById(R.id.jianzhi_fabu).performClick();
		StandIn.waitForToast("请填写正确的工作日期");
		assertEquals("1452038400", server.find("jobs", "id", "2").getString("part_time_end"));
	}

	@Test
	public void managementShowsContentThenApplicantsTab() throws Exception {
		FragmentActivity m = manage(null);
		View decor = m.getWindow().getDecorView();
		assertEquals("75%", text(decor, R.id.text_jobhaoping_jz));
		assertEquals("招聘人数：5人", text(decor, R.id.company_text_lg_num));
		assertFalse(m.findViewById(R.id.listview_release_resume).isShown());
		m.findViewById(R.id.btn_jlmanage).performClick();
		StandIn.waitFor(() -> m.findViewById(R.id.listview_release_resume).isShown());
		// The finish button is hidden while the applicants tab is showing.
		assertFalse(m.findViewById(R.id.comre_btn_finish).isShown());
		Activity t = open(CompanyJianZhiMangerFragmentActivity.class, "id", "1", "tag", "1");
		StandIn.waitFor(() -> t.findViewById(R.id.listview_release_resume).isShown());
	}

	@Test
	public void finishingAJobFinishesItsWorkers() throws Exception {
		// Only the application in state 30 must move to 50 when the job is finished; the waiting
		// one stays at 10.
		JSONObject worker = applicant("5", "小红", "30"), waiting = applicant("6", "小明", "10");
		FragmentActivity m = manage(null);
		assertTrue(m.findViewById(R.id.comre_btn_finish).isEnabled());
		m.findViewById(R.id.comre_btn_finish).performClick();
		confirm();
		StandIn.waitFor(() -> "1".equals(server.find("jobs", "id", "1").getString("state")));
		StandIn.waitFor(() -> "50".equals(worker.getString("state")));
		assertEquals("10", waiting.getString("state"));
		StandIn.waitFor(() -> !m.findViewById(R.id.comre_btn_finish).isEnabled());
		// Reopening management also shows the finish button disabled, because the stored job now
		// has state "1".
		assertFalse(manage(null).findViewById(R.id.comre_btn_finish).isEnabled());
	}

	@Test
	public void finishingRefusedByTheServerLeavesTheJobOpen() throws Exception {
		FragmentActivity m = manage(null);
		// Removing job 1 after the screen has loaded makes the finish request fail, so the button
		// must stay enabled.
		server.table("jobs").remove(server.find("jobs", "id", "1"));
		m.findViewById(R.id.comre_btn_finish).performClick();
		confirm();
		settle();
		assertTrue(m.findViewById(R.id.comre_btn_finish).isEnabled());
	}

	@Test
	public void releaseListLoadsMoreAfterAnEmptyFirstPageAndAfterRefresh() throws Exception {
		// Moves every job to uid 9 so company 1's first page comes back empty; the adapter is then
		// expected to report a count of 2.
		for (JSONObject j : server.rows("jobs")) {
			j.put("uid", "9");
		}
		CompanyReleaseJobFragment a = open(CompanyReleaseJobFragment.class);
		listOf(a, R.id.listview_release_job, 2);
		settle(); // onCreate and onResume each load page 1: let the second answer land first
		// Adds eight copies of job 1, then hands all jobs back to uid 1. A load-more tap is
		// expected to bring the count from 2 to 3, a second tap gives the no-more-data toast, a
		// refresh gives 12, and one more tap gives 13.
		for (int i = 0; i < 8; i++) {
			copyOfJob1(i);
		}
		for (JSONObject j : server.rows("jobs")) {
			j.put("uid", "1");
		}
		View more = a.findViewById(R.id.xlistview_footer_hint_textview);
		more.performClick();
		listOf(a, R.id.listview_release_job, 3);
		more.performClick();
		StandIn.waitForToast("抱歉，没有更多数据");
		a.onRefresh();
		listOf(a, R.id.listview_release_job, 12);
		more.performClick();
		listOf(a, R.id.listview_release_job, 13);
	}

	@Test
	public void applicantsShowDespiteAFailedPhotoAndKeepTheirStatesAfterAReject() throws Exception {
		applicant("5", "小红", "10");
		applicant("7", "小刚", "50");
		// photoGone is applied to applicant 5, the same applicant whose row is then rejected.
		photoGone("5");
		FragmentActivity m = manage("1");
		ListView l = applicants(m, 2);
		// Tapping a row reveals its delete button, which the wait below polls for.
		l.performItemClick(l.getChildAt(0), 0, 0);
		StandIn.waitFor(() -> l.getChildAt(0).findViewById(R.id.resume_delete).isShown());
		l.getChildAt(0).findViewById(R.id.resume_delete).performClick();
		// After the reject only 小刚's row remains, and it still shows its completed label.
		StandIn.waitFor(() -> l.getChildCount() == 1 && StandIn.shows(l.getChildAt(0), "小刚"));
		assertTrue(StandIn.shows(l.getChildAt(0), "完成"));
		// The applicants route now answers with an empty array; reopening management and settling
		// passes if nothing throws.
		server.on("/Api/Bus/Job/applyed", r -> StandInServer.ok(new JSONArray()));
		manage("1");
		settle();
	}

	@Test
	public void ratingsShowAvatarsDespiteAFailedOneAndLoadMoreAfterNone() throws Exception {
		applicant("5", "小红", "50");
		photoGone("5");
		CompanyEvaluationActivity a = open(CompanyEvaluationActivity.class);
		ListView l = (ListView) a.findViewById(R.id.listview_ecaluation);
		// With no comments yet, the ratings list is expected to be invisible.
		StandIn.waitFor(() -> l.getVisibility() == View.INVISIBLE);
		// Seeds twelve comments: eleven from company 1 to person 5 and one from person 5 to
		// company 1. Load more after the empty start is expected to show 1 row, a refresh 10, and
		// the other tab only the person's comment.
		for (int k = 0; k < 12; k++) {
			server.table("comments").add(JSONObject.parseObject("{job_id:'1',content:'评价" + k + "',rating:'1',uid:'"
					+ (k < 11 ? "1',toid:'5',user_type:'2'}" : "5',toid:'1',user_type:'1'}")));
		}
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		StandIn.waitFor(() -> l.isShown() && rows(l) == 1 && avatar(l, 1));
		a.onRefresh();
		StandIn.waitFor(() -> rows(l) == 10 && avatar(l, 1));
		a.findViewById(R.id.btn_companylogin1).performClick();
		StandIn.waitFor(() -> rows(l) == 1 && StandIn.shows(l, "评价11") && avatar(l, 1));
		// An empty answer for the other tab's comments; switching to that tab passes if nothing
		// throws.
		server.on("/Api/Bus/Indiv/myComment", r -> StandInServer.ok(new JSONArray()));
		open(CompanyEvaluationActivity.class).findViewById(R.id.btn_companylogin1).performClick();
		settle();
	}

	private static boolean avatar(ListView l, int row) {
		// Checks that the child exists before reading its image, so a short list gives false
		// instead of a null dereference.
		return l.getChildCount() > row && l.getChildAt(row).findViewById(R.id.imageView1).getBackground() instanceof BitmapDrawable;
	}

	@Test
	public void updatingAJobThatIsGoneSaysSo() throws Exception {
		// Job 9 does not exist, so loading shows the network toast; pressing save then gives a
		// second toast.
		CompanyUpdateJob e = open(CompanyUpdateJob.class, "job_id", "9");
		StandIn.waitForToast("请检查网络");
		e.findViewById(R.id.jianzhi_fabu).performClick();
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
	}

	@Test
	public void applicantsAreCountedHiredRejectedAndRated() throws Exception {
		// Two applications in state 10, one in 50 and one in 30. The header is expected to show 2人
		// and 1/4人.
		JSONObject a5 = applicant("5", "小红", "10"), a6 = applicant("6", "小明", "10");
		applicant("7", "小刚", "50");
		applicant("8", "小李", "30");
		FragmentActivity m = manage("1");
		ListView l = applicants(m, 4);
		assertEquals("2人", text(m.getWindow().getDecorView(), R.id.lg_sq));
		assertEquals("1/4人", text(m.getWindow().getDecorView(), R.id.lg_zh));
		// Taps rows 0 and 1, then deletes row 0: only a5's application must leave the server, and
		// a6 keeps state 10.
		l.performItemClick(l.getChildAt(0), 0, 0);
		l.performItemClick(l.getChildAt(1), 1, 1);
		StandIn.waitFor(() -> l.getChildAt(0).findViewById(R.id.resume_delete).isShown());
		l.getChildAt(0).findViewById(R.id.resume_delete).performClick();
		StandIn.waitFor(() -> server.find("applies", "id", a5.getString("id")) == null);
		assertEquals("10", a6.getString("state"));
		// After the removal 小明 moves to row 0 with a hire button; hiring sets that application to
		// state 20.
		StandIn.waitFor(() -> StandIn.shows(l.getChildAt(0), "小明") && l.getChildAt(0).findViewById(R.id.resume_hire).isShown());
		l.getChildAt(0).findViewById(R.id.resume_hire).performClick();
		StandIn.waitFor(() -> "20".equals(a6.getString("state")));
		StandIn.waitFor(() -> StandIn.shows(l.getChildAt(0), "已录用待确认"));
		// Row 1 is the state-50 applicant; its rate button starts PersonEvaluateActivity with the
		// int extra id 1.
		RadioButton rate = (RadioButton) l.getChildAt(1).findViewById(R.id.lg_evaluate);
		assertEquals("请您评价", rate.getText().toString());
		rate.performClick();
		Intent i = StandIn.waitForStarted(m);
		assertEquals(PersonEvaluateActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("id", -1));
		// Tapping the head image on row 2 (applicant 8, state 30) starts a screen with uid "8".
		l.getChildAt(2).findViewById(R.id.aresume_head).performClick();
		assertEquals("8", StandIn.waitForStarted(m).getStringExtra("uid"));
	}

	@Test
	public void ratedWorkerShowsInRatingDetailsAndList() throws Exception {
		JSONObject done = applicant("7", "小刚", "50");
		applicants(manage("1"), 1);
		PersonEvaluateActivity e = open(PersonEvaluateActivity.class, "aj_id", "1");
		StandIn.waitFor(() -> "周末餐厅服务员".equals(text(e.getWindow().getDecorView(), R.id.lg_evaluate_tv_busname)));
		((RadioButton) e.findViewById(R.id.lg_evaluate_rb_good)).setChecked(true);
		((EditText) e.findViewById(R.id.lg_evalutate_et_content)).setText("认真负责");
		e.findViewById(R.id.lg_evaluate_btn_ok).performClick();
		Intent detail = StandIn.waitForStarted(e);
		// Submitting the rating sets bus_eva on the application to "1".
		StandIn.waitFor(() -> "1".equals(done.getString("bus_eva")));
		// The detail screen is built from the intent the rating screen started; its confirm button
		// then starts the ratings list.
		Activity d = Robolectric.buildActivity(CompanyEvaluateMangerFragmentActivity.class, detail).setup().get();
		assertEquals("小刚", text(d.getWindow().getDecorView(), R.id.lg_my_tv_name));
		assertEquals("好评", text(d.getWindow().getDecorView(), R.id.lg_my_tv_evalute));
		d.findViewById(R.id.eva_btn_queding).performClick();
		Intent list = StandIn.waitForStarted(d);
		Activity c = Robolectric.buildActivity(CompanyEvaluationActivity.class, list).setup().get();
		ListView l = listOf(c, R.id.listview_ecaluation, 3);
		assertTrue(StandIn.shows(l.getChildAt(1), "认真负责") && StandIn.shows(l.getChildAt(1), "小刚"));
	}

	@Test
	public void ratingsListsPageBothWays() throws Exception {
		applicant("5", "小红", "50");
		// Seeds twelve comments: eleven from company 1 with rating "3", and one from person 5 with
		// rating "4". The first list shows 12, load more gives 13, and a further tap gives the
		// no-more-data toast.
		for (int k = 0; k < 12; k++) {
			JSONObject c = new JSONObject();
			String[] kv = { "id", server.newId(), "uid", k < 11 ? "1" : "5", "toid", k < 11 ? "5" : "1", "job_id", "1",
					"user_type", k < 11 ? "2" : "1", "rating", k < 11 ? "3" : "4", "content", "评价" + k, "add_time", "1" };
			for (int n = 0; n < kv.length; n += 2) {
				c.put(kv[n], kv[n + 1]);
			}
			server.table("comments").add(c);
		}
		CompanyEvaluationActivity a = open(CompanyEvaluationActivity.class);
		ListView l = listOf(a, R.id.listview_ecaluation, 12);
		// Rating "3" is expected to show as 差评.
		assertTrue(StandIn.shows(l.getChildAt(1), "评价10") && StandIn.shows(l.getChildAt(1), "差评"));
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		listOf(a, R.id.listview_ecaluation, 13);
		a.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		StandIn.waitForToast("抱歉，没有更多数据");
		a.findViewById(R.id.btn_companylogin1).performClick();
		// The other tab shows the person's single comment, and rating "4" is expected to show as
		// 失约(违约).
		StandIn.waitFor(() -> l.getAdapter().getCount() == 3 && StandIn.shows(l.getChildAt(1), "失约(违约)"));
		assertTrue(StandIn.shows(l.getChildAt(1), "小红"));
	}

	@Test
	public void deletingAJobAlreadyGoneIsReported() throws Exception {
		CompanyReleaseJobFragment a = open(CompanyReleaseJobFragment.class);
		ListView l = listOf(a, R.id.listview_release_job, 5);
		// Job 3 is removed on the server before its row (row 1) is deleted: the delete gives the
		// failure toast, yet the list still drops to 4.
		server.table("jobs").remove(server.find("jobs", "id", "3"));
		l.getChildAt(1).findViewById(R.id.jianzhi_gs_shanchu).performClick();
		confirm();
		StandIn.waitForToast("删除失败");
		listOf(a, R.id.listview_release_job, 4);
	}
}
