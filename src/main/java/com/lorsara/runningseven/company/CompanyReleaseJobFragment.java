/*
 * Shows a company's posted jobs in a pull-to-refresh list and lets the company open, edit or
 * delete each one. Network calls run on background threads. Each parses the JSON data array into
 * RecentJob objects and posts it to the Handler, which flags jobs whose ids appear in
 * CompanyHomepageActivity's two static id lists, builds a new JobAdapter and sets it on the list.
 * Page 1 is loaded on create, resume, refresh and after a delete; load-more fetches page p and
 * appends it. The refresh and load-more paths share the page counter p and the mark flag, and list
 * holds the data that the adapter and item clicks read.
 */
package com.lorsara.runningseven.company;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.CompanyUpdateJob;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.companyactivity.CompanyHomepageActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.TimeParseUtil;
import com.lorsara.runningseven.view.XListView;
import com.lorsara.runningseven.view.XListView.IXListViewListener;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompanyReleaseJobFragment extends Activity implements
		OnItemClickListener, IXListViewListener {
	private TextView title;
	private ImageView searchBtn;
	private ImageButton btn_back;
	private XListView listview;
	/**
	 * Rows currently shown: replaced by each page-1 load, grown by each later page, and indexed by
	 * onItemClick.
	 */
	private List<RecentJob> list;
	private List<RecentJob> list_1;
	/**
	 * Page number for load-more: reset to 1 on refresh and resume, and incremented before each
	 * load-more request.
	 */
	private int p = 1;
	String state = "1";
	/**
	 * Becomes false once the server answers a page with a null data field, which stops further
	 * load-more requests until a refresh or resume sets it back.
	 */
	private Boolean mark=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.company_releasejob_fragment);
		title = (TextView) findViewById(R.id.xiaoqi);
		searchBtn = (ImageView) findViewById(R.id.searchBtn);
		title.setText("发布管理");
		searchBtn.setVisibility(View.INVISIBLE);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listview = (XListView) findViewById(R.id.listview_release_job);
		listview.setOnItemClickListener(this);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		// Starts the first page fetch; its result arrives later through handler message 1.
		personLogin();
		Toast.makeText(this, "点击列表进入详细管理", Toast.LENGTH_LONG).show();
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first press of a held back key opens the homepage with tag "5" and sets
		// Constant.OTHER_BACK. The event still goes to super, so the default back handling runs as
		// well.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(CompanyReleaseJobFragment.this,
					CompanyHomepageActivity.class);
			intent.putExtra("tag", "5");
			Constant.OTHER_BACK = 1;
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the main thread and is the only place the list and adapter change: what 20 is a
	 * delete result, 1 a fresh first page, 2 an appended page and 3 the end of data.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 20:
				String data = (String) msg.obj;
				Toast.makeText(getApplicationContext(), data, Toast.LENGTH_SHORT)
						.show();
				// After a delete the first page is fetched again, so the list shows the server's
				// current jobs.
				personLogin();
				break;
			case 1:
				// 刷新，替换为新数据
				list = (List<RecentJob>) msg.obj;
				// A job whose id is in job_id_msg gets msg_type aj_num, and one in job_id_msg1
				// gets com_num; both set unfinish to true. When an id is in both lists the second
				// loop runs last, leaving com_num.
				if (list != null && list.size() > 0) {
				for (int i= 0; i < list.size(); i++) {
					for (int j = 0; j < CompanyHomepageActivity.job_id_msg.size(); j++) {
						if (CompanyHomepageActivity.job_id_msg.get(j).equals(
								list.get(i).getId())) {
							list.get(i).setUnfinish("true");
							list.get(i).setMsg_type("aj_num");
						}
					}
					for (int m = 0; m < CompanyHomepageActivity.job_id_msg1.size(); m++) {
						if (CompanyHomepageActivity.job_id_msg1.get(m).equals(
								list.get(i).getId())) {
							list.get(i).setUnfinish("true");
							list.get(i).setMsg_type("com_num");
						}
					}
				}
				}
				JobAdapter adapter = new JobAdapter(CompanyReleaseJobFragment.this,
						list);
				listview.setAdapter(adapter);
				break;
			case 2:
				// 上拉加载，添加数据
				list_1 = (List<RecentJob>) msg.obj;
				// list can still be null if no first page has arrived, so it is created before
				// appending.
				if (list == null) {
					list = new ArrayList<RecentJob>();
				}
				for (int i = 0; i < list_1.size(); i++) {
					list.add(list_1.get(i));
				}
				// The whole list, not only the new page, is matched against both id lists again.
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < CompanyHomepageActivity.job_id_msg.size(); j++) {
						if (CompanyHomepageActivity.job_id_msg.get(j).equals(
								list.get(i).getId())) {
							list.get(i).setUnfinish("true");
							list.get(i).setMsg_type("aj_num");
						}
					}
					for (int m = 0; m < CompanyHomepageActivity.job_id_msg1.size(); m++) {
						if (CompanyHomepageActivity.job_id_msg1.get(m).equals(
								list.get(i).getId())) {
							list.get(i).setUnfinish("true");
							list.get(i).setMsg_type("com_num");
						}
					}
				}
				JobAdapter adapter_1 = new JobAdapter(CompanyReleaseJobFragment.this,
						list);
				listview.setAdapter(adapter_1);
				// Scrolls to the first row of the last block of ten. With 23 rows, (23-1)/10 = 2,
				// and 2 times 10 gives position 20.
				if (list.size() > 10) {
					int select = (list.size()-1)/10;
					select = select * 10;
					listview.setSelection(select);
				}
				break;

			case 3: {
				Toast.makeText(getApplicationContext(), "抱歉，没有更多数据",
						Toast.LENGTH_SHORT).show();

			}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Always requests page 1 whatever p holds. A network or parse failure is only printed, so the
	 * list stays as it was.
	 */
	private void personLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				String recentJobs;
				String da;
				try {
					maps.put("p", 1 + "");
					// 返回的json类型
					recentJobs = HttpClient.Get("https://api.jobs.example/Api/Bus/Job"
							+ Constant.ACCESS_TOKEN, maps, null);
					// The response is an object whose data field holds the job array, which
					// fastjson maps to RecentJob objects.
					JSONObject data = new JSONObject(recentJobs);
					da = data.getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});

					// 消息对象
					android.os.Message message = new android.os.Message();
					message.what = 1;
					message.obj = list;
					// 发送消息
					handler.sendMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	private void personLogin2() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				String recentJobs;
				String da;
				try {
					maps.put("p", p + "");
					// 返回的json类型
					recentJobs = HttpClient.Get("https://api.jobs.example/Api/Bus/Job"
							+ Constant.ACCESS_TOKEN, maps, null);
					JSONObject data = new JSONObject(recentJobs);
					da = data.getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					// 消息对象
					if ("null".equals(da)) {
						mark=false;
						handler.sendEmptyMessage(3);
					}else{
						android.os.Message message = new android.os.Message();
						message.what = 2;
						message.obj = list;
						// 发送消息
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Asks the server to delete the job with the given id and passes the response's msg field to
	 * the handler as what 20, which shows it and reloads page 1. A failure is only logged, and
	 * nothing reloads.
	 */
	private void delete_job(final String id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				try {
					maps.put("jid", id);
					String recentJobs = HttpClient.Get(
							"https://api.jobs.example/Api/Bus/Job/jobdel"+Constant.ACCESS_TOKEN,
						maps, null);
					Log.e("删除的返回值",recentJobs);
					JSONObject data = new JSONObject(recentJobs);
					android.os.Message message = new android.os.Message();
					message.what = 20;
					message.obj = data.get("msg");
					// 发送消息
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("gs", "获取json字符串错误：" + e);
				}
			}
		}).start();

	}

	class ViewHolder {
		TextView title;
		TextView side;
		TextView area;
		TextView content;
	}

	/**
	 * Reads the list it was given and recycles rows through its own ViewHolder, which is stored as
	 * the row tag.
	 */
	class JobAdapter extends BaseAdapter {
		private List<RecentJob> list;

		public JobAdapter(Context context, List<RecentJob> list) {
			super();
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		private Context context;
		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A fresh row is inflated and its views are looked up once; a recycled row reuses the
			// holder from its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// 公司端发布管理列表
				convertView = mInflater.inflate(R.layout.item_recent_job_com_list, parent, false);
				viewHolder.jianzhi_gs_shanchu = (TextView) convertView
						.findViewById(R.id.jianzhi_gs_shanchu);
				viewHolder.jianzhi_gs_xiugai = (TextView) convertView
						.findViewById(R.id.jianzhi_gs_xiugai);
				viewHolder.status = (TextView) convertView
						.findViewById(R.id.job_status);
				viewHolder.jobName = (TextView) convertView
						.findViewById(R.id.job_name);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.job_distance);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.job_price);
				viewHolder.locName = (TextView) convertView
						.findViewById(R.id.job_loc);
				viewHolder.updateTime = (TextView) convertView
						.findViewById(R.id.job_update_time);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.job_distance);
				viewHolder.job_status_bg = (ImageView) convertView
						.findViewById(R.id.job_status_bg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Several checks set the status and hint texts in order, and each later match
			// overwrites the earlier ones: review state from is_auth, then the new-applicant hint
			// for aj_num, then the ended hint once the end time has passed, and last the state "1"
			// rules. A recycled row keeps the texts of its previous job if no check matches.
			if (list.get(position).getIs_auth().equals("0")) {
				viewHolder.status.setText("未审核");
				viewHolder.distance.setText(("请等待"));
				viewHolder.job_status_bg.setImageResource(R.drawable.circle01);
			}
			if (list.get(position).getIs_auth().equals("1")) {
				viewHolder.status.setText("审核通过");
				viewHolder.distance.setText(("已发布"));
				viewHolder.job_status_bg.setImageResource(R.drawable.circle02);
			}
				// Unfinished rows get a highlight background. Other rows are set transparent,
				// which clears any colour a recycled row still carries.
				if (list.get(position).getUnfinish() != null&& list.get(position).getUnfinish().equals("true")) {
					convertView.setBackgroundColor(Color.parseColor("#A39480"));
					if(list.get(position).getMsg_type() != null&& list.get(position).getMsg_type().equals("aj_num")){
						viewHolder.status.setText("求职管理");
						viewHolder.distance.setText(("有新应聘"));
				}
				}else{
					convertView.setBackgroundColor(Color.parseColor("#00000000"));
				}
			int markid = (int) System.currentTimeMillis();
			Timestamp time = new Timestamp(markid);
			// part_time_end is parsed as whole seconds and compared with the current time in
			// seconds. A non-numeric value throws NumberFormatException here.
			int endTime = Integer.valueOf(list.get(position)
					.getPart_time_end()).intValue();
			Long curtime = (System.currentTimeMillis() / 1000);
			String nowtime = curtime.toString();
			// 转换为int类型时间
			int nowtime_int = Integer.valueOf(nowtime).intValue();
			// 兼职结束时间已过
			if (endTime <= nowtime_int) {
				viewHolder.status.setText("项目管理");
				viewHolder.distance.setText(("请结束"));
			}
			// A state "1" row shows the unrated hint only when it is unfinished with msg_type
			// com_num. Otherwise it shows as completed with a transparent background, even if it
			// was highlighted above.
			if (list.get(position).getState().equals("1")) {
				if (list.get(position).getUnfinish() != null&& list.get(position).getUnfinish().equals("true")) {
					convertView.setBackgroundColor(Color.parseColor("#A39480"));
					if(list.get(position).getMsg_type() != null&& list.get(position).getMsg_type().equals("com_num")){
						viewHolder.status.setText("求职管理");
						viewHolder.distance.setText(("有未评价"));
					}else{
					convertView.setBackgroundColor(Color.parseColor("#00000000"));
					viewHolder.status.setText("项目管理");
					viewHolder.distance.setText(("已完成"));
					}
				}else{
					convertView.setBackgroundColor(Color.parseColor("#00000000"));
					viewHolder.status.setText("项目管理");
					viewHolder.distance.setText(("已完成"));
				}
			}
			viewHolder.jobName.setText(list.get(position).getTitle());
			viewHolder.price.setText("¥\t"
					+ list.get(position).getWages()
					+ list.get(position).getUnit());

			viewHolder.locName.setText(list.get(position).getRegion_name());

			Long getTime = 60 * 60 * 24 * 1000l;
			long nowTime = System.currentTimeMillis();
			// add_time is in seconds, so it is scaled by 1000 before subtracting; nowTime becomes
			// the age of the posting in milliseconds.
			nowTime = nowTime - Long.parseLong(list.get(position).getAdd_time())* 1000L;
			viewHolder.updateTime.setText(TimeParseUtil.timeparse(nowTime));
			// Ages over one day go to TimeParseUtil. Shorter ones show whole hours rounded down,
			// and any age under an hour shows as one hour. For example, 5,400,000 ms is 1.5 hours
			// and shows 1 hour, as does 1,800,000 ms.
			if (nowTime > getTime) {//转换成几天几个月前
				viewHolder.updateTime
						.setText(TimeParseUtil.timeparse(nowTime));
			} else {
				// 如果小于一天，还按小时显示吧
				Long getTime_1 = 60 * 60 * 1000l;
				Long getTime_2 = nowTime / getTime_1;
				if (getTime_2 < 1l) {
					viewHolder.updateTime.setText("1小时前");
				} else {
					viewHolder.updateTime.setText(getTime_2.toString() + "小时前");
				}
			}
			// position is final, so the dialog buttons act on the job this row was bound to.
			viewHolder.jianzhi_gs_shanchu
					.setOnClickListener(new OnClickListener() {
				
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(
									CompanyReleaseJobFragment.this)
									.setTitle("提示")
									.setMessage("是否确定删除")
									.setIcon(R.drawable.alertdialog_left_selector)
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// The delete runs in the background, and the list
													// refreshes only when handler message 20 arrives.
													delete_job(list.get(position).getId());
													
													setResult(Activity.RESULT_OK);
												}

											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {

												}
											}).show();
						}
					});
			
			//修改页面入口
			viewHolder.jianzhi_gs_xiugai
					.setOnClickListener(new OnClickListener() {
				
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(
									CompanyReleaseJobFragment.this)
									.setTitle("提示")
									.setMessage("点击确定进入修改界面")
									.setIcon(R.drawable.alertdialog_left_selector)
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// Opens the edit screen with the job id, marks the
													// result as OK and finishes this activity.
													Intent intent = new Intent();
													intent.setClass(CompanyReleaseJobFragment.this, CompanyUpdateJob.class);
													intent.putExtra("job_id", list.get(position).getId());
													startActivity(intent);
													setResult(Activity.RESULT_OK);
													finish();
												}

											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {

												}
											}).show();
						}
					});
			
			return convertView;
		}

		class ViewHolder {

			TextView jobName;
			TextView locName;
			TextView price;
			TextView updateTime;
			TextView distance;
			TextView status;
			ImageView job_status_bg;
			TextView jianzhi_gs_shanchu;
			TextView jianzhi_gs_xiugai;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The clicked position is one ahead of the list index, so position - 1 picks the job. The
		// extras carry its id, title and wages, plus tag "1" when the job is unfinished.
		String id = list.get(position - 1).getId();
		/*
		 * 将选中的数据对应的id,传到下个activity
		 */
		Intent intent = new Intent(this,
				CompanyJianZhiMangerFragmentActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", list.get(position - 1)
				.getTitle());
		intent.putExtra("wages", list.get(position - 1)
				.getWages());
		if (list.get(position - 1).getUnfinish()!=null&& list.get(position - 1).getUnfinish().equals("true")) {
			intent.putExtra("tag", "1");
		}
		//index从0开始
		if (list.size() > 0) {
			int index = position - 1;
			intent.putExtra("hist", list.get(index).getHits());
			String rat_noe = list.get(index).getRat_noe();
			String rat_tow = list.get(index).getRat_tow();
			String rat_tree = list.get(index).getRat_tree();
			String rat_four = list.get(index).getRat_four();

			float rat_noe_1 = Float.parseFloat(rat_noe);
			float rat_tow_1 = Float.parseFloat(rat_tow);
			float rat_tree_1 = Float.parseFloat(rat_tree);
			float rat_four_1 = Float.parseFloat(rat_four);

			// The positive-rate extra is rat_noe's share of the four rating counts, truncated to a
			// whole percent: for 3, 1, 0 and 0 it is 3/4 * 100 = 75%. When the sum truncates to 0,
			// the not-yet-rated text is sent instead, so no division by zero happens.
			float in = rat_noe_1 + rat_tow_1 + rat_tree_1 + rat_four_1;
			int i = (int) in;
			String haoping_lv = "";
			if (i > 0) {
				int good;
				good = (int) ((rat_noe_1 / (rat_noe_1 + rat_tow_1 + rat_tree_1
						+ rat_four_1)) * 100f);
				haoping_lv = String.valueOf(good) + "%";
			} else {
				haoping_lv = "尚未评价";
			}
			intent.putExtra("haoping_lv", haoping_lv);
		}
		startActivity(intent);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Resets paging and the end flag, then reloads page 1.
		p = 1;
		mark = true;
		personLogin();
		// onLoad runs right away, so the refresh indicator stops before the request finishes.
		onLoad();
	}

	@Override
	protected void onResume() {
		// Each return to this screen reloads page 1 and re-enables load-more.
		p = 1;
		mark = true;
		personLogin();
		super.onResume();
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		// p grows even when mark is false, but a refresh or resume resets it to 1 before it is
		// used again.
		p = p + 1;
		if (mark) {
			personLogin2();
		}
		onLoad();
	}

	/**
	 * Stops both the header and footer animations and sets the refresh time label.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

}
