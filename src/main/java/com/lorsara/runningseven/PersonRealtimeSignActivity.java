/*
 * Shows a pull-to-refresh, load-more list of jobs the user can sign in to in real time. Each
 * network call runs on its own background thread and passes its parsed result to the main-thread
 * handler as a Message, keyed by what: 1 replaces the list, 2 appends a page, 3 reports no more
 * data, 5 starts a sign-in check, and 4 handles that check's time window. The fields list, p and
 * mark hold the paging state across onRefresh and onLoadMore. Tapping a row opens
 * PersonDataRegistrationActivity, while a row's sign-in button opens ActivityPerSignDetail only if
 * the current time falls inside the job's window.
 */
package com.lorsara.runningseven;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.HttpClients;
import com.lorsara.runningseven.view.XListView;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class PersonRealtimeSignActivity extends Activity implements XListView.IXListViewListener {
	Button btn_header_right;
	TextView headerText;
	private XListView listview_sign_job;
	/**
	 * Page number for the next load; it starts at 1 and onRefresh resets it to 1.
	 */
	private int p = 1;
	private  List<RecentJob> list;
	/**
	 * Stays true while more pages may exist; a "null" data page sets it false, which stops further
	 * page requests until onRefresh.
	 */
	private Boolean mark = true;
	private List<RecentJob> list_1;
	String jid;
	private ImageButton btn_back;
	HashMap<String, String> maptime;
	String start_time;
	String end_time;
	int start_timea;
	int end_timea;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_realtimesign_activity);
		CrashHandler crashHandler = CrashHandler.getInstance();   
		crashHandler.init(getApplicationContext());        
		headerText = (TextView) this.findViewById(R.id.title);
		headerText.setText("实时签到");
		btn_header_right = (Button) this.findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		btn_back = (ImageButton)this.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		listview_sign_job = (XListView)findViewById(R.id.listview_sign_job);
		listview_sign_job.setXListViewListener(this);
		listview_sign_job.setPullLoadEnable(true);
		
		listview_sign_job.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				Intent init = new Intent(PersonRealtimeSignActivity.this,PersonDataRegistrationActivity.class);
				// The clicked position is shifted down by one before indexing list, so that
				// position 1 maps to the first job.
				init.putExtra("id", list.get(postion-1).getId());
				startActivity(init);
			}
		});
		personLogin();
		ExitApplication.getInstance().addActivity(this);
	}
	private void personLogin() {
		new Thread() {
			public void run() {
				try {
					String url1 = "https://www.jobs.example/Api/User/Job/singList"+Constant.ACCESS_TOKEN;
					String data = HttpClient.sendGetRequest(url1,null,null);
					JSONObject object = new JSONObject(data);
					String da = object.getString("data");
					Log.e("实时签到列表", da);
					// Parses into a local list and hands it over through the Message, so only the
					// handler thread assigns the list field.
					List<RecentJob> list = JSON.parseObject(da, new TypeReference<List<RecentJob>>(){});
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("错误是", e.toString());
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void personLogin3(String id) {
		// Stored in a field because the anonymous thread below reads jid, and each new call
		// overwrites it.
		jid = id;
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> mapState = new HashMap<String, String>();
					mapState.put("jid", jid);
					String url1 = Constant.SIGN_TIME+Constant.ACCESS_TOKEN;
					String data = HttpClients.Get(url1,mapState,null);
					// Strips a leading byte-order mark, which would otherwise stop JSONObject from
					// parsing the response.
					JSONObject object = new JSONObject(removeBOM(data));
					String da = object.getString("data");
					
					// The data value is itself a JSON object, so it is parsed a second time to
					// read the window bounds.
					JSONObject dataa = new JSONObject( removeBOM(da));
					start_time = dataa.getString("start_time");
					end_time = dataa.getString("end_time");
					
					HashMap map = new HashMap<String, String>();
					map.put("start_time", start_time);
					map.put("end_time", end_time);
					map.put("jid", jid);
					Message msg = new Message();
					msg.what = 4;
					msg.obj = map;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("错误是", e.toString());
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void personLogin2() {
		new Thread() {
			public void run() {
				try {
					Map<String,String> maps = new HashMap<String, String>();
					maps.put("p",String.valueOf(p));
					String url1 = "https://www.jobs.example/Api/User/Job/singList"+Constant.ACCESS_TOKEN;
					String data = HttpClient.Get(url1, maps, null);
					JSONObject object = new JSONObject(data);
					String da = object.getString("data");
					// Android's org.json getString turns a JSON null into the text "null", which
					// marks the end of the pages.
					if(da.equals("null")){
						mark = false;
						handler.sendEmptyMessage(3);
					}
					else{
						List<RecentJob> list = JSON.parseObject(da, new TypeReference<List<RecentJob>>(){});
						Message msg = new Message();
						msg.what = 2;
						msg.obj = list;
						handler.sendMessage(msg);	
					}
				} catch (Exception e) {
					Log.e("错误是", e.toString());
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	@Override
	public void onRefresh() {
		// Resets the paging state so load-more starts again from page 2 after the first page is
		// reloaded.
		p = 1;
		mark = true;
		personLogin();
		// Runs at once, without waiting for the thread, so the list indicators stop before the new
		// data arrives.
		onLoad();
	}
	@Override
	public void onLoadMore() {
		// Counts up even when mark is false; for example, after the first load, the first
		// load-more requests p=2.
		p++;
		if(mark){
			personLogin2();	
		}
		onLoad();
	}
	
	private void onLoad() {
		listview_sign_job.stopRefresh();
		listview_sign_job.stopLoadMore();
		listview_sign_job.setRefreshTime("刚刚");
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj replaces list as a whole, and a new adapter is bound to it.
				if(msg!=null){
					list = (List<RecentJob>) msg.obj;
					homepageListAdapter adapter = 	new homepageListAdapter(PersonRealtimeSignActivity.this,list);	
					listview_sign_job.setAdapter(adapter);
				}
				break;
			case 2:
				 list_1 = (List<RecentJob>) msg.obj;
				 for(int i=0;i<list_1.size();i++){
						// Each item is appended to the shared list, and the adapter is rebuilt
						// after every single item.
						list.add(list_1.get(i));
						homepageListAdapter adapter = 	new homepageListAdapter(PersonRealtimeSignActivity.this,list);	
						listview_sign_job.setAdapter(adapter);
						if(list.size()>10){
							// Scrolls to the start of the last block of ten rows; with 23 items,
							// (23-1)/10 = 2, times 10 gives row 20.
							int abc =	(list.size()-1)/10;
							abc=abc*10;
							listview_sign_job.setSelection(abc);
						}
					}
				break;
			case 4:
				maptime = (HashMap<String, String>) msg.obj;
				start_time = maptime.get("start_time");
				// The window bounds arrive as strings and must parse as whole numbers to be
				// compared with the clock below.
				start_timea=Integer.parseInt(start_time);
				end_time = maptime.get("end_time");
				end_timea=Integer.parseInt(end_time);
				String ida  = maptime.get("jid");
				Date date=new Date();
				// Current time in whole seconds, so start and end are compared as seconds.
				long timeStamp = System.currentTimeMillis()/1000;
				String curTime=new Timestamp(timeStamp).toString();   
				Log.e("签到时间","开始时间---"+start_time+"--结束时间---"+end_timea);

				// Both ends are exclusive, so a time exactly equal to start or end falls through
				// to the "not in working time" toast.
				if(timeStamp>start_timea&&timeStamp<end_timea){
					Intent intent = new Intent();
					intent.setClass(PersonRealtimeSignActivity.this,
								ActivityPerSignDetail.class);
						intent.putExtra("id", ida);
						startActivity(intent);
				}else{
					Toast.makeText(PersonRealtimeSignActivity.this, "不在工作时间无法签到！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				Toast.makeText(PersonRealtimeSignActivity.this, "抱歉，没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// The job id comes from the sign-in button's tag, which getView sets.
				String id2 = (String) msg.obj;
				Log.e("id2==>", id2) ;
				 personLogin3(id2);
				break;
			default:
				break;
			}
		};
	};
	
	class homepageListAdapter extends BaseAdapter {
		private Context context; // 运行上下文
		private List<RecentJob> list; // 信息集合
		private LayoutInflater mInflater; // 视图容器

		public homepageListAdapter(Context context, List<RecentJob> list) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the view shows no rows instead of failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Uses the row position as the id, since the jobs carry no numeric id here.
			return arg0;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView=mInflater.inflate(R.layout.person_signjob_listitem, parent,
						false);
			viewHolder.btn_sign_in	= (Button) convertView.findViewById(R.id.btn_sign_in);
			viewHolder.text_jobname = (TextView) convertView.findViewById(R.id.text_jobname);
			viewHolder.lg_infoAuth = (TextView) convertView.findViewById(R.id.lg_infoAuth);
			viewHolder.text_comname = (TextView) convertView.findViewById(R.id.text_comname);
			viewHolder.text_money = (TextView) convertView.findViewById(R.id.text_money);
			// Added only when a row view is first inflated; it reads the tag at click time, so a
			// reused view still posts the id of the row it now shows.
			viewHolder.btn_sign_in.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Message msg = new Message();
					msg.obj = arg0.getTag();
					msg.what = 5;
					handler.sendMessage(msg);
				}
			});
		
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, because reused views would otherwise keep the id of an earlier
			// row.
			viewHolder.btn_sign_in.setTag(list.get(position).getId());
			viewHolder.lg_infoAuth.setText("请按消息指令签到");
			viewHolder.text_jobname.setText(list.get(position).getTitle());
			viewHolder.text_comname.setText(list.get(position).getBus_name());
			// Joins a yen sign and a tab with the wages and unit, with no separator between wages
			// and unit.
			viewHolder.text_money.setText("¥\t"+list.get(position).getWages()+list.get(position).getUnit() );
			return convertView;
		}

		class ViewHolder { // 自定义控件集合
			ImageView img_head;
			TextView lg_infoAuth;
			TextView text_comname;
			TextView text_jobname;
			TextView text_money, text_area;
			Button btn_sign_in;
		}
	}
	/**
	* 尝试移除字符串中的 bom 字符.
	*/
	public final static String removeBOM(String data) {
	// Null or empty input is returned unchanged.
	if (TextUtils.isEmpty(data)) {
	return data;
	}
	
	// Removes only one leading U+FEFF character and leaves the rest of the text as it is.
	if (data.startsWith("\ufeff")) {
	return data.substring(1);
	} else {
	return data;
	}
	}
}
