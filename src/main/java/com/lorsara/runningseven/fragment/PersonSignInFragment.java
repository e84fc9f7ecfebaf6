/*
 * Shows the sign-in/registration screen, with a title and a scrollable explanation text. Two
 * buttons open PersonRealtimeSignActivity and InfoCheckActivity. The fragment is itself the click
 * listener for both buttons and tells them apart by view id. Each launch happens only when
 * Utils.isFastDoubleClick returns true. lazyLoad is left empty, so the view setup in onCreateView
 * is the only work done.
 */
package com.lorsara.runningseven.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.InfoCheckActivity;
import com.lorsara.runningseven.PersonRealtimeSignActivity;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.util.BaseFragment;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.Utils;

/**
 * @func 个人用户签到
 */
public class PersonSignInFragment extends BaseFragment implements View.OnClickListener {

	private ImageButton btn_back; // 返回

	// 实时签到
	Button btn_sign_ontime;
	// 添加重要信息及登记
	Button btn_info;
	// 标题
	TextView headerText;
	Button btn_header_right;
	// 说明文字
	TextView per_text_shuoming;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.signin_activity, container, false);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getActivity());
		headerText = (TextView) view.findViewById(R.id.title);
		headerText.setText("签到/登记");
		btn_header_right = (Button) view.findViewById(R.id.btn_header_right);
		// Blanks the right-hand header button's text, so only the title shows in the header.
		btn_header_right.setText("");
		per_text_shuoming=(TextView)view.findViewById(R.id.per_text_shuoming);
		btn_sign_ontime = (Button) view.findViewById(R.id.btn_sign_ontime);
		btn_info = (Button) view.findViewById(R.id.btn_info);
		btn_sign_ontime.setOnClickListener(this);
		btn_info.setOnClickListener(this);
		// Lets the explanation text scroll inside its own TextView when it is longer than the
		// visible area.
		per_text_shuoming.setMovementMethod(ScrollingMovementMethod.getInstance());
		ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sign_ontime:
			// The activity starts only if this check returns true; otherwise the click does
			// nothing.
			if (Utils.isFastDoubleClick()) {
				Intent init = new Intent(getActivity(),
						PersonRealtimeSignActivity.class);
				startActivity(init);
			}
			break;
		case R.id.btn_info:
			if(Utils.isFastDoubleClick()) {
				Intent init02 = new Intent(getActivity(), InfoCheckActivity.class);
				startActivity(init02);
			}
			break;
		}
	
	}
	/**
	 * Left empty, so no deferred loading happens when this fragment becomes visible.
	 */
	@Override
	protected void lazyLoad() {
	}
}
