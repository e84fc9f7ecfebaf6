/*
 * Shows the real-name verification screen, whose onCreate sets up a crash handler, inflates the
 * layout, titles the header, clears the right header button's text and registers the activity with
 * ExitApplication.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.lorsara.runningseven.util.ExitApplication;

public class PersonNameAuditActivity extends Activity {
	Button btn_header_right;
	TextView headerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler = CrashHandler.getInstance();   
		crashHandler.init(getApplicationContext());        
		this.setContentView(R.layout.person_nameaudit_activity);
		// These lookups must come after setContentView, because before it findViewById returns
		// null.
		headerText = (TextView) this.findViewById(R.id.title);
		headerText.setText("实名认证");
		btn_header_right = (Button) this.findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		ExitApplication.getInstance().addActivity(this);
	}

}
