/*
 * Edits an existing job posting. load() fetches the job type list and then the job detail on a
 * worker thread, and handler's what 1 fills the text fields, dates and three spinners from that
 * detail. save() reads the same fields back, maps the chosen type position to an id in types,
 * converts the dates and posts the update. Then what 2 opens the release screen and finishes, and
 * what 3 shows a message.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Intent;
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
import com.lorsara.runningseven.bean.JobType;
import com.lorsara.runningseven.company.CompanyReleaseJobFragment;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.DateUtil;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改兼职：各项从兼职详情填入，保存后回到发布管理
 */
public class CompanyUpdateJob extends Activity {
	/**
	 * KEYS[i] pairs with the EditText IDS[i], both when filling and when collecting, so the two
	 * arrays must keep the same length and order.
	 */
	private static final String[] KEYS = { "title", "address", "num", "wages", "content", "contact_name", "contact_tel" };
	private static final int[] IDS = { R.id.jianzhi_mingcheng, R.id.jianzhi_zhaopin_address, R.id.jianzhi_zhaopin_num,
			R.id.jianzhi_xinzi, R.id.jianzhi_miaoshu, R.id.jianzhi_lianxiren, R.id.jianzhi_shouji };
	private String jobId;
	private Spinner type, unit, way;
	/**
	 * Written by the load thread before the detail message is sent; save() indexes it by the type
	 * spinner position.
	 */
	private List<JobType> types;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				JSONObject job = (JSONObject) msg.obj;
				for (int i = 0; i < KEYS.length; i++) {
					((EditText) findViewById(IDS[i])).setText(job.optString(KEYS[i]));
				}
				((EditText) findViewById(R.id.jianzhi_riqi_left)).setText(DateUtil.getDateToString(job
						.optLong("part_time_start") * 1000));
				((EditText) findViewById(R.id.jianzhi_riqi_right)).setText(DateUtil.getDateToString(job
						.optLong("part_time_end") * 1000));
				((TextView) findViewById(R.id.jianzhi_didian_area)).setText(job.optString("region_name"));
				// names is built in the same order as types, which lets save() use a spinner
				// position as an index into types.
				List<String> names = new ArrayList<String>();
				String typeName = null;
				for (JobType t : types) {
					names.add(t.getOff_name());
					// The detail stores the type as an id, so its name is looked up for the
					// spinner; typeName stays null when no id matches.
					if (t.getId().equals(job.optString("type"))) {
						typeName = t.getOff_name();
					}
				}
				choose(type, names, typeName);
				// A stored unit or clearing way outside these fixed lists is appended by choose(),
				// so it can still be shown and selected.
				choose(unit, new ArrayList<String>(Arrays.asList("元/小时", "元/天", "元/月")), job.optString("unit"));
				choose(way, new ArrayList<String>(Arrays.asList("日结", "周结", "月结")), job.optString("clear_way"));
			} else if (msg.what == 2) {
				Toast.makeText(CompanyUpdateJob.this, "修改成功", Toast.LENGTH_SHORT).show();
				// On success the release list opens and this editor finishes.
				startActivity(new Intent(CompanyUpdateJob.this, CompanyReleaseJobFragment.class));
				finish();
			} else {
				Toast.makeText(CompanyUpdateJob.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_releasejob_activity);
		((TextView) findViewById(R.id.text1)).setText("修改兼职");
		jobId = getIntent().getStringExtra("job_id");
		type = (Spinner) findViewById(R.id.jianzhi_leibie);
		unit = (Spinner) findViewById(R.id.jianzhi_spin_yuanyue);
		way = (Spinner) findViewById(R.id.jianzhi_spin_jiesuan);
		findViewById(R.id.jianzhi_fabu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		load();
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Shows items in the spinner and selects value, appending value first when it is absent, so
	 * indexOf never returns -1. For example, a unit not among the three becomes a fourth item at
	 * position 3.
	 */
	private void choose(Spinner spinner, List<String> items, String value) {
		if (!items.contains(value)) {
			items.add(value);
		}
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items));
		spinner.setSelection(items.indexOf(value));
	}

	private void load() {
		new Thread() {
			public void run() {
				try {
					// Types are fetched before the detail so that handler, on what 1, can match
					// the job's type id against them.
					types = JSON.parseObject(new JSONObject(HttpClient.sendGetRequest(
							"https://www.runningseven.example/Api/Open/Index/jobType", null, null)).getString("data"),
							new TypeReference<List<JobType>>() {
							});
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", jobId);
					String detail = HttpClient.sendGetRequest("https://www.runningseven.example/Api/Open/Detail/job", map,
							null);
					// Only the inner data object is passed on; a missing data key throws, and the
					// user sees the network message.
					handler.sendMessage(handler.obtainMessage(1, new JSONObject(detail).getJSONObject("data")));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(3, "请检查网络"));
				}
			}
		}.start();
	}

	private void save() {
		// No selected type means the spinner was never filled by a load, so nothing is posted.
		if (type.getSelectedItem() == null) {
			handler.sendMessage(handler.obtainMessage(3, "请检查网络"));
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < KEYS.length; i++) {
			params.put(KEYS[i], ((EditText) findViewById(IDS[i])).getText().toString());
		}
		// id names the job to update and comes from the job_id extra.
		params.put("id", jobId);
		// Maps the spinner position back to the server's type id through the parallel types list.
		params.put("type", types.get(type.getSelectedItemPosition()).getId());
		params.put("unit", (String) unit.getSelectedItem());
		params.put("clear_way", (String) way.getSelectedItem());
		// The field text is turned back into a number and divided by 1000, mirroring the
		// multiplication by 1000 used when the fields were filled.
		params.put("part_time_start", String.valueOf(DateUtil.getStringToDate(((EditText) findViewById(
				R.id.jianzhi_riqi_left)).getText().toString()) / 1000));
		params.put("part_time_end", String.valueOf(DateUtil.getStringToDate(((EditText) findViewById(
				R.id.jianzhi_riqi_right)).getText().toString()) / 1000));
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject(HttpClient.sendPostRequest(
							"https://www.runningseven.example/Api/Bus/Job/update" + Constant.ACCESS_TOKEN, params, "utf-8"));
					// Only message "success" counts as saved; any other reply shows its info text.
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
