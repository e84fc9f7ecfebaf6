/*
 * Runs the company sign-in screen. On start it loads remembered usernames and passwords from
 * default shared preferences into two static lists and pre-fills the fields. Pressing login starts
 * a worker thread that posts the credentials for an access token, then a second thread that
 * fetches the user record with that token. The user's type is posted as a message to the
 * main-thread handler, which either saves the credentials and opens the company homepage or shows
 * a toast. The two lists run in parallel: entry i of the password list belongs to entry i of the
 * username list, and the string "null" marks a user whose password is not kept.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.companyactivity.CompanyHomepageActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.json.person.PersonLoginBean;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.Utils;
import com.lorsara.runningseven.view.CustomProgressDialog;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述： 企业登陆
 */
public class CompanyLoginActivity extends Activity implements View.OnClickListener {
	// 注册
	private Button register;
	// 个人登陆
	private Button personlogin;
	/**
	 * Toggle whose state lives in isChecked. When isChecked is false, a successful login stores
	 * the typed password; when it is true, the placeholder "null" is stored instead.
	 */
	private ImageButton imgbtn_agree;
	// 判断按钮是否按下
	private boolean isChecked = true;
	// 用户名，密码
	private EditText edit_companylogin_name, edit_companylogin_pwd;
	// 登录
	private Button btn_companyLogin;
	// 忘记密码
	private Button btn_forgetpwd;
	// 传递过来的login_name
	String login_name;
	/**
	 * Remembered usernames and their passwords, index-aligned. They are static, so every instance
	 * shares them; loadArray refills both and each successful login appends one entry to each.
	 */
	private static List<String> sKey = new ArrayList<String>();
	private static List<String> sKey_1 = new ArrayList<String>();
	/**
	 * Written by the token thread and read by the user-record thread, so personLogin2 must run
	 * only after personLogin has set it.
	 */
	String access_token;
	String account;
	String password;
	private PersonLoginBean personLoginBean;
	// 点击登陆按钮时 显示的进度条
	private CustomProgressDialog progressDialog = null;

	/**
	 * Created as an activity field, so it handles messages on the main thread. Codes: 1 means a
	 * token was obtained, so the user check runs next; 2 means the user type is "1"; 3 means the
	 * user type is "2" and login succeeded; 4 means any other failure; 6 means an unknown host.
	 * Codes 2 to 6 each dismiss the progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				personLogin2();
			}
			if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), "您登陆的用户类型不对", Toast.LENGTH_SHORT)
						.show();
				stopProgressDialog();

			}

			if (msg.what == 3) {
				// Carries the isChecked value captured when the user-record thread posted the
				// message.
				boolean mark = (Boolean) msg.obj;
				// Appends even if the name is already stored; duplicates are pruned the next time
				// onCreate runs.
				sKey.add(edit_companylogin_name.getText().toString());
				if (!mark) {

					sKey_1.add(edit_companylogin_pwd.getText().toString());
				} else {
					sKey_1.add("null");
				}
				saveArray(getApplicationContext());

				Intent intent2 = new Intent(CompanyLoginActivity.this,
						CompanyHomepageActivity.class);
				// The homepage receives tag "4" to identify this entry point.
				intent2.putExtra("tag", "4");
				startActivity(intent2);
				stopProgressDialog();
			}
			if (msg.what == 4) {
				Toast.makeText(getApplicationContext(), "请检查用户名密码", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}
			if (msg.what == 6) {
				Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}
			if (msg.what == 5) {
				Toast.makeText(getApplicationContext(), "密码不为空", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}

		}

	};

	/**
	 * The dialog is built only when none exists. stopProgressDialog nulls it, so the next login
	 * builds a fresh one.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			Log.e("显示等待框", "···············");
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在登陆中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.company_login_activity);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		findView();
		loadArray(getApplicationContext());

		// Pruning pass: when a later entry equals entry i, entry i is removed from both lists, so
		// the later copy survives. Example: ["a","b","a"] with i=0, j=2 removes index 0 and leaves
		// ["b","a"].
		if (sKey.size() != 0) {

			for (int i = 0; i < sKey.size() - 1; i++) {

				for (int j = sKey.size() - 1; j > i; j--) {
					if (sKey.get(j).equals(sKey.get(i))) {
						sKey.remove(i);
						sKey_1.remove(i);

					}
				}
			}
			// The last entry is the most recent login, so it pre-fills the form.
			edit_companylogin_name.setText(sKey.get(sKey.size() - 1));
			edit_companylogin_pwd.setText(sKey_1.get(sKey_1.size() - 1));
			// The "null" placeholder means no password was kept, so the field is cleared. A real
			// password instead sets the toggle to the keep-password state.
			if (sKey_1.get(sKey_1.size() - 1).equals("null")) {
				edit_companylogin_pwd.setText("");
			} else {
				imgbtn_agree.setBackgroundResource(R.drawable.check_1);
				isChecked = false;
			}

		}

		// On each name edit, the typed name is compared with every remembered name; a matching
		// entry supplies its stored password and a non-match clears the field. A blank name leaves
		// the password untouched.
		edit_companylogin_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				for (int i = 0; i < sKey.size(); i++) {
					if (!edit_companylogin_name.getText().toString().trim()
							.equals("")
							&& edit_companylogin_name.getText().toString()
									.trim() != null) {

						if (edit_companylogin_name.getText().toString()
								.equals(sKey.get(i))) {
							if (!sKey_1.get(i).equals("null")) {
								edit_companylogin_pwd.setText(sKey_1.get(i));
							} else {
								edit_companylogin_pwd.setText("");
							}

						} else

							edit_companylogin_pwd.setText("");

					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

		});

		if (account != null && password != null) {
			edit_companylogin_name.setText(account);
			edit_companylogin_pwd.setText(password);
		}

		// 获取传递过来的login_name
		login_name = getIntent().getStringExtra("login_name");
		// A login_name passed in the intent overrides the remembered user, clears the password and
		// turns the keep-password state off.
		if (login_name != null) {
			edit_companylogin_name.setText(login_name);
			edit_companylogin_pwd.setText("");
			imgbtn_agree.setBackgroundResource(R.drawable.check);
			isChecked = true;
		}

		// Registering here lets ExitApplication.exit finish this activity along with the others.
		ExitApplication.getInstance().addActivity(this);

	}

	/**
	 * 界面初始化
	 */
	public void findView() {
		register = (Button) findViewById(R.id.btn_register);
		personlogin = (Button) findViewById(R.id.btn_personlogin);
		// 注册跳入企业注册界面
		register.setOnClickListener(this);
		// 切换到个人登陆界面
		personlogin.setOnClickListener(this);
		// 同意注册协议按钮
		imgbtn_agree = (ImageButton) findViewById(R.id.imgbtn_agree);
		imgbtn_agree.setOnClickListener(this);

		// 用户明、密码输入框
		edit_companylogin_name = (EditText) findViewById(R.id.edit_companylogin_name);
		edit_companylogin_pwd = (EditText) findViewById(R.id.edit_companylogin_pwd);
		// 登录按钮
		btn_companyLogin = (Button) findViewById(R.id.btn_companyLogin);
		btn_companyLogin.setOnClickListener(this);
		// 忘记密码按钮
		btn_forgetpwd = (Button) findViewById(R.id.btn_forgetpwd);
		btn_forgetpwd.setOnClickListener(this);
	}

	/**
	 * 各控件的点击监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 同意注册--按钮
		case R.id.imgbtn_agree:
			// Each branch guarded this way acts only when Utils.isFastDoubleClick returns true.
			if (Utils.isFastDoubleClick()) {
				if (isChecked) {
					imgbtn_agree.setBackgroundResource(R.drawable.check_1);
					isChecked = false;
				} else {
					imgbtn_agree.setBackgroundResource(R.drawable.check);
					isChecked = true;
				}
			}
			break;
		// 忘记密码--按钮
		case R.id.btn_forgetpwd:
			Intent intent = new Intent();
			intent.setClass(this, PersonUpdateActivity.class);
			// PersonUpdateActivity receives from = "2", marking a request that came from the
			// company screen.
			intent.putExtra("from", "2");
			startActivity(intent);
			break;
		// 企业登陆--按钮
		case R.id.btn_companyLogin:
			if (Utils.isFastDoubleClick()) {
				// Shrinks the button to 80% around its centre over 200 ms as press feedback.
				ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f,
						0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(200);
				btn_companyLogin.startAnimation(animation);
				// The dialog is shown before the thread starts and stays up across both requests,
				// because message 1 does not dismiss it.
				startProgressDialog();
				personLogin();
			}
			break;

		// 注册--按钮
		case R.id.btn_register:
			if (Utils.isFastDoubleClick()) {
				Intent intent_register = new Intent(this, CompanyRegisterActivity.class);
				startActivity(intent_register);
			}
			break;
		// 个人登陆界面切换--按钮
		case R.id.btn_personlogin:
			if (Utils.isFastDoubleClick()) {
				Intent intent_change = new Intent(this, PersonLoginAvtivity.class);
				startActivity(intent_change);
			}
			break;
		}
	}

	/**
	 * 点击返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) opens the confirm dialog; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否退出")
					.setIcon(R.drawable.alertdialog_left_selector)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								// 确认 退出系统
								public void onClick(DialogInterface dialog,
										int whichButton) {

									setResult(RESULT_OK);
									Log.e("企业退出界面的方法","企业退出界面的方法");
									// Resets the shared counters and the token in Constant so that
									// a later launch starts logged out.
									Constant.view_mark = 0;
									Constant.ACCESS_TOKEN = null;
									Constant.aj_num = 0;
									Constant.com_num = 0;
									Constant.view_in_mark=0;
									Constant.chat_num=0;
									// Sends the user to the home screen, then finishes every
									// activity registered with ExitApplication.
									Intent i = new Intent(Intent.ACTION_MAIN);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.addCategory(Intent.CATEGORY_HOME);
									startActivity(i);
									ExitApplication.getInstance().exit(
											CompanyLoginActivity.this);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
							
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Reads both fields on the worker thread and posts them as username and password. The
	 * fastjson-parsed token is kept in access_token and also stored in Constant as a query-string
	 * suffix; for example, token abc becomes "?access_token=abc". An unknown host posts 6, and any
	 * other exception, such as a parse error, posts 4.
	 */
	private void personLogin(){
		new Thread() {

			@Override
			public void run() {
				//create a map to put the name and password
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", edit_companylogin_name.getText()
						.toString());
				params.put("password", edit_companylogin_pwd.getText()
						.toString());
				String data;
				//to get the state code and the response data
				try {
					data = HttpClient
							.sendPostRequest(
									"https://login.example/Api/Access/Token",
									params, "utf-8");
					personLoginBean=jiexiData(data);
					access_token=personLoginBean.getAccess_token();
					Constant.ACCESS_TOKEN="?access_token="+access_token;

					Log.v("this", "access_token received");

					handler.sendEmptyMessage(1);
				} catch (UnknownHostException e) {
					handler.sendEmptyMessage(6);
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
					e.printStackTrace();
				}

			}

		}.start();
	}

	/**
	 * Sends a GET with the token and reads data.type from the JSON reply. Type "2" posts message 3
	 * with isChecked, and type "1" posts 2; any other type posts no message. An unknown host posts
	 * 6, and other exceptions post 4.
	 */
	private void personLogin2(){
		new Thread() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();

				try {
					params.put("access_token",
							access_token);

					String data = HttpClient
							.sendGetRequest(
									"https://user.example/Api/User/Index", params,
									null);
					JSONObject json1 = new JSONObject(data);
					JSONObject json2 = json1.getJSONObject("data");
					String id1 = json2.getString("type");


					if (id1.equals("2")) {


						Message msg = new Message();
						msg.obj = isChecked;
						msg.what = 3;

						handler.sendMessage(msg);

					}

					if (id1.equals("1")) {
						handler.sendEmptyMessage(2);
					}
				} catch (UnknownHostException e) {
					handler.sendEmptyMessage(6);
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
					e.printStackTrace();
				}

			}

		}.start();
	}

	/**
	 * The anonymous TypeReference subclass tells fastjson the target type for the parse.
	 */
	public PersonLoginBean jiexiData(String data) {

		PersonLoginBean personLoginBean = JSON.parseObject(data,
				new TypeReference<PersonLoginBean>() {
				});

		return personLoginBean;
	}

	// 保存SharePreferences

	public static boolean saveArray(Context mContext) {

		// Stores the two list sizes under "user" and "pwd", then each entry under an indexed key.
		// For two users this writes user=2, pwd=2, user0, user1, pwd0 and pwd1. The result of
		// commit is returned.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor mEdit1 = sp.edit();

		mEdit1.putInt("user", sKey.size());

		mEdit1.putInt("pwd", sKey_1.size());

		for (int i = 0; i < sKey.size(); i++) {

			mEdit1.remove("user" + i);
			mEdit1.remove("pwd" + i);

			mEdit1.putString("user" + i, sKey.get(i));
			mEdit1.putString("pwd" + i, sKey_1.get(i));
		}

		return mEdit1.commit();
	}

	public static void loadArray(Context mContext) {

		SharedPreferences mSharedPreference1 = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Both lists are cleared first, so repeated loads do not pile up entries. The entry count
		// comes from the "user" key, and 0 is used when the key is absent.
		sKey.clear();
		sKey_1.clear();
		int size = mSharedPreference1.getInt("user", 0);

		mSharedPreference1.getInt("pwd", 0);

		for (int i1 = 0; i1 < size; i1++) {
			sKey.add(mSharedPreference1.getString("user" + i1, null));

			if (!mSharedPreference1.getString("pwd" + i1, null).equals(null)) {
				sKey_1.add(mSharedPreference1.getString("pwd" + i1, null));
			}
		}

	}
}
