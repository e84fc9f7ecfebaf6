/*
 * Shows the business license certification screen by inflating its layout, then passes this
 * activity to the ExitApplication singleton through addActivity on every creation.
 */
package com.lorsara.runningseven.companyactivity;

import android.app.Activity;
import android.os.Bundle;

import com.lorsara.runningseven.R;
import com.lorsara.runningseven.util.ExitApplication;

/**
 * 
 * 营业执照认证
 * 
 */
public class LicenseCertificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_certification);
		ExitApplication.getInstance().addActivity(this);
	}
}
