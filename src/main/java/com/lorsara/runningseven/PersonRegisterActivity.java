/*
 * Runs a personal sign-up screen: the user types a phone number, which is filtered as it is typed,
 * requests an SMS code, enters two matching passwords and an optional inviter, and submits.
 * Network calls run on plain background threads and report back only through the shared handler.
 * It sends what 1 for success, which opens the login screen with the phone prefilled, and what 2
 * for any text to toast. The countdown timer locks the code button for a minute after each code
 * request.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

/**
 * 个人注册介面
 */
public class PersonRegisterActivity extends Activity implements View.OnClickListener {

	Button btn_agreement, btn_register, btn_msregister;
	EditText edit_register_phone, edit_register_pull, per_reges_yanzhengma;
	TextView headerText;
	ImageButton btn_back, imgbtn_check;
	Button btn_header_right, per_register_btn_yanzheng;
	View headerView;
	EditText edit_companylogin_pwd_1, edit_companylogin_pwd_2,
			edit_companylogin_yaoqing; //密码和邀请人编辑框
	/**
	 * phone holds the filtered number written by the phone field's text watcher and stays null
	 * until the user types. content1 and content2 are read only when the submit button is clicked.
	 */
	String phone, content1, content2;//密码和手机号
	PopupWindow pop_agreement;
	/**
	 * Starts true, so the agreement counts as accepted until the check image is tapped once.
	 */
	boolean isChecked = true;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_register_activity);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		findView();
		 // One timer is built here and reused for every code request. It lasts 60 seconds and
		 // ticks each second.
		 time = new TimeCount(60000, 1000);

		ExitApplication.getInstance().addActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击的是返回键,按下的不是重复操作
		if (keyCode == event.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// A first back press opens the login screen. The event still goes to super, so default
			// back handling also runs.
			Intent intent = new Intent(PersonRegisterActivity.this,
					PersonLoginAvtivity.class);
			
			startActivity(intent);

		}
		return super.onKeyDown(keyCode, event);
	} 
	
	public void findView() {
		edit_register_phone = (EditText) findViewById(R.id.edit_register_phone);
		edit_register_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String editable = edit_register_phone.getText().toString();
			    // Writing the filtered text back with setText calls this listener again. On that
			    // second pass the text already equals the filtered value, so the recursion stops
			    // after one level.
			    phone = memberinfo_phoneFilter(editable.toString());
			    if(!editable.equals(phone)){      
			    	edit_register_phone.setText(phone);     
			        //新字符串的长度     
			    	edit_register_phone.setSelection(phone.length());  
			    } 
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	    edit_companylogin_yaoqing = (EditText) findViewById(R.id.edit_companylogin_yaoqing);
	    per_register_btn_yanzheng  = (Button) findViewById(R.id.per_register_btn_yanzheng);
        edit_companylogin_pwd_1 = (EditText) findViewById(R.id.edit_companylogin_pwd_1_1);
        per_reges_yanzhengma = (EditText) findViewById(R.id.per_reges_yanzhengma);
        per_register_btn_yanzheng.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_msregister = (Button) findViewById(R.id.btn_msregister);
        btn_msregister.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_agreement = (Button) findViewById(R.id.btn_agreement1);
		btn_agreement.setOnClickListener(this);
		edit_companylogin_pwd_2 = (EditText) findViewById(R.id.edit_companylogin_pwd_2_2);
		// The agreement popup is 200 by 300 pixels. It closes on an outside touch and does not
		// take focus, so the form keeps input while it is shown.
		View view_agreement = LayoutInflater.from(this).inflate(
				R.layout.pop_agreement, null);
		pop_agreement = new PopupWindow(view_agreement, 200, 300);
		pop_agreement.setOutsideTouchable(true);
		pop_agreement.setFocusable(false);
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("个人注册");
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login opens only when Utils.isFastDoubleClick() returns true. The same guard is
				// used on the submit button.
				if (Utils.isFastDoubleClick()) {
					Intent intent = new Intent(PersonRegisterActivity.this,
							PersonLoginAvtivity.class);
					startActivity(intent);
				}
			}
		});
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		imgbtn_check = (ImageButton) findViewById(R.id.imgbtn_check);
		imgbtn_check.setOnClickListener(this);
	}
   //过滤特殊字符
	public static String memberinfo_phoneFilter(String str)
			throws PatternSyntaxException {
		// Removes every non-digit, for example "1a-2" becomes "12". A single-character input must
		// be "1": "5" becomes "" and "1" stays "1", so a number can only start with 1.
		String regEx = "[^0-9]";
		if (str.length() == 1) {
			regEx = "[^1]";
		}
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("").trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			Intent intent = new Intent(PersonRegisterActivity.this,
					CompanyRegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_msregister:
			if(Utils.isFastDoubleClick()){
				//按钮点击缩放动画
				ScaleAnimation alpha = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,  
						Animation.RELATIVE_TO_SELF, 0.5f,  
				        Animation.RELATIVE_TO_SELF, 0.5f); 
				alpha.setDuration(200);
				btn_msregister.startAnimation(alpha);
				// Checks run in a fixed order: phone, both passwords non-empty, agreement checked,
				// then passwords equal. Only the first failing check is reported, and the request
				// is sent only when all pass.
				content1 = edit_companylogin_pwd_1.getText().toString();
				content2 = edit_companylogin_pwd_2.getText().toString();
				// Uses the filtered phone value, not the raw field, so an untouched field counts
				// as empty.
				if (phone != null && phone.length() > 0) {
					if (content1 == null || content2 == null
							|| content1.length() == 0 || content2.length() == 0) {
						Toast.makeText(PersonRegisterActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
					} else if (!isChecked) { // isChecked 为 false：未勾选同意协议
						Toast.makeText(this, "请先同意《用户协议》", Toast.LENGTH_SHORT).show();
					} else if (content1.equals(content2)) {
						personLogin();
						
					} else {
						Toast.makeText(this, "密码不一致请重新输入", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(PersonRegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case R.id.imgbtn_check:
			// Switches both the image and the flag that submit reads. The check drawable matches
			// true and check_1 matches false.
			if (isChecked) {
				imgbtn_check.setBackgroundResource(R.drawable.check_1);
				isChecked = false;
			} else {
				imgbtn_check.setBackgroundResource(R.drawable.check);
				isChecked = true;
			}
			break;
		case R.id.per_register_btn_yanzheng:
			if (isMobileNum(edit_register_phone.getText().toString())) {
				// The timer starts before the request is sent, so the button is locked for 60
				// seconds even if sending fails.
				time.start();
				post_code(edit_register_phone.getText().toString());

			} else {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_agreement1:
			// Tapping again dismisses the popup, so the button toggles it open and closed below
			// itself.
			if (pop_agreement != null && pop_agreement.isShowing()) {
				pop_agreement.dismiss();
			} else {
				pop_agreement.showAsDropDown(btn_agreement);
			}
			break;
		default:
			break;
		}

	}

	private void personLogin() {
		new Thread() {
			public void run() {

				// Sends the raw phone text, not the filtered phone field, as both username and
				// mobile. Passing the second password also stores it in content2 again.
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", edit_register_phone.getText().toString());
				params.put("password", edit_companylogin_pwd_1.getText()
						.toString());
				params.put("password_two", content2 = edit_companylogin_pwd_2
						.getText().toString());
				params.put("mobile", edit_register_phone.getText().toString());
				params.put("invtel", edit_companylogin_yaoqing.getText()
						.toString());
                params.put("code", per_reges_yanzhengma.getText().toString());
				String data;
				try {
					data = HttpClient.sendPostRequest(
							"https://www.app-host.example/Api/Open/User/Reguser", params,
							"utf-8");
					JSONObject da1 = new JSONObject(data);
					String code = da1.getString("message");
					
					Log.e("1111111__>", "111111");
					// Only a "message" of exactly "error" counts as failure, and the server's
					// "info" text is toasted. Any other value is treated as success.
					if (code.equals("error")){
						Message msg = new Message();
						msg.what = 2;
						msg.obj = da1.get("info").toString();
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(2, "注册失败，请检查网络"));
				}
			};

		}.start();
	}
	private void post_code(final String code) {
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", code);
				String data;
				try {
					data = HttpClient.sendPostRequest(Constant.POST_CODE,
							params, "utf-8");
					Log.e("发送验证码返回值", data);
					JSONObject da1 = new JSONObject(data);
					// Four "code" values each produce a toast. Three use the server's "msg" and
					// 1001 uses fixed wrong-number text. Any other code shows nothing.
					String code = da1.getString("code");
					if (code.equals("1000200")) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = da1.get("msg").toString();
						handler.sendMessage(msg);
					} else if (code.equals("1000000")) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = da1.get("msg").toString();
						handler.sendMessage(msg);
					} else if (code.equals("1001")) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "您输入的手机号有误";
						handler.sendMessage(msg);
					} else if (code.equals("1002")) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = da1.get("msg").toString();
						handler.sendMessage(msg);
					}
				
				} catch (Exception e) {
					Log.e("发送验证码错误", e.toString());
					e.printStackTrace();
				}

			};
		}.start();
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "恭喜您申请成功", Toast.LENGTH_SHORT).show();
				// The login screen receives the filtered phone as "login_name". If phone is null,
				// only the toast appears.
				if (phone != null) {
					Intent intent = new Intent(PersonRegisterActivity.this,
							PersonLoginAvtivity.class);
					intent.putExtra("login_name", phone);
					startActivity(intent);
				}
				break;
			case 2:
				String info = (String) msg.obj;
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public static boolean isMobileNum(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(14[5|7])|(17[0]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both state hooks only log. Nothing extra is saved or restored beyond what super handles.
		Log.e("进入了界面保存方法111", "进入了界面保存方法");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e("进入了界面保存方法222", "进入了界面加载方法");
	}

	

	/**
	 * While counting, the code button is not clickable and shows the whole seconds left. When the
	 * count finishes, it is clickable again with its retry label.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {//计时完毕时触发
			per_register_btn_yanzheng.setText("重新验证");
			per_register_btn_yanzheng.setTextColor(Color.parseColor("#42BBEA"));
			per_register_btn_yanzheng.setClickable(true);
		}
		@Override
		@SuppressLint("ResourceAsColor")
		public void onTick(long millisUntilFinished){//计时过程显示
			per_register_btn_yanzheng.setClickable(false);
			per_register_btn_yanzheng.setTextColor(Color.parseColor("#ffffff"));
			// Integer division drops the fraction, so 45300 ms remaining shows 45.
			per_register_btn_yanzheng.setText("重新验证("+millisUntilFinished /1000+"秒)");
		}
	}
	
}
