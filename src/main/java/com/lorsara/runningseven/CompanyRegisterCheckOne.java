/*
 * Lists registration records for the job id passed in the launching intent and lets the user
 * search them by name. On create, personLogin GETs the records, parses the "data" array with
 * fastjson into RecentJob objects and posts them to handler, which stores them in list and sets a
 * JobAdapter. The search button shows or hides the search bar, and the search icon calls
 * personLogin1 with the typed name. Both a name hit and a row tap open CompanyRegisterCheckTwo
 * with the job id. A hit passes the search text with "null" as adddata, and a tap passes the row's
 * add_date with "null" as search.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompanyRegisterCheckOne extends Activity implements OnItemClickListener{
	private ImageButton btn_back,com_sign_btn,signcheck_imgbtn_serch;
	private TextView com_sign_title;
	private ListView listview;
	private List<RecentJob> list;
	private Button com_sign_search;
	/**
	 * 1 means the search bar is hidden and 0 means it is shown; it starts at 1 to match the bar's
	 * first state.
	 */
	private int mark=1;
	private RelativeLayout signcheck_rel;
	private EditText signcheck_edt;
	private SimpleDateFormat sf = null;
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The job id is read again from the launching intent each time rather than kept in
				// a field.
				String id = getIntent().getStringExtra("id");
				Intent intent=new Intent();
				intent.putExtra("id", id);
				intent.putExtra("adddata", "null");
				intent.putExtra("search",signcheck_edt.getText().toString());
				intent.putExtra("mark", "null");
				intent.setClass(CompanyRegisterCheckOne.this, CompanyRegisterCheckTwo.class);
				startActivity(intent);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "搜索的人名不存在", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Stores the loaded list in the field so onItemClick indexes the same list the
				// adapter shows.
				list = (List<RecentJob> )msg.obj;
				JobAdapter adapter=new JobAdapter(CompanyRegisterCheckOne.this, list);
				listview.setAdapter(adapter);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_signcheck_one);
		CrashHandler crashHandler=CrashHandler.getInstance();
	    crashHandler.init(getApplicationContext());
	    com_sign_title=(TextView)findViewById(R.id.com_sign_title);
	    com_sign_title.setText("查看登记");
	    com_sign_btn=(ImageButton)findViewById(R.id.com_sign_btn);
	    com_sign_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
	    signcheck_edt=(EditText)findViewById(R.id.signcheck_edt);
	    com_sign_search=(Button)findViewById(R.id.com_sign_search);
	    signcheck_imgbtn_serch=(ImageButton)findViewById(R.id.signcheck_imgbtn_serch);
	    signcheck_rel=(RelativeLayout)findViewById(R.id.signcheck_rel);
	    com_sign_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mark==1){
				    mark=0;
					signcheck_rel.setVisibility(View.VISIBLE);
				}else{
				    mark=1;
				    signcheck_rel.setVisibility(View.GONE);
				}
			}
		});
	    listview=(ListView)findViewById(R.id.com_sign_list);
	    listview.setOnItemClickListener(this);
		// Loading starts here and finishes asynchronously; until message 3 arrives list is null
		// and the ListView has no adapter.
		personLogin();
		signcheck_imgbtn_serch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name=signcheck_edt.getText().toString();
				// Only an empty string is skipped; input made only of spaces is still sent.
				if(!name.equals("")){
					personLogin1( name);
				}
				
			}
		});
	    ExitApplication.getInstance().addActivity(this);
	
	}
	private void personLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
						String id = getIntent().getStringExtra("id");
						Map<String, String> params = new HashMap<String, String>();
						params.put("jid", id);
						// A GET with the access token appended to the URL and the job id sent as
						// jid.
						String recentJobs = HttpClient.Get("https://www.jobsite.example/Api/Bus/Reg/datelist"+Constant.ACCESS_TOKEN, params, null);
						JSONObject listobject=new JSONObject(recentJobs);
						String da=listobject.getString("data");
						List<RecentJob> list=JSON.parseObject(da, new TypeReference<List<RecentJob>>() {});
						Message msg=new Message();
						msg.what=3;
						msg.obj=list;
						handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}
	private void personLogin1(final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
						String id = getIntent().getStringExtra("id");
						Map<String, String> params = new HashMap<String, String>();
						params.put("jid", id);
						params.put("search", name);
						String recentJobs = HttpClient.sendPostRequest("https://www.jobsite.example/Api/Bus/reg/regSearch"+Constant.ACCESS_TOKEN, params,"utf-8");
						JSONObject listobject=new JSONObject(recentJobs);
						String da=listobject.getString("data");
						List<RecentJob> list=JSON.parseObject(da, new TypeReference<List<RecentJob>>() {});
						Message msg=new Message();
						// A JSON null in "data" comes back from getString as the text "null",
						// which is treated as no match. Message 1 is sent with the parsed list in
						// obj, and its handler opens the next screen from the search text.
						if(!da.equals("null")){
						msg.what=1;
						msg.obj=list;
						handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(2);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		String id = getIntent().getStringExtra("id");
		Intent intent=new Intent();
		intent.setClass(CompanyRegisterCheckOne.this, CompanyRegisterCheckTwo.class);
		intent.putExtra("id", id);
		// Position indexes the list stored by message 3, which matches the rows the adapter built.
		intent.putExtra("adddata", list.get(position).getAdd_date());
		intent.putExtra("search", "null");
		startActivity(intent);
	}
	class JobAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private List<RecentJob> list;
		public JobAdapter(Context context, List<RecentJob> list) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of an exception.
			return list == null?0:list.size();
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
			ViewHolder viewHolder;
			// Inflates a row only when there is no recycled view, and caches its TextViews in a
			// ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_company_signcheck_txt, parent,false);
				viewHolder.item_comsign_txt_main = (TextView)convertView.findViewById(R.id.item_comsign_txt_main);
				viewHolder.item_comsign_txt_one=(TextView)convertView.findViewById(R.id.item_comsign_txt_one);
				viewHolder.item_comsign_shijian=(TextView)convertView.findViewById(R.id.item_comsign_shijian);
				viewHolder.item_comsign_txt_two=(TextView)convertView.findViewById(R.id.item_comsign_txt_two);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the record's count, a fixed registration label and its add date.
			viewHolder.item_comsign_txt_main.setText(list.get(position).getCount());
			viewHolder.item_comsign_txt_two.setText("登记");
			viewHolder.item_comsign_shijian.setText(list.get(position).getAdd_date());
			return convertView;
		}
		class ViewHolder{
			TextView item_comsign_txt_main,item_comsign_txt_one,item_comsign_shijian,item_comsign_txt_two;
		}
	}
}
