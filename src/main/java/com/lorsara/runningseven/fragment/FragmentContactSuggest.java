/*
 * Builds a feedback form with two text boxes, each paired with a label showing how many characters
 * it holds against a figure of 500 or 70. Both watchers are attached once in onCreateView and
 * refresh their label on every edit. The host activity is also passed to the crash handler and
 * added to the ExitApplication list.
 */
package com.lorsara.runningseven.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.util.ExitApplication;

/**
 * 建议反馈模块Fragment
 */
public class FragmentContactSuggest extends Fragment{

	private Button btn_header_right;
	private TextView headerText;
	private EditText contact_suggest_edit_jianyi;
	private TextView contatc_suggest_txt_500;
	private EditText contact_suggest_edit_lianxi;
	private TextView contatc_suggest_txt_70;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// Inflated with attachToRoot false, so the fragment manager, not this call, adds the view
		// to the container.
		View view = inflater.inflate(R.layout.activity_contact_suggestion_fragment, container,false);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getActivity());
		contact_suggest_edit_jianyi = (EditText) view.findViewById(R.id.contact_suggest_edit_jianyi);
		contatc_suggest_txt_500 = (TextView) view.findViewById(R.id.contatc_suggest_txt_500);
		contact_suggest_edit_lianxi = (EditText) view.findViewById(R.id.contact_suggest_edit_lianxi);
		contatc_suggest_txt_70 = (TextView) view.findViewById(R.id.contatc_suggest_txt_70);
		//建议提交框监听
		contact_suggest_edit_jianyi.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//获得编辑框中字数
				int length_1 = contact_suggest_edit_jianyi.getText().length();
				contatc_suggest_txt_500.setText(length_1 + "/" + 500);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//联系提交框监听
		contact_suggest_edit_lianxi.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//获得编辑框中字数
				int length_1 = contact_suggest_edit_lianxi.getText().length();
				// Same rule as the first box but against 70, so 12 characters shows "12/70"; the
				// figure is only displayed here.
				contatc_suggest_txt_70.setText(length_1 + "/" + 70);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ExitApplication.getInstance().addActivity(getActivity());
		return view;

	}
}
