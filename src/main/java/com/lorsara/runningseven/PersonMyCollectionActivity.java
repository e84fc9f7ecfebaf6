/*
 * Shows the user's collected jobs in a pull-to-refresh list and opens a job's detail screen on
 * tap. applyData fetches the collection and applyData2 fetches a further page numbered by p, each
 * on a background thread. Both hand parsed RecentJob lists to handler, which runs on the main
 * thread and either replaces list and rebuilds the adapter (what 1) or appends to list (what 2).
 * The fields list, p and mark are shared by these paths: onRefresh resets p and mark, and
 * onLoadMore advances p and stops requesting once mark is false. JobAdapter draws each job with
 * its positive-rating percentage, which the click handler computes again to pass on.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.companyactivity.ReleaseJobContentActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.TimeParseUtil;
import com.lorsara.runningseven.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人的收藏的列表
 */
public class PersonMyCollectionActivity extends Activity implements
		XListView.IXListViewListener {
	private ImageButton btn_back;
	// 列表
	XListView listview_myapplication;
	Button shenqingzhong, shibai, chenggong;
	TextView headerText;
	Button btn_header_right;
	/**
	 * The data on screen; the adapter, the click handler and paging all read or extend this same
	 * list. It is null until handler first gets data, and becomes null again when the server
	 * returns an empty collection.
	 */
	List<RecentJob> list;
	JobAdapter adapter;
	/**
	 * Holds only the most recent page from applyData2 before its items are copied into list.
	 */
	private List<RecentJob> list_1;

	private int phone_id; // 账号ID
	private int chat_id; // 到聊天界面的id
	/**
	 * Written by the click handler (with a trailing "%") and by JobAdapter.getView (number only);
	 * the click handler recomputes it before putting it in the intent, so getView's value never
	 * reaches the detail screen.
	 */
	private String haoping_lv; //好评率

	private int delete_id; // 删除的id
	/**
	 * Page number sent by applyData2; it starts at 1 and onLoadMore increments before fetching, so
	 * the first pull-up asks for page 2.
	 */
	private int p=1; //当前分页
	/**
	 * Cleared when a page comes back empty; while false, onLoadMore sends no request, and only
	 * onRefresh sets it back to true.
	 */
	private Boolean mark=true; //判断是否加载数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler = CrashHandler.getInstance();  
        // 注册crashHandler  
        crashHandler.init(getApplicationContext());  
		setContentView(R.layout.person_mycollection_activity);
		// Init must run before applyData because handler writes into listview_myapplication when
		// the data arrives.
		Init();
		applyData();
		ExitApplication.getInstance().addActivity(this);
	}

	int flag = 1; // 判断点击的是否是条目

	/**
	 * 重写返回来
	 */
	 protected void onResume() {
	     super.onResume();
		 // Reloads the list each time the screen returns to the foreground, for example after
		 // ReleaseJobContentActivity; this goes through what 1 and so drops pages added by
		 // pull-up.
		 applyData();
	 }
	/**
	 * 初始化
	 */
	private void Init() {
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("我的收藏");
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		listview_myapplication = (XListView) findViewById(R.id.listview_mycollection);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PersonMyCollectionActivity.this.onBackPressed();
				
			}
		});
		// This activity receives the list's refresh and load-more callbacks, and pull-up loading
		// is switched on.
		listview_myapplication.setXListViewListener(this);
		listview_myapplication.setPullLoadEnable(true);
		listview_myapplication.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The clicked position minus one is used as the index into list, so the
						// entry for position n is list.get(n - 1).
						String id = list.get(arg2 - 1).getId();
						Intent intent = new Intent(
								PersonMyCollectionActivity.this,
								ReleaseJobContentActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("tag", "2");
						if(list.size()>0){
							intent.putExtra("hist", list.get(arg2-1).getHits());
							String one = list.get(arg2-1).getRat_noe();
							String tow = list.get(arg2-1).getRat_tow();
                            String tree = list.get(arg2-1).getRat_tree();
                            String four = list.get(arg2-1).getRat_four();
                            // Rating counts arrive as strings; a non-numeric count makes
                            // Float.parseFloat throw NumberFormatException.
                            float haoping = Float.parseFloat(one);
                            float zhongping_1 = Float.parseFloat(tow);
                            float zhongping_2 = Float.parseFloat(tree);
                            float chaping = Float.parseFloat(four);
                            // The sum is truncated to int only to test whether any ratings exist;
                            // a float total of 0.5 truncates to 0 and gives "没有记录".
                            int Rat = (int) (haoping + zhongping_1 + zhongping_2 + chaping);
                            if (Rat > 0) {
                                // The percentage uses the float sum, e.g. counts 7, 2, 0, 1 give 7
                                // / 10 * 100 = 70, passed on as "70%".
                                int haopings = (int) ( (haoping/(haoping + zhongping_1 + zhongping_2 + chaping)) * 100);
                                haoping_lv = String.valueOf(haopings) + "%";
                            } else {
                                haoping_lv = "没有记录";
                            }
                            intent.putExtra("haoping_lv", haoping_lv);
						}else{
				               intent.putExtra("hist", list.get(arg2-1).getHits());
	                            String one = list.get(arg2-1).getRat_noe();
	                            String tow = list.get(arg2-1).getRat_tow();
	                            String tree = list.get(arg2-1).getRat_tree();
	                            String four = list.get(arg2-1).getRat_four();
	                            float haoping = Float.parseFloat(one);
	                            float zhongping_1 = Float.parseFloat(tow);
	                            float zhongping_2 = Float.parseFloat(tree);
	                            float chaping = Float.parseFloat(four);
	                            int Rat = (int) (haoping + zhongping_1 + zhongping_2 + chaping);
	                            if (Rat > 0) {
	                                int haopings = (int) ((haoping/(haoping + zhongping_1 + zhongping_2 + chaping)) * 100);
	                                haoping_lv = String.valueOf(haopings) + "%";
	                            } else {
	                                haoping_lv = "没有记录";
	                            }
	                            intent.putExtra("haoping_lv", haoping_lv);
	                    }
						intent.putExtra("shoucang_mark", "1");
						startActivity(intent);
					}
				});
	}

	/**
	 * 访问接口
	 */
	private void applyData() {
		// The request runs off the main thread; the views are only changed through handler.
		new Thread() {
			public void run() {
				String url;
				try {
					// No p parameter is sent here, unlike applyData2.
					url = "https://www.jobsite.example/Api/User/Collect";
					String url_1 = url + Constant.ACCESS_TOKEN;
					String application = HttpClient.sendGetRequest(url_1,null,null);
					JSONObject data = new JSONObject(application);
					Log.e("data++>>", data.toString());
					// Only a message of "success" leads to a handler message; any other reply, or
					// any exception, leaves the screen as it was.
					if (data.getString("message").equals("success")) {
						String da = data.getString("data");
						// An empty data string means no collections: a null obj makes handler hide
						// the list and show a toast.
						if(da.equals("")){
							Message msg = new Message();
							msg.what = 1;
							msg.obj = null;
							handler.sendMessage(msg);
							
						}else{
							// fastjson maps the data JSON array onto a list of RecentJob objects.
							List<RecentJob> list = JSON.parseObject(da,
									new TypeReference<List<RecentJob>>(){});
							Message msg = new Message();
							msg.what = 1;
							msg.obj = list;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

	}
	
	/**
	 * 分页取更多数据
	 */
	private void applyData2() {
		new Thread() {
			public void run() {
				String url;				
				try {
					Map<String, String> maps = new HashMap<String, String>();
					// The page number goes to HttpClient.Get in the parameter map under key p.
					maps.put("p", p+"");
					url = "https://www.jobsite.example/Api/User/Collect";
					String url_1 = url + Constant.ACCESS_TOKEN;
					String application = HttpClient.Get(url_1, maps,null);
					Log.e("application>>>", application);
					JSONObject data = new JSONObject(application);
					// Unlike applyData, the message field is not checked here.
					String da = data.getString("data");
					// An empty data string ends paging: mark is cleared so later pull-ups send
					// nothing, and what 3 shows the "no more data" toast.
					if(da.equals("")){
						mark=false;
						handler.sendEmptyMessage(3);
						
					}else{
						List<RecentJob> list = JSON.parseObject( da,
								new TypeReference<List<RecentJob>>(){});
						Message msg = new Message();
						msg.what = 2;
						msg.obj = list;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}


	/**
	 * Created on the main thread, so handleMessage runs there and may change views. what 1
	 * replaces the list, what 2 appends a page and what 3 reports that no pages remain.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null && msg.what == 1) {
				// The list is replaced wholesale, so a refresh discards pages appended earlier.
				list = (List<RecentJob>) msg.obj;
				if (list != null) {
					adapter = new JobAdapter(PersonMyCollectionActivity.this, list);
					listview_myapplication.setAdapter(adapter);
					// An empty but non-null list hides the list view without a toast.
					if(list.size()==0){
					   listview_myapplication.setVisibility(View.INVISIBLE);
					}
				} else {
					listview_myapplication.setVisibility(View.INVISIBLE);
					Toast toast = Toast.makeText(getApplicationContext(),
							"你还没有收藏,快去收藏吧", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			if(msg.what==2){
				list_1=(List<RecentJob>) msg.obj;
				// A page that arrives before any first load starts a new list.
				if(list==null) list=new ArrayList<RecentJob>();
				for (int i = 0; i < list_1.size(); i++) {
					list.add(list_1.get(i));
					 // Each appended item binds a new adapter over the whole list.
					 JobAdapter adapter1=new JobAdapter(PersonMyCollectionActivity.this, list);
					 listview_myapplication.setAdapter(adapter1);
					 if(list.size()>10){
						 
						 // Selects the first row of the last block of ten, e.g. 23 items give (23
						 // - 1) / 10 = 2 and position 20; with 10 items or fewer no selection is
						 // made.
						 int size=(list.size()-1)/10;
						 int position=size*10;
						 listview_myapplication.setSelection(position);
					 }
				 }
			}
			if(msg.what==3){
				Toast.makeText(PersonMyCollectionActivity.this, "抱歉，没有更多数据", Toast.LENGTH_SHORT).show();
			}
		}
	};
	// 判断点击的位置
	int position = 0;
	// 下拉刷新
	public void onRefresh() {
		// Resets paging so the next pull-up asks for page 2 again, then reloads from the start.
		p=1;
		mark=true;
		applyData();
		// onLoad runs right after the thread starts, so the indicator stops before the reply
		// arrives.
		onLoad();
	}

	// 上拉加载更多
	public void onLoadMore() {
		// p advances even when mark is false, so it keeps counting past the last page.
		p++;
		if(mark){
			applyData2();
		}
		onLoad();
	}

	/**
	 * Ends both the pull-down and pull-up indicators and sets the refresh label to "刚刚".
	 */
	private void onLoad() {
		listview_myapplication.stopRefresh();
		listview_myapplication.stopLoadMore();
		listview_myapplication.setRefreshTime("刚刚");

	}

	// 适配器
	class JobAdapter extends BaseAdapter {
		/**
		 * Caches a row's views so findViewById runs only when the row is first inflated; status
		 * and job_status both look up job_status_1.
		 */
		class ViewHolder {
			TextView status;
			TextView jobName,distance;
			TextView price;
			TextView locName,job_status;
			TextView updateTime;
			ImageView job_status_bg;
		}

		private Context context;
		private LayoutInflater mInflater;
		private List<RecentJob> list;

		public JobAdapter(Context context, List<RecentJob> list) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Passing parent with false applies the parent's layout params without attaching
				// the row; the list view attaches it itself.
				convertView = mInflater.inflate(R.layout.item_recent_job_list,parent, false);
				viewHolder.status = (TextView) convertView.findViewById(R.id.job_status_1);
				viewHolder.jobName = (TextView) convertView.findViewById(R.id.lg_job_name);
				viewHolder.distance = (TextView) convertView.findViewById(R.id.lg_job_distance);
				viewHolder.price = (TextView) convertView.findViewById(R.id.lg_job_price);
				viewHolder.locName = (TextView) convertView.findViewById(R.id.lg_job_loc);
				viewHolder.updateTime = (TextView) convertView.findViewById(R.id.lg_job_update_time);
				viewHolder.job_status_bg = (ImageView) convertView.findViewById(R.id.job_status_bg_1);
                viewHolder.job_status = (TextView) convertView.findViewById(R.id.job_status_1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.jobName.setTextColor(Color.parseColor("#FFFFFF"));
			viewHolder.jobName.setText(list.get(position).getTitle());
			viewHolder.price.setText("¥\t" + list.get(position).getWages());
			viewHolder.locName.setText(list.get(position).getA_name());
			viewHolder.locName.setTextColor(Color.parseColor("#FFFFFF"));
			viewHolder.updateTime.setTextColor(Color.parseColor("#FFFFFF"));
			long nowTime = System.currentTimeMillis();//获取手机当前时间
			// add_time is in seconds, so it is multiplied by 1000 before being subtracted from the
			// current time; time is the job's age in milliseconds.
			long time = nowTime - Long.parseLong(list.get(position).getAdd_time()) * 1000;//时间戳 乘以1000 单位变换
			viewHolder.updateTime.setText(TimeParseUtil.timeparse(time));
			// Ages over one day (86,400,000 ms) are formatted by TimeParseUtil.
			if(time>(1000 *60 * 60 * 24)){
				//格式化输出
                viewHolder.updateTime.setText(TimeParseUtil.timeparse(time));
            } else {
                //格式化输出
                Long time_1 = time/(1000 * 60 * 60 );
                // Otherwise whole hours are shown, e.g. 2.5 hours truncates to 2 and shows "2小时前";
                // anything under one hour shows "小于一小时".
                if(time_1 < 1) {
                    viewHolder.updateTime.setText("小于一小时");
                } else {
                    viewHolder.updateTime.setText(time_1.toString() + "小时前");
                }
            }
			//获取好评,中评,差评
            String one = list.get(position).getRat_noe();
            String tow = list.get(position).getRat_tow();
            String tree = list.get(position).getRat_tree();
            String four = list.get(position).getRat_four();
            float haoping = Float.parseFloat(one);
            float zhongping_1 = Float.parseFloat(tow);
            float zhongping_2 = Float.parseFloat(tree);
            float chaping = Float.parseFloat(four);
            // Same rating rule as the click handler; the percentage also picks the badge image:
            // below 50 chaping, 50 to 69 zhongping, 70 and above haoping, e.g. 65% gets zhongping.
            int Rat = (int) (haoping + zhongping_1 + zhongping_2 + chaping);
            if (Rat > 0) {
                int haopings = (int) ((haoping/(haoping + zhongping_1 + zhongping_2 + chaping)) * 100);
                haoping_lv = String.valueOf(haopings);
                viewHolder.job_status.setText(haopings+"%");
                if(haopings <50){
                	viewHolder.job_status_bg.setImageResource(R.drawable.chaping);//差评
     
                }
                if(haopings< 70 && haopings>=50){
                	viewHolder.job_status_bg.setImageResource(R.drawable.zhongping);//中评
                    
                }
                if(haopings >= 70){
                	viewHolder.job_status_bg.setImageResource(R.drawable.haoping);//好评
                }
            } else {
                // With no ratings the circle01 image and "没有记录" are shown.
                viewHolder.job_status_bg.setImageResource(R.drawable.circle01);
                viewHolder.job_status.setText("没有记录");
                haoping_lv = "没有记录";
            }
			// The view named distance shows the job's hit count.
			viewHolder.distance.setText(list.get(position).getHits());
			return convertView;
		}

	}
}
