/*
 * Shows a discovery menu of three rows that each start another activity, plus a back button that
 * returns through the host activity. onCreateView looks up the rows, hides the search icon, and
 * shows and wires the back button. It also registers this fragment as click listener for the rows
 * and the icon, and onClick maps the view id to RecentJobActivity, ResumeActivity or
 * FindpageActivity.
 */
package com.lorsara.runningseven.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.FindpageActivity;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.RecentJobActivity;
import com.lorsara.runningseven.ResumeActivity;
import com.lorsara.runningseven.util.ExitApplication;

/**
 * 用户中心登录发现模块
 */
public class FragmentLookAround extends Fragment implements View.OnClickListener{
	private ImageButton btn_back;
	private RelativeLayout  recentJobs,resume,companyNeeds;
	private ImageView searchBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle saveInstanceds) {
		View view = inflater.inflate(R.layout.fragment_look_around, container,false);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getActivity());

		recentJobs = (RelativeLayout) view.findViewById(R.id.relative01);
		resume = (RelativeLayout) view.findViewById(R.id.relative02);
		companyNeeds = (RelativeLayout) view.findViewById(R.id.relative03);

		searchBtn=(ImageView)view.findViewById(R.id.searchBtn);
		// The search icon is set to GONE, so it takes no space and receives no clicks even though
		// a listener is attached below.
		searchBtn.setVisibility(View.GONE);
		btn_back=(ImageButton)view.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Delegates to the activity's back handling, so this acts like the system back
				// key, popping a fragment back-stack entry if there is one or otherwise finishing
				// the activity.
				getActivity().onBackPressed();
			}
		});

		recentJobs.setOnClickListener(this);
		resume.setOnClickListener(this);
		companyNeeds.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}
	@Override
	    public void onClick(View v) {
	    	// Each row id starts its own activity with a plain Intent from the host, passing no
	    	// extras.
	    	switch(v.getId()){
	    	//最新职位
	    	case R.id.relative01:
	    		Intent intent01 = new Intent(getActivity(),RecentJobActivity.class);
	    		startActivity(intent01);
	    		break;
	    	//个人简历
	    	case R.id.relative02:
	    		Intent intent02 = new Intent(getActivity(),ResumeActivity.class);
	    		startActivity(intent02);
	    		break;
	    	//企业需求
	    	case R.id.relative03:
	    		Intent intent03 = new Intent(getActivity(),FindpageActivity.class);
	    		startActivity(intent03);
	    		break;

	    	}
	    }
	
}
