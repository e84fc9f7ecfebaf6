package com.lorsara.runningseven.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsara.runningseven.CompanyEvaluationActivity;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.companyactivity.CompanyHomepageActivity;
import com.lorsara.runningseven.companyactivity.CompanyMyCollectActivity;
import com.lorsara.runningseven.companyactivity.CompanyMyWalletActivity;
import com.lorsara.runningseven.companyactivity.CompanySetActivity;
import com.lorsara.runningseven.companyactivity.LicenseCertificationActivity;
import com.lorsara.runningseven.companyactivity.NeedResumeManageActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.HttpClient;

import org.json.JSONObject;

/**
 * 企业"我的"：企业名称、简介和各功能入口
 */
public class CompanyViewFragment extends Fragment implements View.OnClickListener {

	public static View com_message_evaluation;
	public static TextView com_apply_status_1;
	/**
	 * ROWS and TARGETS are parallel: the row at index i opens TARGETS[i], so both arrays must keep
	 * the same order and length.
	 */
	private static final int[] ROWS = { R.id.rel1, R.id.rel2, R.id.lg_rel3, R.id.lg_rl_evaluate_rel7, R.id.rel4,
			R.id.rel5, R.id.rel6, R.id.rel9 };
	private static final Class<?>[] TARGETS = { CompanySetActivity.class, CompanyReleaseJobFragment.class,
			CompanyMyCollectActivity.class, CompanyEvaluationActivity.class, CompanyMyWalletActivity.class,
			LicenseCertificationActivity.class, NeedResumeManageActivity.class, CompanyBrowseFragmentActivity.class };
	private TextView text_username, text_jianjie_1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Missing keys show as empty text, because optString returns an empty string for them.
			JSONObject o = (JSONObject) msg.obj;
			text_username.setText(o.optString("name"));
			text_jianjie_1.setText(o.optString("about"));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.company_view_fragment, container, false);
		com_message_evaluation = view.findViewById(R.id.com_message_evaluation);
		com_apply_status_1 = (TextView) view.findViewById(R.id.com_apply_status_1);
		// The badge is read from CompanyHomepageActivity.main_message only when the view is
		// created. A value of zero or less hides it and clears the count.
		com_message_evaluation.setVisibility(CompanyHomepageActivity.main_message > 0 ? View.VISIBLE : View.INVISIBLE);
		com_apply_status_1.setText(CompanyHomepageActivity.main_message > 0 ? CompanyHomepageActivity.main_message + "" : "");
		text_username = (TextView) view.findViewById(R.id.text_username);
		text_jianjie_1 = (TextView) view.findViewById(R.id.text_jianjie_1);
		for (int id : ROWS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The profile is fetched again on every resume, so changes saved on other screens show
		// after returning here.
		new Thread() {
			public void run() {
				try {
					String data = HttpClient.sendGetRequest("https://www.runningseven.example/Api/Bus/Index/profile"
							+ Constant.ACCESS_TOKEN, null, null);
					// Any failure, including a missing data object, is only logged, and the old
					// text stays.
					handler.sendMessage(handler.obtainMessage(0, new JSONObject(data).getJSONObject("data")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				startActivity(new Intent(getActivity(), TARGETS[i]));
			}
		}
	}
}
