/*
 * Lists the jobs the user has been hired for, each with a button to add registration info. A
 * worker thread requests pages 1, 2, 3 and onward, appending each parsed page to one list until a
 * page parses to null. It then hands the list to handler, which shows a toast when the list is
 * null and otherwise sets InfoAdapter. The adapter reads the list field, so it is attached only
 * after handler has stored the result.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.company.PersonRegisterMangerFragmentActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.util.List;

import org.json.JSONObject;

/** 信息登记：已录用的兼职（逐页取完），每项可添加登记信息 */
public class InfoCheckActivity extends Activity {
	private ListView info_check_list;
	/**
	 * Set only by handler; null means the first page already came back empty.
	 */
	private List<RecentJob> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_check_layout);
		CrashHandler.getInstance().init(getApplicationContext());
		((TextView) findViewById(R.id.title)).setText("信息登记");
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		info_check_list = (ListView) findViewById(R.id.info_check_list);
		new Thread() {
			public void run() {
				try {
					List<RecentJob> all = null;
					// Pages start at 1, and the loop has no upper bound: it ends only when the
					// data field parses to null.
					for (int p = 1;; p++) {
						String data = HttpClient.sendGetRequest("https://www.runningseven.example/Api/User/Job/singList"
								+ Constant.ACCESS_TOKEN + "&p=" + p, null, null);
						List<RecentJob> page = JSON.parseObject(new JSONObject(data).getString("data"),
								new TypeReference<List<RecentJob>>() {
								});
						if (page == null) {
							break;
						}
						// The first page becomes the accumulator, and later pages are appended to
						// it.
						if (all == null) {
							all = page;
						} else {
							all.addAll(page);
						}
					}
					// all is still null here when page 1 was already empty, which handler reports
					// as having no hired jobs.
					Message msg = new Message();
					msg.obj = all;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// On any error nothing is sent to handler, so the list stays empty and no
					// message appears.
					e.printStackTrace();
				}
			}
		}.start();
		ExitApplication.getInstance().addActivity(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			list = (List<RecentJob>) msg.obj;
			if (list == null) {
				Toast.makeText(InfoCheckActivity.this, "你还没有被录用的兼职", Toast.LENGTH_SHORT).show();
				return;
			}
			// Attached only once list is non-null, because the adapter's getCount() reads it
			// directly.
			info_check_list.setAdapter(new InfoAdapter());
		}
	};

	class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, but every view below is rebound, click listener included, so a
			// recycled row never keeps the previous job.
			if (convertView == null) {
				convertView = LayoutInflater.from(InfoCheckActivity.this).inflate(R.layout.item_info_check_layout, parent, false);
			}
			final RecentJob job = list.get(position);
			((TextView) convertView.findViewById(R.id.info_check_name)).setText(job.getTitle());
			((TextView) convertView.findViewById(R.id.info_check_company)).setText(job.getBus_name());
			((TextView) convertView.findViewById(R.id.info_check_salary)).setText("¥\t" + job.getWages() + job.getUnit());
			((TextView) convertView.findViewById(R.id.info_check_district)).setText(job.getRegion_name());
			convertView.findViewById(R.id.add_info_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(InfoCheckActivity.this, PersonRegisterMangerFragmentActivity.class);
					// The next screen gets the job's uid as bus_id and its id as job_id.
					intent.putExtra("bus_id", job.getUid());
					intent.putExtra("job_id", job.getId());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
