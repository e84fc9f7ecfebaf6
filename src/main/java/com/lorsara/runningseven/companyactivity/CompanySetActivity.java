/*
 * Lets a company view and edit its own profile. load fetches the industry list and then the
 * profile on one worker thread, in that order, so industries is set before the handler builds the
 * spinner from it. save collects the text fields and the chosen industry id and posts them. The
 * handler then reports code 2 as success and code 3 with an error text.
 */
package com.lorsara.runningseven.companyactivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.JobType;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 企业资料：查看并保存企业名称、行业、地址、简介、联系人、电话、QQ、邮箱
 */
public class CompanySetActivity extends Activity {
	/**
	 * Parallel to IDS: KEYS[i] is both the profile field read into EditText IDS[i] and the form
	 * parameter saved from it.
	 */
	private static final String[] KEYS = { "name", "address", "about", "contact_name", "mobile", "qq", "email" };
	private static final int[] IDS = { R.id.company_memberinfo_realname, R.id.company_memberinfo_address,
			R.id.company_memberinfo_intro, R.id.company_memberinfo_person, R.id.company_memberinfo_phone,
			R.id.company_memberinfo_QQ, R.id.comapny_memberinfo_email };
	private Spinner industry;
	/**
	 * Written by the loader thread and read on the UI thread; null until the industry request
	 * succeeds.
	 */
	private List<JobType> industries;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				JSONObject profile = (JSONObject) msg.obj;
				List<String> names = new ArrayList<String>();
				// Stays at the first entry when no industry id matches the profile's vocation.
				int selected = 0;
				for (JobType t : industries) {
					if (t.getId().equals(profile.optString("vocation"))) {
						// names.size() before the add is this industry's index, so a match on the
						// third industry selects 2.
						selected = names.size();
					}
					names.add(t.getVoc_name());
				}
				industry.setAdapter(new ArrayAdapter<String>(CompanySetActivity.this,
						android.R.layout.simple_spinner_item, names));
				industry.setSelection(selected);
				for (int i = 0; i < KEYS.length; i++) {
					((EditText) findViewById(IDS[i])).setText(profile.optString(KEYS[i]));
				}
			} else if (msg.what == 2) {
				Toast.makeText(CompanySetActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				// Closes the screen only after a successful save; error replies keep it open so
				// the form can be resent.
				finish();
			} else {
				Toast.makeText(CompanySetActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_company_personal_info);
		CrashHandler.getInstance().init(getApplicationContext());
		((TextView) findViewById(R.id.title)).setText("企业资料");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		industry = (Spinner) findViewById(R.id.company_memberinfo_industry);
		findViewById(R.id.company_info_sava).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		load();
		ExitApplication.getInstance().addActivity(this);
	}

	private void load() {
		new Thread() {
			public void run() {
				try {
					// If the industry request or its parse throws, the profile request is skipped
					// too and the form stays empty.
					String da = new JSONObject(HttpClient.sendPostRequest(Constant.USER_INIT_INDUS, null, "utf-8"))
							.getString("data");
					industries = JSON.parseObject(da, new TypeReference<List<JobType>>() {
					});
					// ACCESS_TOKEN is concatenated straight onto the path with no separator added
					// here.
					String data = HttpClient.sendGetRequest("https://www.runningseven.example/Api/Bus/Index/profile"
							+ Constant.ACCESS_TOKEN, null, null);
					handler.sendMessage(handler.obtainMessage(1, new JSONObject(data).getJSONObject("data")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void save() {
		final Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < KEYS.length; i++) {
			params.put(KEYS[i], ((EditText) findViewById(IDS[i])).getText().toString());
		}
		// A spinner position equals an index into industries because the adapter was built from
		// that list in order. vocation is left out when industries never loaded or nothing is
		// selected.
		if (industries != null && industry.getSelectedItemPosition() >= 0) {
			params.put("vocation", industries.get(industry.getSelectedItemPosition()).getId());
		}
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject(HttpClient.sendPostRequest(
							"https://www.runningseven.example/Api/Bus/Index/save" + Constant.ACCESS_TOKEN, params, "utf-8"));
					// A reply whose message is not success shows its info text. A missing message
					// or info key throws and ends in the network-error toast.
					if (json.getString("message").equals("success")) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendMessage(handler.obtainMessage(3, json.getString("info")));
					}
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(3, "请检查网络"));
				}
			}
		}.start();
	}
}
