/*
 * Signs a personal user in through two chained network calls and remembers entered credentials in
 * default SharedPreferences. Pressing the login button starts a worker thread that posts the name
 * and password for an access token, stores the token in Constant.ACCESS_TOKEN and messages the
 * handler. The handler then starts a second thread that fetches the user record and checks its
 * type. Worker threads never touch views; they report results to the handler as message codes 1 to
 * 5, and the handler updates the UI on the main thread. The static lists sKey and sKey_1 hold
 * saved names and passwords as parallel lists, loaded and saved by loadArray and saveArray.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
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

public class PersonLoginAvtivity extends Activity implements View.OnClickListener {
	private Button btn_personLogin, btn_forgetpwd;
	private EditText edit_personlogin_name, edit_personlogin_pwd_1;
	// 记住密码
	private static List<String> sKey = new ArrayList<String>();
	/**
	 * Saved passwords parallel to sKey; the string "null" marks an entry saved without its
	 * password.
	 */
	private static List<String> sKey_1 = new ArrayList<String>();
	//个人登录
	private ImageButton imgbtn_agree; 
	private Button register;
	private Button companylogin;
	String account;
	String password;
	String login_name;
	String access_token;
	private PersonLoginBean personLoginBean;
	/**
	 * true shows the check drawable, and a successful login then stores "null"; false shows
	 * check_1, and the real password is stored. Starts true unless onCreate restores a saved
	 * password.
	 */
	private boolean isChecked = true;
	private CustomProgressDialog progressDialog = null;// 进度
	/**
	 * Receives results from the worker threads on the main thread: 1 means a token was obtained, 2
	 * a wrong user type, 3 success, 4 a request or parsing failure, and 5 an unknown host. Every
	 * code except 1 ends by dismissing the progress dialog.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				personLogin2();
			}
			if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), "您登陆的用户类型不对",
						Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}
			if (msg.what == 3) {
				// obj carries the isChecked value captured when personLogin2 sent the message.
				boolean mark = (Boolean) msg.obj;
				// Reloading first means the new entry is appended onto what is currently stored,
				// so a name already saved gets a second entry.
				PersonLoginAvtivity.loadArray(getApplicationContext());
				sKey.add(edit_personlogin_name.getText().toString());
				if (!mark) {
					sKey_1.add(edit_personlogin_pwd_1.getText().toString());
				} else {
					sKey_1.add("null");
				}
				PersonLoginAvtivity.saveArray(getApplicationContext());
				Intent intent2 = new Intent(PersonLoginAvtivity.this, PersonFragmentActivity.class);
				intent2.putExtra("tag", "3");
				startActivity(intent2);
				stopProgressDialog();
			}

			// 帐号、密码请求错误
			if (msg.what == 4) {
				Toast.makeText(getApplicationContext(), "请检查用户名密码",Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}
			// 网络请求错误
			if (msg.what == 5) {
				Toast.makeText(getApplicationContext(),"请检查网络",Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}
		}
	};

	/**
	 * Creates the dialog lazily and reuses it until stopProgressDialog sets the field back to
	 * null, so each login after a dismissal gets a fresh dialog.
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

	/**
	 * Does nothing when no dialog exists, so a result code that arrives after the dialog was
	 * dismissed causes no error.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personloginactivity);
		CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler  
        crashHandler.init(getApplicationContext()); 
		findView();
		// Fills the static lists from preferences before the form is pre-filled from them.
		PersonLoginAvtivity.loadArray(getApplicationContext());
		if (sKey.size() != 0) {
			for (int i = 0; i < sKey.size() - 1; i++) {
				for (int j = sKey.size() - 1; j > i; j--) {
					if (sKey.get(j).equals(sKey.get(i))) {
						sKey.remove(i);
						sKey_1.remove(i);
					}
				}
			}
			// saveArray appends in order, so the last entry is the most recently saved login and
			// pre-fills both fields.
			edit_personlogin_name.setText(sKey.get(sKey.size() - 1));
			edit_personlogin_pwd_1.setText(sKey_1.get(sKey_1.size() - 1));
				// A "null" password means the last login did not store it: the field is cleared
				// and the box keeps its isChecked true state. Otherwise the box switches to
				// check_1.
				if (sKey_1.get(sKey_1.size() - 1).equals("null")) {
					edit_personlogin_pwd_1.setText("");
				} else {
					imgbtn_agree.setBackgroundResource(R.drawable.check_1);
					isChecked=false;
				}
		}
		edit_personlogin_name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				// For a non-empty name, scans the saved names in order. An exact match fills its
				// stored password, or clears the field for "null", and stops the scan. Each
				// earlier non-matching entry clears the password field; for example, with names
				// [a, b], typing b clears the field at index 0, then fills b's password.
				for (int i = 0; i < sKey.size(); i++) {
					if (!edit_personlogin_name.getText().toString().trim()
							.equals("")
							&& edit_personlogin_name.getText().toString()
									.trim() != null) {
						if (edit_personlogin_name.getText().toString()
								.equals(sKey.get(i))) {
							if (!sKey_1.get(i).equals("null")) {
								edit_personlogin_pwd_1.setText(sKey_1.get(i));
							} else {
								edit_personlogin_pwd_1.setText("");
							}
							break;
						} else {
							edit_personlogin_pwd_1.setText("");
						}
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
			edit_personlogin_name.setText(account);
			edit_personlogin_pwd_1.setText(password);
		}

		// 获取重置密码的值  
		login_name = getIntent().getStringExtra("login_name");
		// A login_name extra pre-fills that name, empties the password and sets isChecked to true,
		// so a successful login stores "null" unless the user toggles the box.
		if(login_name != null){
			imgbtn_agree.setBackgroundResource(R.drawable.check);
			isChecked=true;
			edit_personlogin_name.setText(login_name);
			edit_personlogin_pwd_1.setText("");
		}
		// 添加到List中
		ExitApplication.getInstance().addActivity(this);
	}

	public void findView() {
		// 个人登录
		register = (Button) findViewById(R.id.btn_register);
		companylogin = (Button) findViewById(R.id.btn_companylogin);
		imgbtn_agree = (ImageButton) findViewById(R.id.imgbtn_agree);
		imgbtn_agree.setOnClickListener(this);
		register.setOnClickListener(this);// 注册账户
		companylogin.setOnClickListener(this);
		// 点击个人登录
		edit_personlogin_name = (EditText) findViewById(R.id.edit_personlogin_name);
		edit_personlogin_pwd_1 = (EditText) findViewById(R.id.edit_personlogin_pwd);
		btn_personLogin = (Button) findViewById(R.id.btn_personLogin);
		btn_personLogin.setOnClickListener(this);
		btn_forgetpwd = (Button) findViewById(R.id.btn_forgetpwd);
		btn_forgetpwd.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_agree://记住密码
			// Each action in this switch runs only when Utils.isFastDoubleClick() returns true.
			if(Utils.isFastDoubleClick()){
				if (isChecked) {
					imgbtn_agree.setBackgroundResource(R.drawable.check_1);
					isChecked = false;
				} else {
					imgbtn_agree.setBackgroundResource(R.drawable.check);
					isChecked = true;
				}
			}
			break;
		case R.id.btn_forgetpwd:
			//跳到修改密码界面
			Intent intent = new Intent();
			intent.setClass(PersonLoginAvtivity.this, PersonUpdateActivity.class);
			//添加标记
			intent.putExtra("from", "1");
			startActivity(intent);
			break;
		case R.id.btn_register://个人注册
			if(Utils.isFastDoubleClick()){
			// 注册跳转至RegisterActivity注册
			Intent intent9 = new Intent(this, PersonRegisterActivity.class);
			startActivity(intent9);
			}
			break;
		case R.id.btn_companylogin://公司登录
			if(Utils.isFastDoubleClick()){
			Intent intent10 = new Intent(this, CompanyLoginActivity.class);
			startActivity(intent10);
			}
			break;
		case R.id.btn_personLogin:// 个人登录
			if(Utils.isFastDoubleClick()){
			// Shrinks the button to 80% about its centre over 200 ms. The dialog shows before the
			// request thread starts, and the handler dismisses it.
			ScaleAnimation scaleAnimation = new ScaleAnimation(
					1.0f, 0.8f, 
					1.0f, 0.8f, 
					Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(200);
			btn_personLogin.startAnimation(scaleAnimation);
			startProgressDialog();
			personLogin();
			}
			break;
		}
	}

	/* 处理返回事件
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled; repeats fall through. The token is
		// cleared before the dialog appears, so it is gone even if the user chooses cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(Constant.ACCESS_TOKEN != null){
				Constant.ACCESS_TOKEN=null;
			}
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("是否退出")
			.setIcon(R.drawable.alertdialog_left_selector)
            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
            	
            	@Override
            	public void onClick(DialogInterface dialog,int whichButton){
            		// Resets the shared counters and token, sends the user to the home screen in a
            		// new task, then exits through ExitApplication.
            		setResult(RESULT_OK);
            		Log.e("个人退出界面的方法","个人退出界面的方法");
            		Constant.view_mark = 0;
        			Constant.ACCESS_TOKEN=null;
        			Constant.aj_num=0;
        			Constant.com_num=0;
        			Constant.view_in_mark=0;
					Constant.chat_num=0;
        			Intent i = new Intent(Intent.ACTION_MAIN);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
            		ExitApplication.getInstance().exit(PersonLoginAvtivity.this);
            	}
            })
            .setNegativeButton("取消",new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int whichButton) {}
            	}).show();
			return true;
		}
    	return super.onKeyDown(keyCode, event);
    }
		//通对网络请求AccessToken
		private void personLogin() {
			// The request blocks, so it runs on a worker thread. Stale phone and company values in
			// Constant are cleared first.
			new Thread() {
			@Override
			public void run() {
				if(Constant.USER_PHONE != null){
					Constant.USER_PHONE=null;
				}
				if(Constant.COMPANY_NAME !=null){
					Constant.COMPANY_NAME=null;
				}
				// 封装请求参数的map集合
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", edit_personlogin_name.getText().toString());
			params.put("password", edit_personlogin_pwd_1.getText().toString());
			// An unresolvable host reports code 5; any other exception, including a JSON parse
			// failure, reports code 4.
			try {
			String data = HttpClient.sendPostRequest("https://www.login-service.example/Api/Access/Token",
			params, "utf-8");
			personLoginBean = jiexiData(data);
			access_token = personLoginBean.getAccess_token();
			// Stored with its query prefix: token abc becomes "?access_token=abc", ready to append
			// to a URL.
			Constant.ACCESS_TOKEN="?access_token="+access_token;
			handler.sendEmptyMessage(1);

			} catch (UnknownHostException e) {
			handler.sendEmptyMessage(5);
			e.printStackTrace();
			} catch (Exception e) {
			handler.sendEmptyMessage(4);
			e.printStackTrace();
			}
			}
			}.start();
			}
		// 通对网络请求AccessToken 获取数据
		private void personLogin2() {
			// Reads the access_token field set by personLogin, so it must run only after code 1. A
			// data.type of "1" gives code 3, and any other type gives code 2. A network error, or
			// JSON without data or type, gives code 4.
			new Thread() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					String url = "https://www.user-service.example/Api/User/Index";
					try {
						params.put("access_token", access_token);
						String data = HttpClient.sendGetRequest(url, params, null);
						JSONObject jsonObject = new JSONObject(data);
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						String type= jsonObject2.getString("type");
						if(type.equals("1")){
							Message msg = new Message();
							// obj对应 case 3: 
							msg.obj = isChecked;
							msg.what = 3;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(4);
						e.printStackTrace();
					}
				}
			}.start();
		}
		/**
		 * 用来解析JSON;
		 * 
		 * @param data JSON字符串
		 * @return PersonLoginBean
		 */
		public PersonLoginBean jiexiData(String data) {
			PersonLoginBean personLoginBean = JSON.parseObject(data,
					new TypeReference<PersonLoginBean>() {
			});
			return personLoginBean;
		}

		// 下面这个方法用来保存数据 记住密码
		public static boolean saveArray(Context mContext) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor mEdit1 = sp.edit();

			mEdit1.putInt("user_1", sKey.size());
			mEdit1.putInt("pwd_1", sKey_1.size());

			for (int i = 0; i < sKey.size(); i++) {
				mEdit1.remove("user_1" + i);
				mEdit1.remove("pwd_1" + i);

				mEdit1.putString("user_1" + i, sKey.get(i));
				// sKey_1 is indexed by the sKey loop, so the lists must have equal length here.
				mEdit1.putString("pwd_1" + i, sKey_1.get(i));
			}
			return mEdit1.commit();
		}

		// 下面的方法用来读取数据 记住密码
		public static void loadArray(Context mContext) {
			SharedPreferences mSharedPreference1 = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			sKey.clear();
			sKey_1.clear();
			int size = mSharedPreference1.getInt("user_1", 0);
			mSharedPreference1.getInt("pwd_1", 0);

			for (int i = 0; i < size; i++) {
				sKey.add(mSharedPreference1.getString("user_1" + i, null));
				if (!mSharedPreference1.getString("pwd_1" + i, null).equals(
						null))
					sKey_1.add(mSharedPreference1.getString("pwd_1" + i, null));
			}
		}

}
