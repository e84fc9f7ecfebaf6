/*
 * Shows a scrollable list of work arrangements fetched from a remote chat-list endpoint, with
 * pull-to-refresh and pull-up paging. Fetches run on plain background threads and hand their
 * parsed RecentJob lists to a main-thread Handler by message code: 2 replaces the list, 4 appends
 * a page, and 3 and 5 only show toasts. The static listcontent is the shared data: the Handler
 * fills it, the adapter renders it, and the item-click and half-swipe callbacks index into it.
 * Tapping a row opens CompanyWorkDetailsActivity with that entry's fields as extras.
 */
package com.lorsara.runningseven.companyactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.ListViewSwipeGesture;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.fragment.CompanyMessageFragmentOne;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 白领的工作安排界面
 */
public class CompanyWorkContentActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Pull-down calls onRefresh and pull-up calls onLoadMore on this activity, because it is
	 * registered as the listener in onCreate.
	 */
	XListView work_list;		
	Button work_btn;
	Button btn_header_right;		//右上角的按钮
	private ImageButton btn_back;	//返回键
	TextView headerText;
	ImageView Work_imge;

	String Work_tv_namea;

	TextView Work_start_date,Work_start_time,Work_end_date,Work_end_time;
	TextView Work_content;

	/**
	 * The first-page request sends no page parameter, so paging effectively starts at 2 after the
	 * first pull-up.
	 */
	private int p = 1; //标记当前页数
	/**
	 * Set to false once the server returns "null" data; after that onLoadMore stops sending
	 * requests.
	 */
	private Boolean mark=true;	//标记服务器是否还有数据   
	MsgListAdapter adapter;
	String jid;
	/**
	 * Static, so it is shared by every instance of this activity; each first-page reply replaces
	 * it.
	 */
	public static List<RecentJob> listcontent;	//从服务器获取的数据集合
	private List<RecentJob> list_1;				//存放上拉加载后从服务器获取的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_workcontent_activity);
		
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("历史安排");

		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		
		//返回键
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		// The reply is handled on the main thread only after onCreate returns, so work_list is
		// assigned by the time the Handler calls setAdapter.
		MycollectionData();	//从网络中获取数据

		Intent intent = getIntent();
		Work_tv_namea=intent.getStringExtra("name");

		work_list = (XListView) findViewById(R.id.work_list);
		work_list.setXListViewListener(this);
		work_list.setPullLoadEnable(true);
		work_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(CompanyWorkContentActivity.this,
						CompanyWorkDetailsActivity.class);
				//注意：listcontent中没有header
				intent.putExtra("content", listcontent.get(arg2-1).getChat_content());
				intent.putExtra("starttime", listcontent.get(arg2-1).getStart_time());
				intent.putExtra("endtime", listcontent.get(arg2-1).getEnd_time());
				intent.putExtra("addtime", listcontent.get(arg2-1).getAdd_time());
				intent.putExtra("job_start", listcontent.get(arg2-1).getJob_start());
				intent.putExtra("job_end", listcontent.get(arg2-1).getJob_end());
				intent.putExtra("cid", listcontent.get(arg2-1).getId());
				startActivity(intent);
			}
			
		});
		
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fires after onCreate too, so a fresh launch requests the first page twice; each reply
		// replaces the list.
		MycollectionData();
	}

	//把时间戳转为正常的时间，并格式化
	public static String getStrTime(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时");
		long lcc_time = Long.valueOf(cc_time);
		String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}
	
	//监听返回键事件，回到主页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens the homepage with tag "3" on the first back press, then still returns the
		// superclass result so default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Intent intent = new Intent(CompanyWorkContentActivity.this,
					CompanyHomepageActivity.class);
			intent.putExtra("tag", "3");
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取工作安排数据
	 */
	public void MycollectionData() {

		new Thread() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					// The job id comes from a static field on CompanyMessageFragmentOne, so that
					// field must be set before this screen loads.
					map.put("jid", CompanyMessageFragmentOne.id);
					String collection = HttpClient.Get("https://www.jobsapp.example/Api/Bus/Chat/getchatlist"
									+ Constant.ACCESS_TOKEN, map, null);
					Log.e("collection---->", collection);
					JSONObject data = new JSONObject(collection);

					String da = data.getString("data");
					// The data field is parsed before message is checked; any parse or network
					// exception is only logged, no message is sent, and the list on screen stays
					// as it was.
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					if (data.getString("message").equals("success")) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views even though the
	 * fetches run on worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				// Empties the old list object before the reference is swapped for the new reply.
				if (listcontent != null && listcontent.size() > 0) {
					listcontent.clear();
				}
				Toast.makeText(CompanyWorkContentActivity.this,"您已到工作安排界面！",Toast.LENGTH_SHORT).show();

				listcontent = (List<RecentJob>) msg.obj;
				MsgListAdapter adapter = new MsgListAdapter(
						CompanyWorkContentActivity.this, listcontent);
				work_list.setAdapter(adapter);
			}
			if(msg.what==3){
				Toast.makeText(CompanyWorkContentActivity.this,"工作安排有误！",Toast.LENGTH_SHORT).show();
			}
			// Appends one page and resets the adapter after each added item.
			if(msg.what==4){	//成功从网络获取到数据
				list_1 = (List<RecentJob>) msg.obj;
				for ( int i=0 ;  i<list_1.size()  ; i++ ) {  
					listcontent.add(list_1.get(i));
					MsgListAdapter adapter = new MsgListAdapter(
							CompanyWorkContentActivity.this, listcontent);
					work_list.setAdapter(adapter);
					// Scrolls to the start of the last block of ten; with 23 items, (23 - 1) / 10
					// = 2, so the selection is 20.
					if(listcontent.size()>10){
						int e =(listcontent.size() - 1) / 10 ;
						e=e*10;
						work_list.setSelection(e);
					}
				}
			}
			if(msg.what==5){	//服务器中所有的数据都被获取完
				Toast.makeText(CompanyWorkContentActivity.this, "抱歉，没有更多数据",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/*************
	 *  ：获取上拉加载后需要显示的数据
	 *************/
	private void MycollectionData2() {

		new Thread() {
			public void run() {
				try {
					Map<String, String> maps = new HashMap<String, String>();
					Log.e("~~~~~~~~~", p+"");
					maps.put("jid", CompanyMessageFragmentOne.id);
					maps.put("p", p+"");
					String collection = HttpClient.Get("https://www.jobsapp.example/Api/Bus/Chat/getchatlist"
							+ Constant.ACCESS_TOKEN, maps, null);
					Log.e("collection=>>", collection);
					JSONObject data = new JSONObject(collection);
					String da = data.getString("data");
				// The server signals that no pages remain by returning the literal string "null"
				// in data.
				if("null".equals(da)){
					mark=false;
					handler.sendEmptyMessage(5);
				}else{
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					Message msg=new Message();
					msg.what=4;
					msg.obj=list;
					handler.sendMessage(msg);
					
				}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			}
		}.start();
	}
	
	//下拉刷新
	@Override
	public void onRefresh() {
		// Resets paging and refetches the first page, which replaces the list through message 2.
		p=1;
		MycollectionData();
		onLoad();
	}

	//上啦加载
	@Override
	public void onLoadMore() {
		// The page number rises before the request, so it keeps rising even when mark is false.
		p++;
		if(mark){	//有后续的数据
			MycollectionData2();
		}
		onLoad() ;
	}

	/**
	 * Stops both indicators right away, without waiting for the background request to finish.
	 */
	private void onLoad() {
		work_list.stopRefresh();
		work_list.stopLoadMore();
		work_list.setRefreshTime("刚刚");
	}
	
	
	//自定义适配器
	class MsgListAdapter extends BaseAdapter{
		
		private Context context;									//运行上下文
		private LayoutInflater mInflater;							//视图容器 	
		private List<RecentJob> list;				//列表值
				
		//初始化参数
		public MsgListAdapter(Context context,List<RecentJob> list){
			this.context=context;
			mInflater = LayoutInflater.from(context);
			this.list = list; 
		}
		
		//注意getCount()方法：是对数据源的大小判定
		public int getCount() {
			// A null list yields zero rows instead of throwing.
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
			MsgListAdapter.ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView=mInflater.inflate(R.layout.person_work_list_item, parent, false);
				viewHolder.time = (TextView) convertView.findViewById(R.id.work_time);		//工作时间
				viewHolder.content = (TextView) convertView.findViewById(R.id.work_content);//工作内容  
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}	
			// add_time must be a numeric string of seconds, or getStrTime throws while the row is
			// being drawn.
			String time = getStrTime(list.get(position).getAdd_time());
			viewHolder.content.setText(list.get(position).getChat_content());
			viewHolder.time.setText(time);
			
			return convertView;
		}
		class ViewHolder {
			TextView time;
			TextView content;
		}
	}
	
	//滑动删除工作安排的监听，不过这里不保留滑动删除的数据。
	ListViewSwipeGesture.TouchCallbacks swipeListener=new ListViewSwipeGesture.TouchCallbacks() {
		
		@Override
		public void OnClickListView(int position) {
		}
		
		@Override
		public void LoadDataForScroll(int count) {
			
		}
		
		@Override
		public void FullSwipeListView(int position) {
			
		}
		
		@Override
		public void onDismiss(ListView listView,int[] reverseSortedPositions) {
			
		}
		
		@Override
		public void HalfSwipeListView(int position) {
			// Removes the entry at the swiped position from the shared list, then asks the adapter
			// field to redraw.
			listcontent.remove(position);
			adapter.notifyDataSetChanged();
		}
	};
}
