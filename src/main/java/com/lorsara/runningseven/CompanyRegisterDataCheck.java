/*
 * Reads a job id, a user id and a date from the starting Intent and posts them to the registration
 * endpoint on a background thread. It then shows the returned registration records in a list. The
 * worker thread parses the reply and passes the list to the main thread through handler as a
 * message with what set to 3. Only the handler touches the ListView. If the request or the parsing
 * throws, the error is only logged and the list stays empty.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.Register;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CompanyRegisterDataCheck extends Activity{
	private ListView listview;
	/**
	 * Holds the last list delivered by handler; it is written only on the main thread.
	 */
	private List<Register> list;
	private TextView com_sign_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_info_all_layout);
		 /**
		  * 注册未捕获异常捕获器
		  */
		    CrashHandler crashHandler = CrashHandler.getInstance();  
	        crashHandler.init(getApplicationContext());  
		listview = (ListView) findViewById(R.id.add_all_list);
		com_sign_title = (TextView) findViewById(R.id.com_sign_title);
		com_sign_title.setText("查看登记");
		// Starts the fetch and returns at once; the result arrives later through handler, so the
		// list is empty until then.
		personLogin();
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}
	private void personLogin() {
	    new Thread(new Runnable() {
	        public void run() {
	            try {
	                // 定义一个Map用来存放请求的参数
	            	
	            	Map<String, String> maps1 = new HashMap<String, String>();
	            	Intent in = getIntent();
					// A missing extra puts a null value into the map; job_id, user_id and add_date
					// are the parameter names sent to the endpoint.
					maps1.put("job_id", in.getStringExtra("id"));
					maps1.put("user_id", in.getStringExtra("uid"));
					maps1.put("add_date", in.getStringExtra("data"));
					Log.e("~~~~~~~~~", maps1.toString());
					String url = "https://www.jobsite.example/Api/Bus/Reg" + Constant.ACCESS_TOKEN;
	                String recentJobs = HttpClient.sendPostRequest(url,
	                        maps1,"utf-8");

	                // Only the data field of the reply is used; getString throws if it is absent,
	                // which ends in the catch below with nothing shown.
	                JSONObject reValue =new JSONObject(recentJobs);
	 				String da = reValue.getString("data");
	 				Log.e("详细登记", maps1.toString() +"\n"+ recentJobs);
	                // The anonymous TypeReference subclass keeps the generic type, so fastjson
	                // builds Register objects rather than plain maps.
	                List<Register> list = JSON.parseObject(da,
	                        new TypeReference<List<Register>>() {
	                        });
	                
	                Message msg = new Message();
	                msg.what = 3;
	                msg.obj = list;
	                // Views may only be changed on the main thread, so the list is posted to
	                // handler instead of being set here.
	                handler.sendMessage(msg);
	            } catch (Exception e) {
	                e.printStackTrace();
	                Log.e("wlj", "获取json字符串错误：" + e);
	            }
	        }
	    }).start();
	}
	
	/**
	 * Created while the fields are initialised on the main thread, so it is bound to the main
	 * looper and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 3:
	            if (msg != null) {
	                // Saves the list in the field and builds a fresh adapter for each reply that
	                // arrives.
	                list = (List<Register>) msg.obj;
	                RegisterAdapter adapter = new RegisterAdapter(CompanyRegisterDataCheck.this, list);
	                listview.setAdapter(adapter);
	            }
	            break;

	        default:
	            break;
	        }
	    }
	};
	
	/**
	 * Adapter for the register rows; each row shows the name, address, phone and remark of one
	 * Register.
	 */
	class RegisterAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
	    private Context context;
	    private List<Register> list;

	    public RegisterAdapter(Context con, List<Register> list){
	        this.context = con;
	        // LayoutInflater.from is static, so calling it through the not yet assigned field
	        // still works and takes the inflater from the context.
	        this.mInflater = mInflater.from(con);
	        this.list = list;
	    }
		@Override
		public int getCount() {
			// A null list counts as zero rows, so a reply that parsed to null shows an empty list
			// instead of failing here.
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
			// Rows are recycled. A new row is inflated and its four TextViews are looked up once,
			// then kept in a ViewHolder stored as the view's tag and reused.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_registerold_list_layout, parent, false);
				
				viewHolder.lg_tv_name = (TextView) convertView
	                    .findViewById(R.id.lg_tv_name);
				viewHolder.lg_tv_address = (TextView) convertView
	                    .findViewById(R.id.lg_tv_address);
				viewHolder.lg_tv_phone = (TextView) convertView
	                    .findViewById(R.id.lg_tv_phone);
				viewHolder.lg_tv_remark = (TextView) convertView
	                    .findViewById(R.id.lg_tv_remark);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.lg_tv_name.setText(list.get(position).getFull_name());
			// Address, phone and remark are prefixed with a tab; the name is not.
			viewHolder.lg_tv_address.setText("\t"+list.get(position).getAddress());
			viewHolder.lg_tv_phone.setText("\t"+list.get(position).getTel());
			viewHolder.lg_tv_remark.setText("\t"+list.get(position).getRemark());
			return convertView;
		}
		 class ViewHolder {
		        TextView lg_tv_name;
		        TextView lg_tv_address;
		        TextView lg_tv_phone;
		        TextView lg_tv_remark;
		    }	
		
	}
}
