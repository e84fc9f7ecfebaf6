/*
 * Shows a screen whose header right-hand button opens AddAllInfoActivity; onCreate installs the
 * crash handler, binds the views, sets their texts and registers the activity with
 * ExitApplication.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsara.runningseven.util.ExitApplication;

public class AddInfoCheckActivity extends Activity implements View.OnClickListener{
	private TextView pageTitle;
	private Button checkAll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_info_check_layout);
        CrashHandler crashHandler = CrashHandler.getInstance(); 
		crashHandler.init(getApplicationContext());
        // initView must run before the texts and listener are set, because pageTitle and checkAll
        // stay null until it looks them up.
        initView();
        pageTitle.setText("新增登记");
        checkAll.setText("全部登记");
        checkAll.setOnClickListener(this);
		ExitApplication.getInstance().addActivity(this);

	}
	public void initView(){
		pageTitle = (TextView) findViewById(R.id.title);
		checkAll = (Button)findViewById(R.id.btn_header_right);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the header's right button is handled; any other id reaches default and does
		// nothing.
		case R.id.btn_header_right:
			Intent intent = new Intent(this,AddAllInfoActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
}
