/*
 * Resets a password with an SMS code. One button asks for a code to be sent to a valid mobile
 * number; the other posts mobile, code and both password entries. Both requests go through post(),
 * which parses the reply on a worker thread and sends handler either what 2 with a message or what
 * 1 for success. On success the login screen chosen by the from extra opens with the phone number
 * passed along.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码：手机验证码重设密码，from "1" 个人 / "2" 企业
 */
public class PersonUpdateActivity extends Activity implements View.OnClickListener {
	EditText edit_phone, edit_code, edit_pwd_1, edit_pwd_2;
	/**
	 * Read from the "from" extra and used only to pick which login screen follows a reset.
	 */
	String from;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
				// Only "2" selects company login; null or any other value falls to personal login.
				Intent intent = new Intent(PersonUpdateActivity.this,
						"2".equals(from) ? CompanyLoginActivity.class : PersonLoginAvtivity.class);
				// login_name carries the typed phone number to the login screen.
				intent.putExtra("login_name", edit_phone.getText().toString());
				startActivity(intent);
				finish();
			}
			if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_update_pass);
		CrashHandler.getInstance().init(getApplicationContext());
		from = getIntent().getStringExtra("from");
		((TextView) findViewById(R.id.title)).setText("找回密码");
		findViewById(R.id.btn_back).setOnClickListener(this);
		edit_phone = (EditText) findViewById(R.id.edit_register_phone);
		edit_code = (EditText) findViewById(R.id.per_reges_yanzhengma);
		edit_pwd_1 = (EditText) findViewById(R.id.edit_companylogin_pwd_1_1);
		edit_pwd_2 = (EditText) findViewById(R.id.edit_companylogin_pwd_2_2);
		findViewById(R.id.per_register_btn_yanzheng).setOnClickListener(this);
		findViewById(R.id.btn_msregister).setOnClickListener(this);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.per_register_btn_yanzheng:
			// A code is requested only for a number that PersonRegisterActivity.isMobileNum
			// accepts.
			if (PersonRegisterActivity.isMobileNum(edit_phone.getText().toString())) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", edit_phone.getText().toString());
				post(Constant.POST_CODE, params);
			} else {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_msregister:
			// Fields are sent as typed, with no local checks; any error text in the reply is shown
			// by handler.
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", edit_phone.getText().toString());
			params.put("code", edit_code.getText().toString());
			params.put("password", edit_pwd_1.getText().toString());
			params.put("password_two", edit_pwd_2.getText().toString());
			post("https://www.runningseven.example/Api/Open/User/repass", params);
			break;
		}
	}

	// 验证码回复带 msg，重设密码回复带 message/info
	private void post(final String url, final Map<String, String> params) {
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject(HttpClient.sendPostRequest(url, params, "utf-8"));
					Message msg = new Message();
					msg.what = 2;
					// Any reply with a msg key is shown as a message and never counts as success.
					// So a code request shows its msg text and does not open login.
					if (json.has("msg")) {
						msg.obj = json.getString("msg");
					} else if (json.getString("message").equals("error")) {
						msg.obj = json.getString("info");
					} else {
						msg.what = 1;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					// On failure nothing is sent to handler, so no toast appears.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
