/*
 * Shows a contact screen with a back button and three tabs, each tab putting a different fragment
 * into the single container contact_fragement_1. onCreate wires all four buttons to onClick, shows
 * the extend fragment first and passes the activity to ExitApplication's addActivity. onClick then
 * replaces whatever fragment the container holds.
 */
package com.lorsara.runningseven;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lorsara.runningseven.fragment.FragmentContactExtend;
import com.lorsara.runningseven.fragment.FragmentContactSuggest;
import com.lorsara.runningseven.fragment.FragmentContactWay;
import com.lorsara.runningseven.util.ExitApplication;

/**
 * 联系我们：商务合作 / 意见反馈 / 联系方式
 */
public class ContactActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_fragment);
		// Calling this on every launch is harmless, since CrashHandler.init returns at once after
		// its first call has stored a context.
		CrashHandler.getInstance().init(getApplicationContext());
		((TextView) findViewById(R.id.title)).setText("联系我们");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.contact_expand).setOnClickListener(this);
		findViewById(R.id.contact_suggest).setOnClickListener(this);
		findViewById(R.id.contact_way).setOnClickListener(this);
		getSupportFragmentManager().beginTransaction().add(R.id.contact_fragement_1, new FragmentContactExtend())
				.commit();
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.contact_expand:
			// replace, not add, so the container holds one tab's fragment at a time. Each click
			// builds a fresh fragment, even for the tab already shown.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.contact_fragement_1, new FragmentContactExtend()).commit();
			break;
		case R.id.contact_suggest:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.contact_fragement_1, new FragmentContactSuggest()).commit();
			break;
		case R.id.contact_way:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.contact_fragement_1, new FragmentContactWay()).commit();
			break;
		}
	}
}
