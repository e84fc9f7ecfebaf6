/*
 * Loads a list of Register records from a web API on a background thread and shows them in a
 * ListView. onAttach reads the job id from the host activity's intent before onCreateView starts
 * the request. The worker thread parses the response's "data" field into List<Register> with
 * fastjson and posts it to the handler with code 3. The handler then builds a RegisterAdapter on
 * the main thread. Any failure is only logged, so the list stays empty.
 */
package com.lorsara.runningseven.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.Register;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClients;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @func 查看以往登记记录
 */
public class PersonRegisteroldFragment extends Fragment {
	private ListView listview;
	private List<Register> list;
	/**
	 * Holds the "job_id" intent extra, which is sent as the "jid" query parameter. onAttach runs
	 * before onCreateView, so it is set before the request starts.
	 */
	String jid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.activity_add_info_all_layout_1,
				container, false);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Hands the host activity to the shared CrashHandler before any other setup.
		crashHandler.init(getActivity());
		listview = (ListView) view.findViewById(R.id.add_all_list);
		// Only starts the request; the rows appear later, when the handler receives the result.
		personLogin();
		ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}
	
	public void onAttach(Activity activity){
		super.onAttach(activity);
		Intent intent = activity.getIntent();
		jid = intent.getStringExtra("job_id");
	}
	
	/**
	 * The GET runs on its own thread because Android rejects network calls on the main thread. If
	 * the request, the JSON parse or the field lookup throws, no message is posted and no adapter
	 * is set.
	 */
	private void personLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("jid", jid);
					String url = "https://www.jobsite.example/Api/User/Reg"+Constant.ACCESS_TOKEN;
					String result = HttpClients.Get(url, map, null);
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException when "data" is absent; the catch below
					// handles it.
					String da = jsonObject.getString("data");
					// The anonymous TypeReference subclass keeps the generic element type, so
					// fastjson builds Register objects rather than generic maps.
					List<Register>data = JSON.parseObject(da, new TypeReference<List<Register>>() {
					});
					
					Message msg = new Message();
					// The handler's switch acts only on code 3 and ignores any other value.
					msg.what = 3;
					msg.obj = data;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			}
		}).start();
	}

	/**
	 * A Handler built with no Looper argument binds to the thread that creates the fragment, so
	 * handleMessage can touch views there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (msg != null) {
					list = (List<Register>) msg.obj;
					RegisterAdapter adapter = new RegisterAdapter(
							getActivity(), list);
					listview.setAdapter(adapter);
				}
				break;
			}
		};
	};

	/**
	 * When constructed with a null context, neither the inflater nor the list is stored, so
	 * getCount reports 0 and no rows are drawn.
	 */
	class RegisterAdapter extends BaseAdapter {

		private List<Register> list;
		private LayoutInflater mInflater;
		private Context context;

		public RegisterAdapter(Context context, List<Register> list) {
			this.context = context;
			if (this.context != null) {
				mInflater = LayoutInflater.from(this.context);
				this.list = list;
			}
		}

		@Override
		public int getCount() {
			return (list == null) ? 0 : list.size();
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
			// A holder is created only for a freshly inflated row. Recycled rows get it back from
			// the tag, which avoids repeating findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_registerold_list_layout_1, parent, false);

				viewHolder.lg_tv_name = (TextView) convertView.findViewById(R.id.lg_tv_name);

				viewHolder.lg_tv_address = (TextView) convertView.findViewById(R.id.lg_tv_address);
				viewHolder.lg_tv_phone = (TextView) convertView.findViewById(R.id.lg_tv_phone);
				viewHolder.lg_tv_remark = (TextView) convertView.findViewById(R.id.lg_tv_remark);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.lg_tv_name.setText(list.get(position).getFull_name());
			// Address, phone and remark are prefixed with a tab character; the name is not.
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
