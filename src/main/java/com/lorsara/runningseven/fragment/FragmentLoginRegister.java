/*
 * Shows a login entry page with two clickable areas, one opening PersonLoginAvtivity and the other
 * CompanyLoginActivity. onCreateView sets this fragment as the click listener for both areas, and
 * onClick chooses the target activity by view id.
 */
package com.lorsara.runningseven.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorsara.runningseven.CompanyLoginActivity;
import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.PersonLoginAvtivity;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.util.ExitApplication;

/**
 * 用户中心登录注册页面模块
 */
public class FragmentLoginRegister extends Fragment implements View.OnClickListener{
	private LinearLayout  personalEnter,companyEnter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle saveInstanceds) {
		View view = inflater.inflate(R.layout.fragment_login_register, container,false);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getActivity());

		personalEnter = (LinearLayout) view.findViewById(R.id.personalEnter2);
		companyEnter = (LinearLayout) view.findViewById(R.id.companylEnter2);
		
		// Both areas share this one listener, so onClick must tell them apart by id; a new entry
		// needs both a setOnClickListener call and a case below.
		personalEnter.setOnClickListener(this);
		companyEnter.setOnClickListener(this);
		ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}

	 @Override
	    public void onClick(View v) {
	    	// An id that matches no case falls through the switch and does nothing.
	    	switch(v.getId()){
	    	//个人入口
	    	case R.id.personalEnter2:
	    		Intent intent01 = new Intent(getActivity(),PersonLoginAvtivity.class);
	    		startActivity(intent01);
	    		break;
	    	//企业入口
	    	case R.id.companylEnter2:
	    		Intent intent02 = new Intent(getActivity(),CompanyLoginActivity.class);
	    		startActivity(intent02);
	    		break;
	    	}
	    }
	
}
