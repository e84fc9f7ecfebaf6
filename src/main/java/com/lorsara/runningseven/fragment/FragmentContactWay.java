/*
 * Inflates a static contact-details layout with no listeners attached. Before returning the view,
 * it initialises the crash handler with the host activity and adds that activity to the
 * ExitApplication list.
 */
package com.lorsara.runningseven.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.util.ExitApplication;

/**
 * 联系方式模块Fragment
 */
public class FragmentContactWay extends Fragment{
	Button btn_header_right;
	TextView headerText;
	TextView text_rexian;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.activity_contact_way_fragment, container,false);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getActivity());
		ExitApplication.getInstance().addActivity(getActivity());
		return view;

	}
}
