/*
 * Shows a form for a name, phone, address and remark, and posts them with the bus_id and job_id
 * taken from the host activity's intent. Text watchers copy each box into a string field as the
 * user types, and the submit button adds today's date and starts a worker thread that sends the
 * POST request. The thread reports back through a Handler, which shows a toast and clears the
 * boxes on success, or asks the user to fill in every field when a NullPointerException occurs.
 */
package com.lorsara.runningseven.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @func 添加重要信息
 */
public class PersonRegisterFragment extends Fragment {
	EditText lg_add_info_name_input;
	EditText lg_add_info_phone_input;
	EditText lg_add_info_address_input;
	EditText lg_add_info_mark_input;
	Button lg_add_info_check_commit;
	private ListView listview;
	private List<RecentJob> list;
	
	/**
	 * These stay null until the matching box is first edited, because only onTextChanged assigns
	 * them.
	 */
	String full_name ;
	String tel ;
	String address ;
	String remark;
	String bus_id ;
	String job_id ;
	/**
	 * Never read or written in the shown code.
	 */
	String id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_add_info_check_layout,
				container, false);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getActivity());
		// 输入框
		lg_add_info_name_input = (EditText) view
				.findViewById(R.id.lg_add_info_name_input);
		lg_add_info_phone_input = (EditText) view
				.findViewById(R.id.lg_add_info_phone_input);
		lg_add_info_address_input = (EditText) view
				.findViewById(R.id.lg_add_info_address_input);
		lg_add_info_mark_input = (EditText) view
				.findViewById(R.id.lg_add_info_mark_input);
		// 提交按钮
		lg_add_info_check_commit = (Button) view
				.findViewById(R.id.lg_add_info_check_commit);
//--------------- 记录输入框文字 ------------------			
		lg_add_info_name_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole box rather than the changed span s, so the field always holds
				// the full current text.
				full_name = lg_add_info_name_input.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		lg_add_info_phone_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tel = lg_add_info_phone_input.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		lg_add_info_address_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				address = lg_add_info_address_input.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		lg_add_info_mark_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				remark = lg_add_info_mark_input.getText().toString();
				}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
//------------ 点击提交按钮触发 ---------------
		lg_add_info_check_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Calendar calendar = Calendar.getInstance();
				// Calendar.MONTH is zero-based, so index 2 becomes 3 and is then padded to "03".
				int month_1 = calendar.get(Calendar.MONTH)+1;
				String month2 = String.valueOf(month_1);
				String dayOfMonth2 = String.valueOf(calendar.get(Calendar.DATE));
				if (month_1 < 10) {
					month2 = "0" + month_1;
				}
				// Day 5 is padded to "05", so the date always has the form year-MM-dd, e.g.
				// year-03-05.
				if (calendar.get(Calendar.DATE) < 10) {
					dayOfMonth2 = "0" + calendar.get(Calendar.DATE);
				}
				String datadata = calendar.get(Calendar.YEAR) + "-" + month2
						+ "-" + dayOfMonth2;
				
				personLogin(datadata);
				
			}
		});
		ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}
	//---------- 从前一页面取数据 ------------
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so both ids are set before any submit; getStringExtra
		// gives null for an extra the intent lacks.
		Intent intent = activity.getIntent();
		bus_id = intent.getStringExtra("bus_id");
		job_id = intent.getStringExtra("job_id");
	}
	
	//------------------------ 提交编写的信息 ------------------------------
	private void personLogin(final String data){
		// The request runs off the main thread, and its result goes back only through handler
		// messages, because the views can be touched only on the main thread.
		new Thread(){
			public void run(){
				try{
					HashMap<String, String> map = new HashMap<String,String>();
					map.put("full_name", full_name);
					map.put("tel", tel);
					map.put("address", address);
					map.put("remark", remark);
					map.put("bus_id", bus_id);
					map.put("job_id", job_id);
					map.put("add_date", data);
					// The access token from Constant is appended directly to the path.
					String url = "https://www.jobsite.example/Api/User/Reg/save"+Constant.ACCESS_TOKEN;
					String result =HttpClient.sendPostRequest(url, map,"utf-8");
					JSONObject object = new JSONObject( result);
					String message = object.get("message").toString();
					// Only a message of exactly "success" sends code 1; any other message sends
					// nothing, so the user gets no toast.
					if(message.equals("success")){
						handler.sendEmptyMessage(1);
					}
					Log.e("~~~~~~~~~~~", map.toString());
				Log.e("~~~~~~~~~~~", result);
				
				}catch(NullPointerException e){
					handler.sendEmptyMessage(2);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, and
	 * handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment is detached; getActivity() is then null, and
			// the toast would have no context.
			if(getActivity() == null){//已离开页面
				return;
			}
			if(msg.what == 1){
				Toast.makeText(getActivity(), "恭喜你，添加成功！", Toast.LENGTH_SHORT).show();
				// Clearing each box fires its watcher, which resets the matching field to an empty
				// string rather than null.
				lg_add_info_name_input.setText("");
				lg_add_info_phone_input.setText("");
				lg_add_info_address_input.setText("");
				lg_add_info_mark_input.setText("");
			}
			if(msg.what == 2){
				Toast.makeText(getActivity(), "请填完所有数据", Toast.LENGTH_SHORT).show();
			}
			
		};
	};
}
