package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.fragment.FragmentHomepage;
import com.lorsara.runningseven.fragment.FragmentMemberinfo;
import com.lorsara.runningseven.fragment.PersonMessageFragment;
import com.lorsara.runningseven.fragment.PersonMyViewFragment;
import com.lorsara.runningseven.fragment.PersonSignInFragment;
import com.lorsara.runningseven.json.person.PersonBean;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PersonFragmentActivity extends FragmentActivity implements
		View.OnClickListener {
	String access_token;
	boolean isMark = false;
	private RadioButton login_homepage;// 首页
	private RadioButton login_my;// 我的
	private RadioButton login_message;// 消息
	private RadioButton login_contact_us;// 谈代理
	private ViewPager viewPager1;
	private ListFragmentPagerAdapter fpAdapter;
	private List<Fragment> listData;
	private TextView apply_status_1;
	private FrameLayout message_evaluation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		Constant.view_mark = 2;
		Constant.view_in_mark = 0;
		setContentView(R.layout.personfragment);
		initmessage();// 消息篮
		initView();
		personData();
		
		String  tag=getIntent().getStringExtra("tag");
		
		if(tag!=null){
			if(tag.equals("2")){
			viewPager1.setCurrentItem(1, true);//我的
			}
			if(tag.equals("3")){
				viewPager1.setCurrentItem(1, true);//我的							
				}
			if(tag.equals("4")){
				viewPager1.setCurrentItem(1, true);//我的							
				}
		}
		ExitApplication.getInstance().addActivity(this);
	}

	public void personData() {
		new Thread() {
			public void run() {
				try {
					 String data
					 =HttpClient.sendGetRequest_1(
					 "https://www.app.example/Api/User/Index/profile"+Constant.ACCESS_TOKEN,null,null);
					JSONObject da1 = new JSONObject(data);
					JSONObject da2 = da1.getJSONObject("data");
					String uid = da2.getString("uid");
					Constant.Uid = uid;
					if (data.length() < 50) {
						Message msg = new Message();
						msg.what = 1;
						PersonFragmentActivity.this.handler.sendMessage(msg);
					} else {
						Constant.GEXING_QIANMING = da2.getString("evaluation");
						Constant.Person_Approve = da2.getString("is_auth");// 是否审核通过
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
					Log.e("报错", e.toString());
					e.printStackTrace();
				}
			};
		}.start();

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent intent = new Intent();// 用于传输数据
				intent.putExtra("mark", "1");
				intent.setClass(PersonFragmentActivity.this,
						FragmentMemberinfo.class);
				PersonFragmentActivity.this.startActivity(intent);

			}
			if (msg.what == 2) {
				Intent intent = new Intent(PersonFragmentActivity.this,
						PersonLoginAvtivity.class);
				Constant.USER_PHONE = null;
				Constant.COMPANY_NAME = null;
				Constant.ACCESS_TOKEN = null;
				Constant.view_mark = 0;
				Constant.view_in_mark = 0;
				Constant.GEXING_QIANMING = null;
				PersonFragmentActivity.this.startActivity(intent);
			}
		}

	};

	public void initmessage() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					String data = HttpClient.sendGetRequest(Constant.USER_MESSAGE
							+ Constant.ACCESS_TOKEN, null, null);
					JSONObject da1 = new JSONObject(data);
					final String aj_num = da1.getString("aj_num");
					final String com_num = da1.getString("com_num");
					final String chat_num = da1.getString("chat_num");
					Constant.aj_num = Integer.valueOf(aj_num);
					Constant.com_num = Integer.valueOf(com_num);
					Constant.chat_num = Integer.valueOf(chat_num);

					// 图标只能在主线程中更新
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!aj_num.equals("0") || !com_num.equals("0")) {
								Drawable img_off = getResources().getDrawable(
										R.drawable.login_register_selected_hava);
								img_off.setBounds(0, 0, img_off.getMinimumWidth(),
										img_off.getMinimumHeight());
								login_my.setCompoundDrawables(null, img_off, null, null);
							}
							if (!chat_num.equals("0")) {
								Drawable img_off = getResources().getDrawable(
										R.drawable.message_have);
								img_off.setBounds(0, 0, img_off.getMinimumWidth(),
										img_off.getMinimumHeight());
								login_message.setCompoundDrawables(null, img_off,
										null, null);
							}
						}
					});
				} catch (Exception e) {
					Log.e("报错", e.toString());
					e.printStackTrace();
				}
			};
		}.start();
	}

	public void initmessage2() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					String data = HttpClient.sendGetRequest(Constant.USER_MESSAGE
							+ Constant.ACCESS_TOKEN, null, null);
					JSONObject da1 = new JSONObject(data);
					String aj_num = da1.getString("aj_num");
					String com_num = da1.getString("com_num");
					String chat_num = da1.getString("chat_num");
					Constant.aj_num = Integer.valueOf(aj_num);
					Constant.com_num = Integer.valueOf(com_num);
					Constant.chat_num = Integer.valueOf(chat_num);
				} catch (Exception e) {
					Log.e("报错", e.toString());
					e.printStackTrace();
				}
			};
		}.start();
	}

	public PersonBean jiexiData(String data) {
		PersonBean personBean = JSON.parseObject(data,
				new TypeReference<PersonBean>() {
				});
		return personBean;
	}

	public void initView() {

		login_homepage = (RadioButton) findViewById(R.id.login_homepage);
		login_my = (RadioButton) findViewById(R.id.login_my);
		login_message = (RadioButton) findViewById(R.id.login_message);
		login_contact_us = (RadioButton) findViewById(R.id.login_contact_us);
		// 把自身监听传递到布局总
		login_homepage.setOnClickListener(this);
		login_my.setOnClickListener(this);
		login_message.setOnClickListener(this);
		login_contact_us.setOnClickListener(this);
		// 给个默认值 首页
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 创建Fragment对象
		FragmentHomepage homepage = new FragmentHomepage();
		transaction.add(R.id.personfragment_item, homepage);
		transaction.commit();
		// 加载页面也要初始化viewpager，不过加载之前要先把4个fragment先传过去
		viewPager1 = (ViewPager) findViewById(R.id.personfragment_item);
		listData = new ArrayList<Fragment>();
		FragmentHomepage fragmentHomepage = new FragmentHomepage();
		PersonMyViewFragment fragmentView = new PersonMyViewFragment();
		PersonMessageFragment fragmentMessage = new PersonMessageFragment();
		PersonSignInFragment fragmentSignIn = new PersonSignInFragment();
		listData.add(fragmentHomepage);
		listData.add(fragmentView);
		listData.add(fragmentMessage);
		listData.add(fragmentSignIn);
		fpAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(),
				listData);
		viewPager1.setAdapter(fpAdapter);
		viewPager1.setOffscreenPageLimit(3);
		viewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// 切换首页图标
					login_homepage.setChecked(true);
					 login_icons();
					Constant.view_mark = 1;
					break;
				case 1:
					login_my.setChecked(true);
					Constant.view_mark = 2;
					//判断是否有消息记录
					if (Constant.aj_num == 0 && Constant.com_num == 0) {
						Drawable img_off = getResources().getDrawable(
								R.drawable.login_register_selected);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),
								img_off.getMinimumHeight());
						login_my.setCompoundDrawables(null, img_off, null, null);
					} else {
						Drawable img_off = getResources().getDrawable(
								R.drawable.login_register_selected_hava);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),
								img_off.getMinimumHeight());
						login_my.setCompoundDrawables(null, img_off, null, null);

					}
					if(Constant.chat_num!=0){
						Drawable img_off = getResources().getDrawable(
								R.drawable.message_have);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),
								img_off.getMinimumHeight());
						login_message.setCompoundDrawables(null, img_off, null,
								null);
					}else{
						Drawable img_off = getResources().getDrawable(
								R.drawable.message);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),
								img_off.getMinimumHeight());
						login_message.setCompoundDrawables(null, img_off, null,
								null);
					}
				
					break;
				case 2:
					Constant.view_mark = 3;
					login_message.setChecked(true);
					if(Constant.chat_num!=0){
						Drawable img_off = getResources().getDrawable(
								R.drawable.message_select_hava);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),
								img_off.getMinimumHeight());
						login_message.setCompoundDrawables(null, img_off, null,
								null);
					}else{
						Drawable img_off = getResources().getDrawable(
								R.drawable.message_select);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),
								img_off.getMinimumHeight());
						login_message.setCompoundDrawables(null, img_off, null,
								null);
						
					}
					if (Constant.aj_num == 0 && Constant.com_num == 0) {
						Drawable img_off = getResources().getDrawable(
								R.drawable.login_register);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),
								img_off.getMinimumHeight());
						login_my.setCompoundDrawables(null, img_off, null, null);
					} else {
						Drawable img_off = getResources().getDrawable(
								R.drawable.login_register_hava);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),
								img_off.getMinimumHeight());
						login_my.setCompoundDrawables(null, img_off, null, null);

					}
					break;
				case 3:
					Constant.view_mark = 4;
					login_contact_us.setChecked(true);
					login_icons();
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	private void  login_icons() {
		//判断是否有消息记录
		if (Constant.aj_num == 0 && Constant.com_num == 0) {
			Drawable img_off = getResources().getDrawable(
					R.drawable.login_register);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			login_my.setCompoundDrawables(null, img_off, null, null);
		} else {
			Drawable img_off = getResources().getDrawable(
					R.drawable.login_register_hava);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			login_my.setCompoundDrawables(null, img_off, null, null);

		}
		if(Constant.chat_num!=0){
			Drawable img_off = getResources().getDrawable(
					R.drawable.message_have);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			login_message.setCompoundDrawables(null, img_off, null,
					null);
		}else{
			Drawable img_off = getResources().getDrawable(
					R.drawable.message);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			login_message.setCompoundDrawables(null, img_off, null,
					null);
		}
		
	
	}
	// 按back键处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (Constant.view_mark == 2) {

				Intent intent = new Intent(PersonFragmentActivity.this,
						PersonLoginAvtivity.class);
				Constant.USER_PHONE = null;
				Constant.COMPANY_NAME = null;
				Constant.ACCESS_TOKEN = null;
				Constant.view_mark = 0;
				Constant.view_in_mark = 0;
				Constant.GEXING_QIANMING = null;
				PersonFragmentActivity.this.startActivity(intent);
			} else {
				viewPager1.setCurrentItem(1, true);
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.login_homepage:
			// 给默认首页
			viewPager1.setCurrentItem(0, true);
			break;
		case R.id.login_my:
			// 个人中心
			PersonMyViewFragment myViewFragment = new PersonMyViewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("access_token", access_token);
			myViewFragment.setArguments(bundle);
			// 跳转到我的界面
			viewPager1.setCurrentItem(1, true);
			break;
		case R.id.login_message:
			// 我的消息
			viewPager1.setCurrentItem(2, true);
			break;
		case R.id.login_contact_us:

			// 联系我们
			viewPager1.setCurrentItem(3, true);
			break;
		}
		transaction.commit();
	}

	private CustomProgressDialog progressDialog = null;

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("拼命加载中...");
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
	public void onResume() {

		if (Constant.view_mark == 2) {
			//判断是否有消息记录
			if (Constant.aj_num == 0 && Constant.com_num == 0) {
				Drawable img_off = getResources().getDrawable(
						R.drawable.login_register_selected);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(),
						img_off.getMinimumHeight());
				login_my.setCompoundDrawables(null, img_off, null, null);
				if(Constant.view_in_mark==1){
					PersonMyViewFragment.apply_status_1.setText("");
					PersonMyViewFragment.message_evaluation.setVisibility(View.INVISIBLE);
				}
			} else {
				Drawable img_off = getResources().getDrawable(
						R.drawable.login_register_selected_hava);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(),
						img_off.getMinimumHeight());
				login_my.setCompoundDrawables(null, img_off, null, null);

				int num = Constant.aj_num + Constant.com_num;
				if (PersonMyViewFragment.apply_status_1 != null) {
					PersonMyViewFragment.apply_status_1.setText(num + "");
					PersonMyViewFragment.message_evaluation
							.setVisibility(View.VISIBLE);
				}

			}
	
		}

		if (Constant.view_mark == 3) {
			if(Constant.chat_num!=0){
				Drawable img_off = getResources().getDrawable(
						R.drawable.message_select_hava);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(),
						img_off.getMinimumHeight());
				login_message.setCompoundDrawables(null, img_off, null,
						null);
			}else{
				Drawable img_off = getResources().getDrawable(
						R.drawable.message_select);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(),
						img_off.getMinimumHeight());
				login_message.setCompoundDrawables(null, img_off, null,
						null);
			}
			
		}
		super.onResume();

	}

}
