/*
 * Two pages share one container: a content fragment given the caller's haoping_lv extra, and a
 * resume fragment. Both are added once and afterwards only shown or hidden, so each keeps its
 * state while the other is off screen; the title text comes from the title extra.
 */
package com.lorsara.runningseven.company;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lorsara.runningseven.R;
import com.lorsara.runningseven.util.ExitApplication;

/**
 * 兼职管理：兼职详情与求职管理两页；tag 为 1（有新消息）时先显示求职管理
 */
public class CompanyJianZhiMangerFragmentActivity extends FragmentActivity implements View.OnClickListener {
	private Fragment content, resume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_releasemanger_fragmentactivity);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_details).setOnClickListener(this);
		findViewById(R.id.btn_jlmanage).setOnClickListener(this);
		content = new CompanyJianZhiContentFragment();
		Bundle args = new Bundle();
		args.putString("haoping_lv", getIntent().getStringExtra("haoping_lv"));
		content.setArguments(args);
		resume = new CompanyReleaseResumeFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_company_jzbrowse, content)
				.add(R.id.fragment_company_jzbrowse, resume).commit();
		// The click reuses onClick. Its transaction is committed after the add, so it runs once
		// both fragments exist.
		findViewById("1".equals(getIntent().getStringExtra("tag")) ? R.id.btn_jlmanage : R.id.btn_details).performClick();
		// Lets ExitApplication.exit finish this screen along with the others.
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			onBackPressed();
		} else {
			boolean details = v.getId() == R.id.btn_details;
			// btn_details shows content and hides resume; the only other page button,
			// btn_jlmanage, does the reverse.
			getSupportFragmentManager().beginTransaction().show(details ? content : resume).hide(details ? resume : content)
					.commit();
		}
	}
}
