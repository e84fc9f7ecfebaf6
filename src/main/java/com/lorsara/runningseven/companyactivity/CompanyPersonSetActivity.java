/*
 * Shows a company's details to a person in three tabs that share one container: an inflated info
 * panel, and one ListView reused for comments and for past jobs. onCreate reads the company uid
 * from the jobuid extra, and load fetches that company's record on a worker thread. The Handler
 * stores the record in company and fills the info panel from it. Tab clicks rebuild the list from
 * the stored record, so a tab clicked before the reply arrives shows an empty list.
 */
package com.lorsara.runningseven.companyactivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业详情（个人查看）：企业信息、个人给企业的评价、招聘历史三个标签
 */
public class CompanyPersonSetActivity extends Activity implements View.OnClickListener {
	/**
	 * KEYS and IDS are parallel: KEYS[i] is the field shown in view IDS[i], so both arrays must
	 * keep the same length and order.
	 */
	private static final String[] KEYS = { "name", "voc_name", "address", "about", "contact_name", "mobile", "qq",
			"email", "rat_noe", "rat_two", "rat_three", "rat_four" };
	private static final int[] IDS = { R.id.lg_company_memberinfo_realname, R.id.lg_company_memberinfo_industry,
			R.id.lg_company_memberinfo_address, R.id.lg_company_memberinfo_intro, R.id.lg_company_memberinfo_person,
			R.id.lg_company_memberinfo_phone, R.id.lg_company_memberinfo_QQ, R.id.lg_comapny_memberinfo_email,
			R.id.lg_rat_one, R.id.lg_rat_two, R.id.lg_rat_three, R.id.lg_rat_four };
	/**
	 * Indexed by a comment's rating value; rating 0 maps to an empty label and 1 to 4 to the four
	 * labels.
	 */
	private static final String[] RATINGS = { "", "好评", "中评", "差评", "失约" };
	private View info;
	private ListView list;
	/**
	 * Set only on the UI thread by the handler and null until the first reply arrives, which
	 * onClick checks before reading it.
	 */
	private JSONObject company;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			company = (JSONObject) msg.obj;
			for (int i = 0; i < KEYS.length; i++) {
				((TextView) info.findViewById(IDS[i])).setText(company.optString(KEYS[i]));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_info_from_person);
		CrashHandler.getInstance().init(getApplicationContext());
		((TextView) findViewById(R.id.title)).setText("企业详情");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ViewGroup box = (ViewGroup) findViewById(R.id.company_info_fragment);
		// Inflated without attaching, then added explicitly ahead of the list. Both views live in
		// box, and onClick toggles which one is visible.
		info = LayoutInflater.from(this).inflate(R.layout.fragment_company_lg_person_info, box, false);
		box.addView(info);
		list = new ListView(this);
		list.setVisibility(View.GONE);
		box.addView(list);
		findViewById(R.id.company_info_companyinfo).setOnClickListener(this);
		findViewById(R.id.company_info_eva).setOnClickListener(this);
		findViewById(R.id.company_info_history_employ).setOnClickListener(this);
		load(getIntent().getStringExtra("jobuid"));
		ExitApplication.getInstance().addActivity(this);
	}

	private void load(final String uid) {
		new Thread() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					String data = HttpClient.sendGetRequest("https://www.runningseven.example/Api/Open/User/businfo",
							params, null);
					// Any failure, including a missing data object, is only printed, and the info
					// panel stays empty.
					handler.sendMessage(handler.obtainMessage(1, new JSONObject(data).getJSONObject("data")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// The info tab shows the panel; either of the other tabs hides it and shows the list
		// instead.
		info.setVisibility(v.getId() == R.id.company_info_companyinfo ? View.VISIBLE : View.GONE);
		list.setVisibility(v.getId() == R.id.company_info_companyinfo ? View.GONE : View.VISIBLE);
		// Starts empty, so the info tab, or a tab clicked before company loads, installs an empty
		// adapter.
		List<String> rows = new ArrayList<String>();
		if (company != null && v.getId() == R.id.company_info_eva) {
			JSONArray comments = company.optJSONArray("comments");
			for (int i = 0; comments != null && i < comments.length(); i++) {
				JSONObject c = comments.optJSONObject(i);
				// Example: rating 1 with title T, name N and content C gives RATINGS[1], two
				// spaces, T, a newline, then N, the colon and C.
				rows.add(RATINGS[c.optInt("rating")] + "  " + c.optString("title") + "\n" + c.optString("name") + "："
						+ c.optString("content"));
			}
		} else if (company != null && v.getId() == R.id.company_info_history_employ) {
			JSONArray jobs = company.optJSONArray("jobs");
			for (int i = 0; jobs != null && i < jobs.length(); i++) {
				JSONObject j = jobs.optJSONObject(i);
				// Wages and unit are joined without a space: title T, wages 80 and unit U give "T
				// 80U".
				rows.add(j.optString("title") + "  " + j.optString("wages") + j.optString("unit"));
			}
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
