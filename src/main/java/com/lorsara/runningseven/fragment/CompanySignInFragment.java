/*
 * Builds the company-side screen titled "查收", with a scrollable explanatory text and two buttons
 * that each open a different activity. onCreateView inflates the layout, wires both buttons to
 * this fragment's onClick, installs the crash handler and registers the host activity with
 * ExitApplication. lazyLoad is empty, so nothing extra is loaded when the fragment becomes
 * visible.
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
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.companyactivity.CompanyCheckRegister;
import com.lorsara.runningseven.companyactivity.CompanyCheckSignActivity;
import com.lorsara.runningseven.util.BaseFragment;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.Utils;

/**
 * 企业端：查收任务界面
 */
public class CompanySignInFragment extends BaseFragment implements View.OnClickListener {
	// 头布局
	TextView headerText;
	Button btn_header_right;
	Button btn_sign_ontime, btn_info;
	TextView company_text_shuoming;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private ImageButton btn_back;
	private int mCurIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 崩溃处理
		CrashHandler crashHandler = CrashHandler.getInstance();
		// The crash handler singleton is initialised with the host activity each time the view is
		// created, not just once per app.
		crashHandler.init(getActivity());
		View view = inflater.inflate(R.layout.company_signin_activity, container, false);
		// 头布局
		headerText = (TextView) view.findViewById(R.id.title);
		headerText.setText("查收");
		btn_header_right = (Button) view.findViewById(R.id.btn_header_right);
		// The right header button is kept but given an empty label.
		btn_header_right.setText("");

		company_text_shuoming = (TextView) view.findViewById(R.id.company_text_shuoming);
		btn_sign_ontime = (Button) view.findViewById(R.id.lg_btn_sign_ontime);
		btn_info = (Button) view.findViewById(R.id.lg_btn_info);
		btn_sign_ontime.setOnClickListener(this);
		btn_info.setOnClickListener(this);
		// 设置TextView可滚动
		company_text_shuoming.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Adds the host activity to the ExitApplication singleton on every view creation.
		ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Dispatch is by view id, and any id other than the two buttons falls through with no
		// action.
		switch (v.getId()) {
		case R.id.lg_btn_sign_ontime:
			// The activity is started only when Utils.isFastDoubleClick() returns true, and the
			// second button follows the same check.
			if (Utils.isFastDoubleClick()) {
			Intent init = new Intent(getActivity(), CompanyCheckSignActivity.class);
			startActivity(init);}
			break;
		case R.id.lg_btn_info:
			if (Utils.isFastDoubleClick()) {
			Intent init02 = new Intent(getActivity(), CompanyCheckRegister.class);
			startActivity(init02);}
			break;
		}
	}

	/**
	 * The lazy-load hook from BaseFragment is overridden with an empty body.
	 */
	@Override
	protected void lazyLoad() {
	}

}
