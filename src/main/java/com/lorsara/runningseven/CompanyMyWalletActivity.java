/*
 * Shows the company wallet screen from its layout, registers the crash handler with the
 * application context, and adds the activity to the list kept by ExitApplication.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.os.Bundle;

import com.lorsara.runningseven.util.ExitApplication;

public class CompanyMyWalletActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.company_mywallet_activity);

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());

		ExitApplication.getInstance().addActivity(this);
	}
}
