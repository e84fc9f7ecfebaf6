/*
 * Shows the signed-in company's name, description and contact person. onCreate starts a worker
 * thread that fetches the profile with the session token and posts its data object to a Handler.
 * The Handler fills the three TextViews on the UI thread.
 */
package com.lorsara.runningseven.companyactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lorsara.runningseven.R;
import com.lorsara.runningseven.company.CompanyReleaseJobFragment;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import org.json.JSONObject;

/**
 * 需求详情：本企业的名称、需求描述和联系人
 */
public class ReleaseRequireContentActivity extends Activity {

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject o = (JSONObject) msg.obj;
			((TextView) findViewById(R.id.text_requirecomname)).setText(o.optString("name"));
			((TextView) findViewById(R.id.text_jobdescription)).setText(o.optString("about"));
			((TextView) findViewById(R.id.text_contractperson)).setText(o.optString("contact_name"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.releaserequire_content_activity);
		((TextView) findViewById(R.id.title)).setText("需求详情");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back launches CompanyReleaseJobFragment through an Intent and does not finish
				// this activity, so this screen stays on the back stack.
				startActivity(new Intent(ReleaseRequireContentActivity.this, CompanyReleaseJobFragment.class));
			}
		});
		new Thread() {
			public void run() {
				try {
					String data = HttpClient.sendGetRequest("https://www.runningseven.example/Api/Bus/Index/profile"
							+ Constant.ACCESS_TOKEN, null, null);
					// Failures are only printed, leaving the three fields as the layout defines
					// them.
					handler.sendMessage(handler.obtainMessage(0, new JSONObject(data).getJSONObject("data")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		ExitApplication.getInstance().addActivity(this);
	}
}
