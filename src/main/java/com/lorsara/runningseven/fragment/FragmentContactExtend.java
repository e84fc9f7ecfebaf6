/*
 * Fetches cooperation text once when the view is created and shows it in a text view. A worker
 * thread reads data.content from the response and posts it as message 1 to the handler, which sets
 * the text; failures are only logged, leaving the view empty.
 */
package com.lorsara.runningseven.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import org.json.JSONObject;

//联系企推
public class FragmentContactExtend extends Fragment {
	// 头布局
	TextView headerText;
	Button btn_header_right;
	String hzcontent;
	TextView text_hzcontent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		//实例化布局
		View view = inflater.inflate(R.layout.activity_contact_extend_fragment,container,false);
		// 崩溃处理
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getActivity());

		text_hzcontent=(TextView) view.findViewById(R.id.text_hzcontent);
		getDataFromSever();
		ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}

	// 联网框架
	public void getDataFromSever() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求数据
				try {
					String json = HttpClient.sendGetRequest("https://www.portal.example/Api/Open/Cooperation/index", null, null);
					JSONObject jsonObject = new JSONObject(json);
					// getJSONObject throws when data is missing or not an object, which lands in
					// the catch and sends no message.
					JSONObject data = jsonObject.getJSONObject("data");
					String content = data.getString("content");
					
					Message msg = new Message();
					msg.what = 1;
					msg.obj = content;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("错误是啥", e.toString());
				}

			}
		}).start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 1 is handled; the text is set from the content string the worker thread
			// sent.
			if (msg != null) {
				switch (msg.what) {
				case 1:
					hzcontent = (String) msg.obj;
					if (hzcontent != null) {
						text_hzcontent.setText(hzcontent);
					}
					break;
				}
			}
		}
	};
	
}
