/*
 * The person's My page shows the name and signature, a badge of unread counts, and rows that each
 * open a screen. Each onResume refreshes the badge from Constant and starts two worker threads,
 * one for the profile and one for work arrangements. Their replies return to the Handler as codes
 * 1 and 2. The arrangements land in the static job_arrange_list, and apply_status_1 and
 * message_evaluation are also held as statics.
 */
package com.lorsara.runningseven.fragment;

import java.util.List;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.ContactActivity;
import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.PersonEvaluationActivity;
import com.lorsara.runningseven.PersonMyApplicationActivity;
import com.lorsara.runningseven.PersonMyCollectionActivity;
import com.lorsara.runningseven.PersonMyWalletActivity;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.RecentJobActivity;
import com.lorsara.runningseven.WorkCalendarActivity;
import com.lorsara.runningseven.bean.JobArrange;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import org.json.JSONObject;

/**
 * 我的：姓名、个性签名、各功能入口
 */
public class PersonMyViewFragment extends Fragment implements View.OnClickListener {

	/**
	 * Replaced on each successful worktime reply; null until the first one arrives.
	 */
	public static List<JobArrange> job_arrange_list;
	public static TextView apply_status_1;
	public static View message_evaluation;
	private TextView text_username_1, text_user_sign;
	/**
	 * ROWS and SCREENS are parallel: clicking ROWS[i] opens SCREENS[i], so both arrays must keep
	 * the same length and order.
	 */
	private static final int[] ROWS = { R.id.rel_recently, R.id.rel_application, R.id.rel_evaluation,
			R.id.rel_calendar, R.id.rel_personaldata, R.id.rel_mywallet, R.id.rel_mycollection, R.id.lg_rel_find };
	private static final Class<?>[] SCREENS = { RecentJobActivity.class, PersonMyApplicationActivity.class,
			PersonEvaluationActivity.class, WorkCalendarActivity.class, FragmentMemberinfo.class,
			PersonMyWalletActivity.class, PersonMyCollectionActivity.class, ContactActivity.class };

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				JSONObject data = (JSONObject) msg.obj;
				text_username_1.setText(data.optString("name"));
				text_user_sign.setText(data.optString("evaluation"));
			}
			if (msg.what == 2) {
				job_arrange_list = (List<JobArrange>) msg.obj;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myview_activity, container, false);
		CrashHandler.getInstance().init(getActivity());
		text_username_1 = (TextView) view.findViewById(R.id.text_username_1);
		text_user_sign = (TextView) view.findViewById(R.id.text_user_sign);
		apply_status_1 = (TextView) view.findViewById(R.id.apply_status_1);
		message_evaluation = view.findViewById(R.id.message_evaluation);
		for (int id : ROWS) {
			view.findViewById(id).setOnClickListener(this);
		}
		Constant.view_in_mark = 1;
		ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: aj_num 2 and com_num 1 show 3 and make the dot visible. A total of 0 clears the
		// text and hides the dot while keeping its space.
		int num = Constant.aj_num + Constant.com_num;
		apply_status_1.setText(num == 0 ? "" : num + "");
		message_evaluation.setVisibility(num == 0 ? View.INVISIBLE : View.VISIBLE);
		// Both fetches run on every resume and may finish in either order, since each writes
		// separate state.
		profile();
		worktime();
	}

	@Override
	public void onClick(View v) {
		// All row ids are distinct, so at most one screen starts per click.
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				startActivity(new Intent(getActivity(), SCREENS[i]));
			}
		}
	}

	private void profile() {
		new Thread() {
			public void run() {
				try {
					String data = HttpClient.sendGetRequest_1("https://www.runningseven.example/Api/User/Index/profile"
							+ Constant.ACCESS_TOKEN, null, null);
					Message msg = new Message();
					msg.what = 1;
					// A missing data object throws and is only printed, leaving the previous name
					// and signature.
					msg.obj = new JSONObject(data).getJSONObject("data");
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 工作日历用的工作安排
	private void worktime() {
		new Thread() {
			public void run() {
				try {
					String data = HttpClient.sendGetRequest("https://www.runningseven.example/Api/User/Worktime"
							+ Constant.ACCESS_TOKEN, null, null);
					Message msg = new Message();
					msg.what = 2;
					// fastjson turns the data string into JobArrange beans, while org.json reads
					// the wrapper around it.
					msg.obj = JSON.parseObject(new JSONObject(data).getString("data"),
							new TypeReference<List<JobArrange>>() {
							});
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
