/*
 * Runs a company sign-up screen that takes a phone number, two passwords, an optional referral
 * field and an SMS code, and submits them to a server. The phone field is filtered as the user
 * types into the shared phone field. The code button checks the number, starts a 60-second
 * countdown on itself and calls post_code. The submit button checks the inputs and calls
 * personLogin. Both network calls run on worker threads and report back through handler, which
 * shows toasts on the UI thread and, on success, opens the company login screen with the phone
 * number.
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
import android.view.View.OnClickListener;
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

public class CompanyRegisterActivity extends Activity implements
		OnClickListener {
	Button btn_register,btn_msregister,btn_agreement,btn_header_right;
	ImageButton btn_back,imgbtn_check;
	EditText edit_register_name,edit_companylogin_pwd_1,edit_companylogin_pwd_2,edit_companylogin_tuijian,com_reges_yanzhengma;
	/**
	 * Starts true, so the agreement counts as accepted until imgbtn_check is tapped; the tap
	 * handler in onClick flips it together with the check image.
	 */
	boolean isChecked=true;
	Button com_register_btn_yanzheng;
	/**
	 * Holds the filtered phone text from the watcher, so it stays null until the field is first
	 * edited; submit validation and the success message both read it.
	 */
	String phone;
	TextView headerText;
	PopupWindow pop_agreement;
	String content1;
	String content2;
	private TimeCount time;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "恭喜您申请成功",
						Toast.LENGTH_SHORT).show();
				// With phone still null only the toast appears and the screen stays open.
				if(phone!=null){
					Intent intent=new Intent(CompanyRegisterActivity.this, CompanyLoginActivity.class);
					intent.putExtra("login_name", phone);
					startActivity(intent);
				}
				break;
			case 2:
				String info = (String)msg.obj;
				Toast.makeText(getApplicationContext(), info,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// 60000 ms total with 1000 ms ticks, so onTick fires about once a second and onFinish once
		// at the end.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		setContentView(R.layout.company_register_activity);
		findView();
		ExitApplication.getInstance().addActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not key repeats, opens the company login screen; the event
		// then still goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(CompanyRegisterActivity.this, CompanyLoginActivity.class);
			startActivity(intent);
		}
			return super.onKeyDown(keyCode, event);
		}

	public void findView() {
		com_reges_yanzhengma=(EditText)findViewById(R.id.com_reges_yanzhengma);
		com_register_btn_yanzheng=(Button)findViewById(R.id.com_register_btn_yanzheng);
		btn_register=(Button)findViewById(R.id.btn_register);
		btn_register.setOnClickListener(CompanyRegisterActivity.this);
		btn_msregister=(Button)findViewById(R.id.btn_msregister);
		btn_msregister.setOnClickListener(CompanyRegisterActivity.this);
		btn_agreement=(Button)findViewById(R.id.btn_agreement2);
		btn_agreement.setOnClickListener(CompanyRegisterActivity.this);
		edit_register_name=(EditText)findViewById(R.id.edit_register_name);
		//设置手机号码格式
		edit_register_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = edit_register_name.getText().toString();
				phone = memberinfo_phoneFilter(str);
				if (!str.equals(phone)) {
					edit_register_name.setText(phone);
					edit_register_name.setSelection(phone.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edit_companylogin_pwd_1=(EditText)findViewById(R.id.edit_companylogin_pwd_1);
		edit_companylogin_pwd_2=(EditText)findViewById(R.id.edit_companylogin_pwd_2);
		edit_companylogin_tuijian=(EditText)findViewById(R.id.edit_companylogin_tuijian);
		//各种协议
		View view = LayoutInflater.from(CompanyRegisterActivity.this).inflate(
				R.layout.pop_agreement, null);
		// A 200 by 300 pixel popup that closes on an outside touch and does not take focus, so the
		// form stays usable while it shows.
		pop_agreement = new PopupWindow(view, 200, 300);
		pop_agreement.setOutsideTouchable(true);
		pop_agreement.setFocusable(false);
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("企业注册");
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompanyRegisterActivity.this,
						PersonLoginAvtivity.class);
				startActivity(intent);
				
			}
		});
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Calling onBackPressed directly skips onKeyDown, so this button does not open the
				// company login screen.
				CompanyRegisterActivity.this.onBackPressed();

			}
		});
		imgbtn_check=(ImageButton)findViewById(R.id.imgbtn_check);
		imgbtn_check.setOnClickListener(this);
		//得到验证码
		com_register_btn_yanzheng.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The number is checked before the timer starts, so an invalid entry neither locks
				// the button nor sends a request.
				if (isMobileNum(edit_register_name.getText().toString())) {
					time.start();
					post_code(edit_register_name.getText().toString());
				} else {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 判断是否为有效的手机号
	public static boolean isMobileNum(String mobiles) {
		// Accepts exactly 11 digits with one of the listed three-digit prefixes, e.g.
		// "13812345678" is "138" plus eight digits; a number starting "12" fails.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(14[5|7])|(17[0]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
		
	}
	// 给注册页面的电话加格式
		public static String memberinfo_phoneFilter(String str)
				throws PatternSyntaxException {
			// A single character keeps only a "1", so "5" becomes "" and "1" stays "1"; longer
			// text keeps only digits, e.g. "138 12" becomes "13812". Only text that is one
			// character long gets the leading-"1" check.
			String regEx = "[^0-9]";
			if (str.length() == 1) {
				regEx = "[^1]";
			}
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			return m.replaceAll("").trim();
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			Intent intent=new Intent(this, PersonRegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_msregister:
			// The whole submit path runs only when Utils.isFastDoubleClick() returns true.
			if (Utils.isFastDoubleClick()) {
				// Shrinks the button to 80% around its centre over 200 ms as press feedback.
				ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(200);
				btn_msregister.startAnimation(animation);
				content1=edit_companylogin_pwd_1.getText().toString();
				content2=edit_companylogin_pwd_2.getText().toString();
				// Checks run in this order: phone present, both passwords non-empty, agreement
				// accepted, passwords equal; the first failure shows its toast and stops.
				if(phone!=null&&phone.length()>0){
				if(content1!=null&&content2!=null&&content1.length()>0&&content2.length()>0){
					if(!isChecked){ // isChecked 为 false：未勾选同意协议
					Toast.makeText(this, "请先同意《用户协议》", Toast.LENGTH_SHORT).show();
					}else if(content1.equals(content2)){
					personLogin();
					}else{
					Toast.makeText(this, "密码不一致请重新输入！", Toast.LENGTH_SHORT).show();	
					}
				}else{
					Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();		
				}
				}else{
					Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.imgbtn_check:
		    if(isChecked){
		    	imgbtn_check.setBackgroundResource(R.drawable.check_1);
		    	isChecked=false;
		    }else{
		    	imgbtn_check.setBackgroundResource(R.drawable.check);
		    	isChecked=true;
		    }
			break;
		case R.id.btn_agreement2:
			// Tapping the agreement button alternately shows the popup below it and closes it.
			if (pop_agreement != null && pop_agreement.isShowing()) {
				pop_agreement.dismiss();
			} else {
				pop_agreement.showAsDropDown(btn_agreement);
			}
			break;
		}
	}

	
	/**
	 * Keeps the code button unclickable and shows the seconds left while it counts down, then
	 * makes it clickable again at the end.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			com_register_btn_yanzheng.setText("重新验证");
			com_register_btn_yanzheng.setTextColor(Color.parseColor("#42BBEA"));
			com_register_btn_yanzheng.setClickable(true);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			com_register_btn_yanzheng.setClickable(false);
			com_register_btn_yanzheng.setTextColor(Color.parseColor("#ffffff"));
			// For example, millisUntilFinished 59000 gives 59 in the label, because integer
			// division drops the remainder.
			com_register_btn_yanzheng.setText("重新验证("+ millisUntilFinished / 1000 + "秒)");
		}
	}
	/**
	 * Reads the fields from a worker thread and posts the phone text as both username and mobile,
	 * with type "2". A JSON reply whose message is "error" sends its info text as a toast; any
	 * other reply counts as success. Any exception, whether from the network, from parsing or from
	 * a missing key, shows the network-failure toast.
	 */
	private void personLogin() {
		 new Thread() {
				@Override
				public void run() {
					Map<String, String>params=new HashMap<String, String>();
					params.put("username", edit_register_name.getText().toString());
					params.put("mobile",edit_register_name.getText().toString()); 
					params.put("password", edit_companylogin_pwd_1.getText().toString());
					params.put("password_two", content2 = edit_companylogin_pwd_2.getText().toString());
					params.put("invtel", edit_companylogin_tuijian.getText().toString());
					params.put("type", "2");
					params.put("code", com_reges_yanzhengma.getText().toString());
					try {
						String data = HttpClient.sendPostRequest(
								"https://www.jobsite.example/Api/Open/User/Reguser",
								params, "utf-8");
						JSONObject da1 = new JSONObject(data);
						if(da1.getString("message").equals("error")){
							Message msg=new Message();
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
				}

			}.start();
	}
	/**
	 * The parameter holds the phone number; inside run a local named code shadows it, after the
	 * number has already been put into params.
	 */
	private void post_code(final String code){
		 new Thread() {
				public void run() {
					Map<String, String>params=new HashMap<String, String>();
					params.put("mobile",code);

					try {
						String data = HttpClient.sendPostRequest(
								Constant.POST_CODE,
								params, "utf-8");
						Log.e("发送验证码返回值", data);
						JSONObject da1 = new JSONObject(data);
						String code=da1.getString("code");
						// Only these four reply codes produce a toast; any other code does nothing
						// on screen, and exceptions are only logged.
						if(code.equals("1000200")){
							Message msg=new Message();
							msg.what = 2;
							msg.obj = da1.get("msg").toString();
							handler.sendMessage(msg);
						}else if(code.equals("1000000")){
							Message msg=new Message();
							msg.what = 2;
							msg.obj = da1.get("msg").toString();
							handler.sendMessage(msg);
						}else if(code.equals("1001")){
							Message msg=new Message();
							msg.what = 2;
							msg.obj = "您输入的手机号有误";
							handler.sendMessage(msg);
						}else if(code.equals("1002")){
							Message msg=new Message();
							msg.what = 2;
							msg.obj = da1.get("msg").toString();
							handler.sendMessage(msg);
						}
					} catch (Exception e1) {
						Log.e("发送验证码错误", e1.toString());
						e1.printStackTrace();
					}
					
				
				}
			}.start();
		
	}

}
