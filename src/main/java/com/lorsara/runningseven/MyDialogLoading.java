/*
 * Runs a two-stage login inside a dialog, with the static lg_mark choosing the personal (1) or
 * company (2) path. Each stage makes its HTTP call on a new Thread and reports back to the handler
 * by message code, and the handler starts the next stage or an activity. Stage one posts the typed
 * username and password for a token and stores it in Constant.ACCESS_TOKEN. Stage two fetches the
 * user record with that token and checks its data.type against the path. The register button opens
 * the matching registration activity instead.
 */
package com.lorsara.runningseven;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.json.person.PersonLoginBean;
import com.lorsara.runningseven.util.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义的登录Dialog，
 * 根据lg_mark区分个人登录和企业登录
 */
public class MyDialogLoading extends Dialog {
	private Button dialog_btn_register,dialog_btn_login;
	private TextView dialog_red_line_left,dialog_red_line_right;//注册下方的左侧红线,登录下方的右侧红线
	private Context conta;
	private OnCustomDialogListener customDialogListener;//全局接口变量
	/**
	 * Static, so usernames appended by message 3 pile up across every dialog instance for the life
	 * of the process.
	 */
	private static List<String> sKey = new ArrayList<String>();
	/**
	 * Grows in step with sKey: each entry is the typed password, or the literal string "null" when
	 * the flag carried by message 3 is true.
	 */
	private static List<String> sKey_1 = new ArrayList<String>();
	private String name;
	/**
	 * Starts true and is sent as the object of messages 3 and 6; while true, message 3 stores
	 * "null" instead of the password.
	 */
	private boolean isChecked = true;//默认已选中

	private EditText dialog_edit_login_name, dialog_edit_login_pwd;

	private ImageView person_login_dialog;
	/**
	 * Static, so each newly constructed dialog changes the mode for every instance and listener;
	 * values other than 1 or 2 leave the image unset and make both buttons do nothing.
	 */
	private static int lg_mark = 1;

	public MyDialogLoading(int lg_mark, Context context, OnCustomDialogListener customDialogListener) {
		super(context);
		this.conta = context;
		this.customDialogListener = customDialogListener;
		// Set before onCreate runs, so the image chosen there and both click listeners see the
		// mode passed here.
		MyDialogLoading.lg_mark = lg_mark;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_dialog_loading);
		//崩溃日志
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(conta);

		dialog_btn_register = (Button)findViewById(R.id.lg_dialog_btn_regist);// 取得注册按钮对象
		dialog_btn_login = (Button)findViewById(R.id.lg_dialog_btn_login);// 取得登录按钮对象
		dialog_red_line_right = (TextView)findViewById(R.id.lg_dialog_red_line_right);
		person_login_dialog = (ImageView) findViewById(R.id.lg_person_login_dialog);

		//获得用户名,密码输入框
		dialog_edit_login_name = (EditText)findViewById(R.id.lg_dialog_edit_login_name);
		dialog_edit_login_pwd = (EditText)findViewById(R.id.lg_dialog_edit_login_pwd);

		//为登录按钮添加监听事件
		dialog_btn_login.setOnClickListener(clickListener3);
		//为注册按钮添加监听事件
		dialog_btn_register.setOnClickListener(clickListener4);

		// Picks the header artwork: 1 shows the personal-login image and 2 the company-login
		// image.
		if (lg_mark==1) {
			person_login_dialog.setBackgroundResource(R.drawable.person_login);
		}else if (lg_mark==2) {
			person_login_dialog.setBackgroundResource(R.drawable.company_login_1);
		}
	} //end of "onCreate"
	
	/**
	 * dialog的自定义接口
	 */
	public interface OnCustomDialogListener {
		public void back(String string);
	}
	
	/**
	 * ************************为注册，登录添加监听事件*******************************************************************************
	 */
	//为注册按钮添加监听事件
	private View.OnClickListener clickListener4 = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent();
			// Follows the same mode switch as the login button: 1 opens personal registration and
			// 2 opens company registration, both started through the stored context.
			if (lg_mark==1) {
				intent.setClass(getContext(), PersonRegisterActivity.class);
				conta.startActivity(intent);
			}else if (lg_mark==2) {
				intent.setClass(getContext(), CompanyRegisterActivity.class);
				conta.startActivity(intent);
			}
		}
	};

	/**
	 * 由登录按钮触发的事件监听器
	 */
	private View.OnClickListener clickListener3 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both paths make the same token request and differ in the success code they send (1
			// or 5), which decides which second-stage check runs.
			if (lg_mark==1) {
				personLogin();
			}else if (lg_mark==2) {
				personLogin3();
			}
		}
	};

	/**
	 * Company first stage: makes the same token request as personLogin without clearing the cached
	 * phone and company name, and reports success as message 5 so personLogin4 runs next.
	 */
	private void personLogin3() {
		new Thread(){
			public void run() {
				Map<String,String> params = new HashMap<String, String>();
				params.put("username", dialog_edit_login_name.getText().toString());
				params.put("password", dialog_edit_login_pwd.getText().toString());
				try {
					String data = HttpClient.sendPostRequest("https://www.auth-service.example/Api/Access/Token", params, "utf-8") ;
					personLoginBean = jiexiData(data);
					access_token = personLoginBean.getAccess_token();
					if (access_token!=null) {
						// Stored with its query prefix so later requests can append it straight to
						// a URL, e.g. token "abc" becomes "?access_token=abc".
						Constant.ACCESS_TOKEN = "?access_token="+access_token;
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void personLogin() {
		new Thread(){
			public void run() {
				// Drops identity values cached by an earlier login before a personal login starts.
				if (Constant.USER_PHONE != null) {
					Constant.USER_PHONE = null;
				}
				if (Constant.COMPANY_NAME != null) {
					Constant.COMPANY_NAME = null;
				}
				Map<String,String> params = new HashMap<String, String>();
				params.put("username", dialog_edit_login_name.getText().toString());
				params.put("password", dialog_edit_login_pwd.getText().toString());
				try {
					String data = HttpClient.sendPostRequest("https://www.auth-service.example/Api/Access/Token", params, "utf-8") ;
					// Any exception here, from the network call, the parse or reading the token,
					// lands in the catch and shows the credentials toast through message 4.
					personLoginBean = jiexiData(data);
					access_token = personLoginBean.getAccess_token();
					if (access_token!=null) {
						Constant.ACCESS_TOKEN = "?access_token="+access_token;
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * Raw token from the last successful first stage, shared with the worker threads; the
	 * second-stage requests send it as a plain parameter, not in the prefixed form.
	 */
	String access_token;
	private void personLogin4() {
		new Thread(){
			public void run() {
				Map<String,String> params = new HashMap<String, String>();
				try {
					params.put("access_token", access_token);//临时令牌
					String data = HttpClient.sendGetRequest("https://www.user-service.example/Api/User/Index", params,null) ;
					JSONObject jsonObject = new JSONObject(data);
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					String id1 = jsonObject2.getString("type");
					// Company check: type "2" goes on to message 6, "1" is rejected as message 2,
					// and any other type sends no message, so the dialog stays silent.
					if (id1.equals("2")) {
						Message msg = new Message();
						msg.obj = isChecked;
						msg.what = 6;
						handler.sendMessage(msg );
					}
					if (id1.equals("1")) {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void personLogin2() {
		new Thread(){
			public void run() {
				Map<String,String> params = new HashMap<String, String>();
				try {
					params.put("access_token", access_token);//临时令牌
					String data = HttpClient.sendGetRequest("https://www.user-service.example/Api/User/Index", params,null) ;
					JSONObject jsonObject = new JSONObject(data);
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					String id1 = jsonObject2.getString("type");
					// Personal check: only type "1" passes, and every other type, company
					// included, is reported as message 2.
					if (id1.equals("1")) {
						Message msg = new Message();
						msg.obj = isChecked;
						msg.what = 3;
						handler.sendMessage(msg );
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					Log.e("拿到登录信息的错误", e.toString());
					handler.sendEmptyMessage(4);
					e.printStackTrace();
				}
			};
		}.start();
	}

	private PersonLoginBean personLoginBean;
	/**
	 * 解析账号登录的json数据
	 * @param data
	 */
	public PersonLoginBean jiexiData(String data) {
		// Deserializes the token response into PersonLoginBean with fastjson; the callers read
		// only access_token from it.
		PersonLoginBean personLoginBean = JSON.parseObject(data,new TypeReference<PersonLoginBean>(){});
		return personLoginBean;
	}

	//消息处理机制
	private Handler handler = new Handler(){
		// A Handler built without a Looper uses the looper of the thread that constructs the
		// dialog, so toasts and startActivity run there instead of on the worker threads. Codes 1
		// and 5 start the second stage, 3 and 6 open the personal or company screen, 4 reports bad
		// credentials, and 2 reports a wrong account type.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				personLogin2();
			}
			if (msg.what == 5) {
				personLogin4();
			}
			if (msg.what == 6) {
				boolean	 chk = (Boolean) msg.obj;
				Intent intent3 = new Intent(conta, ResumeActivity.class);
				conta.startActivity(intent3);
			}
			if (msg.what == 3) {
				boolean chk = (Boolean) msg.obj;
				// Reads the input fields again when the message arrives, so it records whatever is
				// typed at that moment, not the values that were sent.
				sKey.add(dialog_edit_login_name.getText().toString());
				if(!chk){
					sKey_1.add(dialog_edit_login_pwd.getText().toString());
				}else{
					sKey_1.add("null");
				}
				Intent intent2 = new Intent(conta, RecentJobActivity.class);
				conta.startActivity(intent2);
			}
			if (msg.what == 4) {
				Toast.makeText(conta, "用户名密码有误", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 2) {
				// Clears the token saved by the first stage, so a rejected account type leaves no
				// token behind for later requests.
				Constant.ACCESS_TOKEN = null;
				Toast.makeText(conta, "您登陆的用户类型不对", Toast.LENGTH_SHORT).show();
			}
		};
	};
}// end of "MyDialogLoading"
