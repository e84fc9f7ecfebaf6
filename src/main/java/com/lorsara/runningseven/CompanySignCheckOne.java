/*
 * Shows the sign-in dates for one job and lets the user search sign-ins by a person's name; both
 * paths open CompanySignCheckTwo for detail. On start it fetches the date list for the job id from
 * the Intent. A search posts that job id together with the entered name. Both requests run on
 * worker threads and report back to handler by message code: 3 fills the list, 1 opens the detail
 * screen for the search, and 2 shows a not-found toast. A row tap uses the stored list to pass the
 * tapped date on.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CompanySignCheckOne extends Activity implements AdapterView.OnItemClickListener {
	private ListView listview;
	private EditText signcheck_edt;
	/**
	 * Set when handler receives code 3; onItemClick indexes into it, so taps only work once the
	 * list has loaded.
	 */
	private List<RecentJob> list;
	private ImageButton btn_back, com_sign_btn, signcheck_imgbtn_serch;
	private Button com_sign_search;
	private RelativeLayout signcheck_rel;
	/**
	 * A value of 1 means the search bar is hidden and 0 means it is shown. It starts at 1, so the
	 * first tap on the search button shows the bar.
	 */
	private int mark = 1;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_signcheck_one);
		 /**
		  * 注册未捕获异常捕获器
		  */
		    CrashHandler crashHandler = CrashHandler.getInstance();  
	        crashHandler.init(getApplicationContext());  
		
		com_sign_btn = (ImageButton) findViewById(R.id.com_sign_btn);
		com_sign_btn.setVisibility(View.VISIBLE);
		com_sign_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		signcheck_edt = (EditText) findViewById(R.id.signcheck_edt);
		com_sign_search = (Button) findViewById(R.id.com_sign_search);
		signcheck_imgbtn_serch = (ImageButton) findViewById(R.id.signcheck_imgbtn_serch);
		signcheck_rel = (RelativeLayout) findViewById(R.id.signcheck_rel);

		// 切换搜索栏的显示与隐藏
		com_sign_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mark == 1){
					mark=0;
					signcheck_rel.setVisibility(View.VISIBLE);
				} else {
					mark=1;
					signcheck_rel.setVisibility(View.GONE);
				}
			}
		});

		listview = (ListView) findViewById(R.id.com_sign_list);
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		listview.setOnItemClickListener(this);
		// Loads the date list as soon as the screen is built; search results come later only from
		// the search button.
		personLogin();

		signcheck_imgbtn_serch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String str = signcheck_edt.getText().toString();
				// An empty box sends no request; any other text, including only spaces, starts a
				// search.
				if (!str.equals("")) {
					personLogin1(str);
				}
			}
		});
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * 获取该职位的签到日期列表
	 */
	private void personLogin() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 定义一个Map用来存放请求的参数

					Intent intent = getIntent();
					String id = intent.getStringExtra("id");
					Map<String, String> maps1 = new HashMap<String, String>();
					// The job id from the Intent is sent as jid; a missing extra puts null there.
					maps1.put("jid", id);
					String countryInfoUrl = "https://www.jobsite.example/Api/Bus/Sign/datelist"
							+ Constant.ACCESS_TOKEN;
					// 通过自行拼好的url和定义好的请求参数来发起请求并获取结果
					String recentJobs = HttpClient.Get(countryInfoUrl, maps1,
							null);
					JSONObject reValue = new JSONObject(recentJobs);
					String da = reValue.getString("data");

					// fastjson turns the data field into RecentJob objects. Any failure here goes
					// to the catch, which only logs, so the list stays empty.
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});

					Message msg = new Message();
					msg.what = 3;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("错误", e.toString());

				}
			}
		}).start();
	}

	/**
	 * 跳转到根据人名查询的详细信息
	 */

	private void personLogin1(final String name) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 定义一个Map用来存放请求的参数

					Intent intent = getIntent();
					String id = intent.getStringExtra("id");
					Map<String, String> maps1 = new HashMap<String, String>();
					maps1.put("jid", id);
					// The typed name is sent as search, next to the same jid that the date list
					// uses.
					maps1.put("search", name);
					String countryInfoUrl = "https://www.jobsite.example/Api/Bus/Sign/signSearch"
							+ Constant.ACCESS_TOKEN;
					// 通过自行拼好的url和定义好的请求参数来发起请求并获取结果
					Log.e("搜索搜索", maps1.toString());
					String recentJobs = HttpClient.sendPostRequest(
							countryInfoUrl, maps1, "utf-8");
					Log.e("搜索搜索", recentJobs);
					JSONObject reValue = new JSONObject(recentJobs);
					String da = reValue.getString("data");

					// When data holds the text "null" there is no match, so code 2 is sent instead
					// of a list.
					if (!da.equals("null")) {
						List<RecentJob> list = JSON.parseObject(da,
								new TypeReference<List<RecentJob>>() {
								});
						Message msg = new Message();
						msg.what = 1;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("错误", e.toString());

				}
			}
		}).start();
	}

	/**
	 * Created on the main thread during field setup, so its messages are handled on the main
	 * looper where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = getIntent();
				String id = intent.getStringExtra("id");
				Intent intent2 = new Intent();
				intent2.putExtra("id", id);
				intent2.putExtra("adddata", "null");
				// The search text is read from the box when the reply arrives. adddata and mark
				// are set to the string "null" because this path carries a name, not a date.
				intent2.putExtra("search", signcheck_edt.getText().toString());
				intent2.putExtra("mark", "null");
				intent2.setClass(CompanySignCheckOne.this,
						CompanySignCheckTwo.class);
				startActivity(intent2);

				break;
			case 2:
				Toast.makeText(getApplicationContext(), "搜索的人名不存在", Toast.LENGTH_SHORT).show();

				break;
			case 3:

				// Keeps the list for onItemClick and replaces the adapter with a new one over it.
				list = (List<RecentJob>) msg.obj;
				JobAdapter adapter = new JobAdapter(
						CompanySignCheckOne.this, list);
				listview.setAdapter(adapter);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 跳转到下级
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		Intent intent2 = new Intent();
		intent2.setClass(this, CompanySignCheckTwo.class);
		// Passes the job id on together with the tapped row's date; search is the string "null"
		// because this path goes by date, not by name.
		intent2.putExtra("id", id);
		// arg2 is the tapped position; it matches list because the adapter was built over that
		// same list.
		intent2.putExtra("adddata", list.get(arg2).getAdd_date());
		intent2.putExtra("search", "null");
		startActivity(intent2);
	}

	class JobAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private List<RecentJob> list;

		public JobAdapter(Context con, List<RecentJob> list) {
			this.context = con;
			// from is a static method, so it runs through the class even though the field is still
			// null at this point.
			this.mInflater = mInflater.from(con);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so a failed or empty parse shows an empty list.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row and looks up its views only when no recycled view is given; recycled
			// rows reuse the ViewHolder kept in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_company_signcheck_txt, parent, false);

				viewHolder.item_comsign_txt_main = (TextView) convertView
						.findViewById(R.id.item_comsign_txt_main);

				viewHolder.item_comsign_txt_one = (TextView) convertView
						.findViewById(R.id.item_comsign_txt_one);

				viewHolder.item_comsign_shijian = (TextView) convertView
						.findViewById(R.id.item_comsign_shijian);

				viewHolder.item_comsign_txt_two = (TextView) convertView
						.findViewById(R.id.item_comsign_txt_two);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each row shows its sign-in count and its add_date.
			viewHolder.item_comsign_txt_main
					.setText(list.get(position).getCount());
			viewHolder.item_comsign_shijian.setText(list.get(position)
					.getAdd_date());

			return convertView;
		}

		class ViewHolder {
			TextView item_comsign_txt_one;
			TextView item_comsign_shijian;
			TextView item_comsign_txt_two;
			TextView item_comsign_txt_main;

		}
	}
}
