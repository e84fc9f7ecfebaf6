/*
 * Lets a person view and edit their profile, including industry, sex and a grid of 21 free-time
 * checkboxes. load fetches the industry list and then the profile on one worker thread. It posts
 * code 1 to show the profile, or code 4 to close the screen when either request fails. show fills
 * the widgets from the profile; save reads them back and posts them, with codes 2 and 3 reporting
 * success or the server's info text. save uses the industry list only when the spinner has a
 * selection.
 */
package com.lorsara.runningseven.fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.PersonNameAuditActivity;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.JobType;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import org.json.JSONObject;

/**
 * 个人资料：显示并保存个人信息（mark "1"：登录时资料未填写）
 */
public class FragmentMemberinfo extends Activity implements View.OnClickListener {
	EditText memberinfo_realname, memberinfo_age, memberinfo_stature, memberinfo_scholl, memberinfo_phone,
			memberinfo_QQ, memberinfo_email, memberinfo_evaluate;
	TextView xingbie, memberinfo_auth;
	Spinner memberinfo_industry;
	/**
	 * Three rows of seven boxes: index i shows character i % 7 of the seven-character day string,
	 * in row i / 7. These indices are what free_time sends and receives.
	 */
	CheckBox[] free_set = new CheckBox[21];
	/**
	 * Filled on the loader thread; show and save rely on its order matching the spinner positions.
	 */
	List<JobType> types;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				show((JSONObject) msg.obj);
			}
			if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			if (msg.what == 3) {
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			// Sent when either load request fails, so the screen closes rather than showing an
			// empty form.
			if (msg.what == 4) {
				Toast.makeText(getApplicationContext(), "个人资料加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_info);
		CrashHandler.getInstance().init(getApplicationContext());
		((TextView) findViewById(R.id.title)).setText("个人资料");
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Attaches fragment_personal_info to the holder, so the activity's findViewById calls
		// below can reach its widgets.
		LayoutInflater.from(this).inflate(R.layout.fragment_personal_info,
				(ViewGroup) findViewById(R.id.fragment_memberinfo), true);
		memberinfo_realname = (EditText) findViewById(R.id.memberinfo_realname);
		memberinfo_age = (EditText) findViewById(R.id.memberinfo_age);
		memberinfo_stature = (EditText) findViewById(R.id.memberinfo_stature);
		memberinfo_scholl = (EditText) findViewById(R.id.memberinfo_scholl);
		memberinfo_phone = (EditText) findViewById(R.id.memberinfo_phone);
		memberinfo_QQ = (EditText) findViewById(R.id.memberinfo_QQ);
		memberinfo_email = (EditText) findViewById(R.id.memberinfo_email);
		memberinfo_evaluate = (EditText) findViewById(R.id.memberinfo_evaluate);
		xingbie = (TextView) findViewById(R.id.xingbie);
		memberinfo_auth = (TextView) findViewById(R.id.memberinfo_auth);
		memberinfo_industry = (Spinner) findViewById(R.id.memberinfo_industry);
		ViewGroup grid = (ViewGroup) findViewById(R.id.memberinfo_free_set);
		// Example: i = 9 is the third character of the day string, placed in the second row.
		for (int i = 0; i < 21; i++) {
			free_set[i] = new CheckBox(this);
			free_set[i].setText("一二三四五六日".substring(i % 7, i % 7 + 1));
			grid.addView(free_set[i]);
		}
		xingbie.setOnClickListener(this);
		memberinfo_auth.setOnClickListener(this);
		findViewById(R.id.memberinfo_select_all).setOnClickListener(this);
		findViewById(R.id.memberinfo_wekend).setOnClickListener(this);
		findViewById(R.id.memberinfo_freeset_commit).setOnClickListener(this);
		load();
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.xingbie:
			// Any text other than 男 becomes 男, so the first tap on an unset label lands there.
			xingbie.setText(xingbie.getText().toString().equals("男") ? "女" : "男");
			break;
		case R.id.memberinfo_auth:
			startActivity(new Intent(this, PersonNameAuditActivity.class));
			break;
		case R.id.memberinfo_select_all:
		case R.id.memberinfo_wekend:
			for (int i = 0; i < 21; i++) {
				// Select all checks every box. The weekend button checks only positions 5 and 6 of
				// each row (5, 6, 12, 13, 19 and 20) and unchecks the rest.
				free_set[i].setChecked(v.getId() == R.id.memberinfo_select_all || i % 7 >= 5);
			}
			break;
		case R.id.memberinfo_freeset_commit:
			save();
			break;
		}
	}

	// 行业列表和个人资料
	private void load() {
		new Thread() {
			public void run() {
				try {
					// Industries load first so that show can build the spinner from types.
					String indus = HttpClient.sendPostRequest(Constant.USER_INIT_INDUS, null, "utf-8");
					types = JSON.parseObject(new JSONObject(indus).getString("data"), new TypeReference<List<JobType>>() {
					});
					String data = HttpClient.sendGetRequest_1("https://www.runningseven.example/Api/User/Index/profile"
							+ Constant.ACCESS_TOKEN, null, null);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = new JSONObject(data).getJSONObject("data");
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	private void show(JSONObject data) {
		List<String> names = new ArrayList<String>();
		// Stays 0, the first industry, when voc_id matches none.
		int selected = 0;
		for (JobType type : types) {
			if (type.getId().equals(data.optString("voc_id"))) {
				selected = names.size();
			}
			names.add(type.getVoc_name());
		}
		memberinfo_industry.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		memberinfo_industry.setSelection(selected);
		memberinfo_realname.setText(data.optString("name"));
		memberinfo_age.setText(data.optString("age"));
		// An empty sex value keeps the label already shown.
		if (data.optString("sex").length() > 0) {
			xingbie.setText(data.optString("sex"));
		}
		memberinfo_stature.setText(data.optString("height"));
		memberinfo_scholl.setText(data.optString("school"));
		memberinfo_phone.setText(data.optString("mobile"));
		memberinfo_QQ.setText(data.optString("qq"));
		memberinfo_email.setText(data.optString("email"));
		memberinfo_evaluate.setText(data.optString("evaluation"));
		if (data.optString("is_auth").equals("1")) {
			memberinfo_auth.setText("实名认证：已认证");
		}
		// free_time is read as a list such as [0, 5, 12]: brackets and spaces are stripped, the
		// rest is split on commas, and boxes 0, 5 and 12 are checked. An empty string yields one
		// empty piece, which is skipped. Each value must be 0 to 20.
		for (String i : data.optString("free_time").replaceAll("[\\[\\] ]", "").split(",")) {
			if (i.length() > 0) {
				free_set[Integer.parseInt(i)].setChecked(true);
			}
		}
	}

	private void save() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("name", memberinfo_realname.getText().toString());
		params.put("age", memberinfo_age.getText().toString());
		params.put("sex", xingbie.getText().toString());
		params.put("height", memberinfo_stature.getText().toString());
		int pos = memberinfo_industry.getSelectedItemPosition();
		// Positions map to types by index because show built the adapter from types in order; no
		// selection sends an empty voc_id.
		params.put("voc_id", pos < 0 ? "" : types.get(pos).getId());
		params.put("school", memberinfo_scholl.getText().toString());
		params.put("mobile", memberinfo_phone.getText().toString());
		params.put("qq", memberinfo_QQ.getText().toString());
		params.put("email", memberinfo_email.getText().toString());
		params.put("evaluation", memberinfo_evaluate.getText().toString());
		List<Integer> free = new ArrayList<Integer>();
		for (int i = 0; i < 21; i++) {
			if (free_set[i].isChecked()) {
				free.add(i);
			}
		}
		// List.toString gives the same bracketed form that show parses, for example [5, 6].
		params.put("free_time", free.toString());
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject(HttpClient.sendPostRequest(
							"https://www.runningseven.example/Api/User/Index/save" + Constant.ACCESS_TOKEN, params, "utf-8"));
					Message msg = new Message();
					// Any message other than success shows info as a toast. An exception here is
					// only printed, so no toast appears.
					msg.what = json.getString("message").equals("success") ? 2 : 3;
					msg.obj = json.optString("info");
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
