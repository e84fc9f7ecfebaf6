/*
 * Lists jobs from the bus job endpoint for checking sign-ins, with pull-to-refresh and load-more,
 * and opens a per-job sign-in screen when a row is tapped. Background threads fetch the "data"
 * array, parse it with fastjson and post the result to the main-thread handler: code 1 replaces
 * the whole list, code 2 appends a later page, and code 3 shows a "no more data" toast. The fields
 * p and mark are shared between the list callbacks and the loader threads. p selects the page for
 * load-more, and mark stops further loads after the server returns null data until onRefresh sets
 * it again. JobAdapter fills each row and builds its month label through getStrTime.
 */
package com.lorsara.runningseven.companyactivity;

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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.CompanySignCheckOne;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompanyCheckSignActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private TextView  title;
	private ImageButton btn_back;
	private XListView com_checksign;
	private List<RecentJob> list;
	/**
	 * Current page for load-more; onLoadMore increases it before the request and onRefresh resets
	 * it to 1.
	 */
	private int p=1;
	private List<RecentJob> list_1;
	String time;
	/**
	 * Cleared by personLogin2 on a null data field and set back to true by onRefresh; onLoadMore
	 * only fetches while it is true.
	 */
	private Boolean mark=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_checksign_fragment);
		com_checksign=(XListView) findViewById(R.id.com_checksign);
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				
			}
		});
		com_checksign.setOnItemClickListener(this);
		title=(TextView) findViewById(R.id.title);
		title.setText("签到查收");
		com_checksign.setXListViewListener(this);
		// Enabling pull-load makes the list call onLoadMore when the user pulls at the bottom.
		com_checksign.setPullLoadEnable(true);
		personLogin();
		ExitApplication.getInstance().addActivity(this);
	}
	@Override
	public void onClick(View view) {
	}
	private void personLogin(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// Fetches the first page with no p parameter. On any exception the stack trace
					// is printed and no message is posted, so the current rows stay.
					String recentJobs = HttpClient.sendGetRequest("https://www.parttime.example/Api/Bus/Job"+Constant.ACCESS_TOKEN, null, null);
					String da = new JSONObject(recentJobs).getString("data");
					// The raw data string is logged before parsing.
					Log.e("查看签到拿到的列表", da);
					List<RecentJob> list = JSON.parseObject(da,new TypeReference<List<RecentJob>>(){});
					Message msg=new Message();
					msg.what=1;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	private void personLogin2(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				try {
					maps.put("p",p+"");
					String recentJobs = HttpClient
							.Get("https://www.parttime.example/Api/Bus/Job"+Constant.ACCESS_TOKEN,maps, null);
					String da=new JSONObject(recentJobs).getString("data");
					List<RecentJob> list=JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					// org.json's getString turns a JSON null into the text "null". Matching it
					// stops paging and posts code 3 instead of a page.
					if("null".equals(da)){
						mark=false;
						handler.sendEmptyMessage(3);
					}else{
					Message msg=new Message();
					msg.what=2;
					msg.obj = list;
					handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("gs", "获取json字符串错误："+e);
				}

			}
		}).start();
	}
	/**
	 * Constructed on the main thread as a field, so handleMessage runs on that thread and may
	 * change the list view.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (msg != null) {
					list = (List<RecentJob>) msg.obj;
					JobAdapter adapter = new JobAdapter(CompanyCheckSignActivity.this,list);
					com_checksign.setAdapter(adapter);
				}
				break;
			case 2:
				list_1=(List<RecentJob>) msg.obj;
				// A later page can arrive before any first page, so the shared list is created
				// here if it is still null.
				if(list==null){
					list=new ArrayList<RecentJob>();
				}
				for (int i = 0; i < list_1.size(); i++) {
					list.add(list_1.get(i));
				JobAdapter adapter = new JobAdapter(CompanyCheckSignActivity.this, list);
				com_checksign.setAdapter(adapter);
				if(list.size()>10){
					// Example: with 31 rows, (31-1)/10 = 3, times 10 = 30, so the selection moves
					// to row 30, the first row of the last group of ten.
					int select=(list.size()-1)/10;
					select=(select*10);
					com_checksign.setSelection(select); 
				}
				}
				break;
			case 3:
				Toast.makeText(CompanyCheckSignActivity.this, "抱歉，没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	class JobAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private List<RecentJob> list;

		public JobAdapter(Context context, List<RecentJob> list) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list reports zero rows.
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.company_checksign_item, parent,
						false);
				viewHolder.text_area_check = (TextView) convertView
						.findViewById(R.id.text_area_check);
				viewHolder.text_comname_check = (TextView) convertView
						.findViewById(R.id.text_comname_check);
				viewHolder.text_jobname_check = (TextView) convertView
						.findViewById(R.id.text_jobname_check);
				viewHolder.text_money_check = (TextView) convertView
						.findViewById(R.id.text_money_check);
				viewHolder.lg_company_sign_infoAuth=(TextView) convertView.findViewById(R.id.lg_company_sign_infoAuth);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		    // Both timestamps go through getStrTime. A single month gives a label like "07月", and
		    // two months give "07月-09月".
		    String starttime=getStrTime(list.get(position).getPart_time_start());
		    String endtime=getStrTime(list.get(position).getPart_time_end());
		    if(starttime.equals(endtime)){
		    	time=starttime+"月";
		    }else{
		    	time=starttime+"月"+"-"+endtime+"月";
		    }
			viewHolder.text_area_check.setText(list.get(position).getRegion_name());
		    viewHolder.lg_company_sign_infoAuth.setText(time);
			viewHolder.text_comname_check.setText(list.get(position).getBus_name());
			viewHolder.text_jobname_check.setText(list.get(position).getTitle());
			// A tab sits between the currency sign and the wages; the unit follows the wages
			// directly.
			viewHolder.text_money_check.setText("¥\t"+list.get(position).getWages()+list.get(position).getUnit());
			return convertView;
		}

		class ViewHolder {
			TextView text_area_check,text_comname_check,text_jobname_check;
			TextView lg_company_sign_infoAuth,text_money_check;
		}

	}
	 /**
	  * Multiplies the second count by 1000 to get milliseconds and keeps only the month, as two
	  * digits in the default time zone. Long.valueOf throws NumberFormatException for null or
	  * non-numeric input.
	  */
	 public static String getStrTime(String cc_time) {  
	        String re_StrTime = null;  
	        SimpleDateFormat sdf = new SimpleDateFormat("MM");  
	        // 例如：cc_time=1291778220  
	        long lcc_time = Long.valueOf(cc_time);  
	            re_StrTime = sdf.format(new Date(lcc_time * 1000L));  
	        
	        return re_StrTime;  
	    }
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The list index is one less than the tapped position, so position 1 maps to index 0. The
		// selected job's id is passed to CompanySignCheckOne as the "id" extra.
		String id=list.get(arg2-1).getId();
		Intent intent = new Intent(this,CompanySignCheckOne.class);
		intent.putExtra("id", id);
		startActivity(intent); 
	}
	@Override
	public void onRefresh() {
		p=1;
		mark=true;
		personLogin();
		// onLoad is called right away and does not wait for the background thread, so the
		// indicator stops early.
		onLoad();
	}
	@Override
	public void onLoadMore() {
		// p grows on every pull, even while mark is false and no request is sent.
		p++;
		if(mark){
			personLogin2();
		}
		onLoad();
	}
	private void onLoad() {
		com_checksign.stopRefresh();
		com_checksign.stopLoadMore();
		com_checksign.setRefreshTime("刚刚");
	}
}
