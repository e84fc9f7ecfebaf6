package com.lorsara.runningseven.companyactivity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

import com.lorsara.runningseven.CompanyLoginActivity;
import com.lorsara.runningseven.ListFragmentPagerAdapter;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.company.CompanyViewFragment;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.fragment.CompanyMessageFragmentOne;
import com.lorsara.runningseven.fragment.CompanySignInFragment;
import com.lorsara.runningseven.fragment.FragmentHomepage;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class CompanyHomepageActivity extends FragmentActivity implements
		OnClickListener {
	private RadioButton login_homepage;
	private RadioButton login_my;
	private RadioButton login_message;
	private RadioButton login_contact_us;
	private ViewPager viewPager1;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ListFragmentPagerAdapter fpAdapter;
	private List<Fragment> listData;
	private boolean mHasLoadedOnce;
	public static int main_message = 0;
	public static final List<String> job_id_msg = new ArrayList<String>();
	public static final List<String> job_id_msg1 = new ArrayList<String>();
	private static CustomProgressDialog progressDialog = null;

	int viewPager_mark;
	String access_token;
	
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_company_homepage);
		viewPager_mark = 1;
		initView();
		personData();
		getavater();
		init_message();
		Intent intent = getIntent();
		String tag = intent.getStringExtra("tag");
		if (tag != null) {
			if (tag.equals("1")) {
				viewPager1.setCurrentItem(1, true);
			} else if (tag.equals("2")) {
				viewPager1.setCurrentItem(2, true);
			} else if (tag.equals("3")) {
				viewPager1.setCurrentItem(2, true);
			} else if (tag.equals("4")) {
				viewPager1.setCurrentItem(1, true);
			} else if (tag.equals("5")) {
				viewPager1.setCurrentItem(1, true);
			} else if (tag.equals("6")) {
				viewPager1.setCurrentItem(1, true);
			} else if (tag.equals("7")) {
				viewPager1.setCurrentItem(1, true);
			}
		}

		ExitApplication.getInstance().addActivity(this);




	}

	public void initView() {
		login_homepage = (RadioButton) findViewById(R.id.company_login_homepage);
		login_my = (RadioButton) findViewById(R.id.company_login_my);
		login_message = (RadioButton) findViewById(R.id.company_login_message);
		login_contact_us = (RadioButton) findViewById(R.id.company_login_checkSign);
		login_homepage.setOnClickListener(this);
		login_my.setOnClickListener(this);
		login_message.setOnClickListener(this);
		login_contact_us.setOnClickListener(this);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Intent intent = getIntent();
		String mark = intent.getStringExtra("新增发布");

		transaction.add(R.id.company_homepage_fragment,
				new FragmentHomepage());

		transaction.commit();
		viewPager1 = (ViewPager) findViewById(R.id.company_homepage_fragment);
		listData = new ArrayList<Fragment>();

		FragmentHomepage fragmentHomepage = new FragmentHomepage();
		CompanyViewFragment fragmentView = new CompanyViewFragment();
		CompanyMessageFragmentOne fragmentMessage = new CompanyMessageFragmentOne();
		CompanySignInFragment fragmentSignIn = new CompanySignInFragment();
		listData.add(fragmentHomepage);
		listData.add(fragmentView);
		listData.add(fragmentMessage);
		listData.add(fragmentSignIn);
		fpAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(),
				listData);
		viewPager1.setAdapter(fpAdapter);
		viewPager1.setOffscreenPageLimit(3);
		if (mark != null) {
			viewPager1.setCurrentItem(1, true);
			login_my.setChecked(true);
		}

		viewPager1.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				viewPager_mark = position;
				switch (position) {
				case 0:

					login_homepage.setChecked(true);
					
					
					if (main_message > 0) {
						Resources res = getResources();
						Drawable img_off = res.getDrawable(R.drawable.login_register_hava);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
						login_my.setCompoundDrawables(null, img_off, null, null);
					} else {
						Resources res = getResources();
						Drawable img_off = res.getDrawable(R.drawable.login_register);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
						login_my.setCompoundDrawables(null, img_off, null, null);
					}
					

					break;
				case 1:

					login_my.setChecked(true);
					
					if (main_message > 0) {
						Drawable img_off = getResources().getDrawable(R.drawable.login_register_selected_hava);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
						login_my.setCompoundDrawables(null, img_off, null, null);
					} else {
						Drawable img_off = getResources().getDrawable(R.drawable.login_register_selected);
						  img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
						  login_my.setCompoundDrawables(null, img_off, null, null);
					}
				
					break;
				case 2:

					login_message.setChecked(true);
					
					

					if (main_message > 0) {
						Resources res = getResources();
						Drawable img_off = res.getDrawable(R.drawable.login_register_hava);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
						login_my.setCompoundDrawables(null, img_off, null, null);
					} else {
						Resources res = getResources();
						Drawable img_off = res.getDrawable(R.drawable.login_register);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
						login_my.setCompoundDrawables(null, img_off, null, null);
					}
					break;
				case 3:

					login_contact_us.setChecked(true);
					
					if (main_message > 0) {
						Resources res = getResources();
						Drawable img_off = res.getDrawable(R.drawable.login_register_hava);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
						login_my.setCompoundDrawables(null, img_off, null, null);
					} else {
						Resources res = getResources();
						Drawable img_off = res.getDrawable(R.drawable.login_register);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
						login_my.setCompoundDrawables(null, img_off, null, null);
					}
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

	@Override
	public void onClick(View v) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.company_login_homepage:
			viewPager_mark = 0;
			viewPager1.setCurrentItem(0, true);
			
			if (main_message > 0) {
				Resources res = getResources();
				Drawable img_off = res.getDrawable(R.drawable.login_register_hava);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				login_my.setCompoundDrawables(null, img_off, null, null);
			} else {
				Resources res = getResources();
				Drawable img_off = res.getDrawable(R.drawable.login_register);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				login_my.setCompoundDrawables(null, img_off, null, null);
			}

			break;
		case R.id.company_login_my:
			viewPager_mark = 1;
			viewPager1.setCurrentItem(1, true);
			
			if (main_message > 0) {
				Drawable img_off = getResources().getDrawable(R.drawable.login_register_selected_hava);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				login_my.setCompoundDrawables(null, img_off, null, null);
			} else {
				Drawable img_off = getResources().getDrawable(R.drawable.login_register_selected);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				login_my.setCompoundDrawables(null, img_off, null, null);
			}

			break;
		case R.id.company_login_message:
			viewPager_mark = 2;
			viewPager1.setCurrentItem(2, true);
			
			if (main_message > 0) {
				Resources res = getResources();
				Drawable img_off = res.getDrawable(R.drawable.login_register_hava);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				login_my.setCompoundDrawables(null, img_off, null, null);
			} else {
				Resources res = getResources();
				Drawable img_off = res.getDrawable(R.drawable.login_register);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				login_my.setCompoundDrawables(null, img_off, null, null);
			}

			break;
		case R.id.company_login_checkSign:
			viewPager_mark = 3;
			viewPager1.setCurrentItem(3, true);
			
			if (main_message > 0) {
				Resources res = getResources();
				Drawable img_off = res.getDrawable(R.drawable.login_register_hava);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				login_my.setCompoundDrawables(null, img_off, null, null);
			} else {
				Resources res = getResources();
				Drawable img_off = res.getDrawable(R.drawable.login_register);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				login_my.setCompoundDrawables(null, img_off, null, null);
			}

			break;
		}
		transaction.commit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (event.getRepeatCount() == 0) {
				if (viewPager_mark == 1) {
					Intent intent = new Intent(CompanyHomepageActivity.this,
							CompanyLoginActivity.class);
					startActivity(intent);
				} else {
					viewPager1.setCurrentItem(1, true);
					viewPager_mark = 1;
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				Intent intent1 = new Intent();
				intent1.putExtra("mark", "1");
				intent1.setClass(CompanyHomepageActivity.this, CompanySetActivity.class);
				CompanyHomepageActivity.this.startActivity(intent1);
			}
			if (msg.what==2) {
				Intent intent=new Intent(CompanyHomepageActivity.this, CompanyLoginActivity.class);
				Constant.USER_PHONE = null;
				Constant.COMPANY_NAME = null;
				Constant.ACCESS_TOKEN = null;
				Constant.view_mark = 0;
				Constant.view_in_mark = 0;
				Constant.GEXING_QIANMING = null;
				CompanyHomepageActivity.this.startActivity(intent);
			}
			if (msg.what==11) {
				List<Map<String, Map<String, String>>> list1 = ( List<Map<String, Map<String, String>>>) msg.obj;
				main_message=0;
				if (job_id_msg != null && job_id_msg.size() > 0) {
					job_id_msg.clear();
				}
				if (list1 != null && list1.size() > 0) {
					for (int i = 0; i < list1.size(); i++) {
						if (list1.get(i) != null && list1.get(i).size() > 0) {
							Map<String, Map<String, String>> maps_1 = new HashMap<String, Map<String, String>>();
							maps_1=list1.get(i);
							Set<Entry<String, Map<String, String>>> set=maps_1.entrySet();
							Iterator<Entry<String, Map<String, String>>> iterator = set.iterator();
							Entry<String, Map<String, String>> mapentry = iterator.next();
							String key_msg = mapentry.getKey().toString();
							if (key_msg.equals("aj_num")) {
								Map<String, String> hash_map1 = new HashMap<String, String>();
								hash_map1 = mapentry.getValue();
								if (hash_map1 != null && hash_map1.size() > 0) {
									for (Entry<String, String> entry : hash_map1
											.entrySet()) {
										String key_sms = entry.getKey();
										String value = entry.getValue();
										job_id_msg.add(entry.getKey());
										main_message = main_message
												+ Integer.valueOf(entry.getValue());
									}
								}
							}
							
							if (key_msg.equals("com_num")) {
								Map<String, String> hash_map1 = new HashMap<String, String>();
								hash_map1 = mapentry.getValue();
								if (hash_map1 != null && hash_map1.size() > 0) {
									for (Entry<String, String> entry : hash_map1
											.entrySet()) {
										String key_sms = entry.getKey();
										String value = entry.getValue();
										job_id_msg1.add(entry.getKey());
										main_message = main_message
												+ Integer.valueOf(entry.getValue());
									}
								}
							}
							
						}
					}

				}
				
				if (main_message > 0) {
					
					if (CompanyViewFragment.com_apply_status_1 != null) {
					CompanyViewFragment.com_message_evaluation.setVisibility(View.VISIBLE);
					CompanyViewFragment.com_apply_status_1.setText(main_message+"");
					}
					
					Resources res = CompanyHomepageActivity.this.getResources();
					Drawable img_off;
					Intent intent = getIntent();
					if ("3".equals(intent.getStringExtra("tag"))){
						img_off = res.getDrawable(R.drawable.login_register_hava);
					} else {
						img_off = res.getDrawable(R.drawable.login_register_selected_hava);
					}
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
					login_my.setCompoundDrawables(null, img_off, null, null);
				} else {
					if (CompanyViewFragment.com_apply_status_1 != null) {
					CompanyViewFragment.com_message_evaluation.setVisibility(View.INVISIBLE);
					CompanyViewFragment.com_apply_status_1.setText("");
					}
					
					Resources res = CompanyHomepageActivity.this.getResources();
					Drawable img_off;
					Intent intent = getIntent();
					if ("3".equals(intent.getStringExtra("tag"))){
						img_off = res.getDrawable(R.drawable.login_register);
					} else {
						img_off = res.getDrawable(R.drawable.login_register_selected);
					}
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
					login_my.setCompoundDrawables(null, img_off, null, null);
				}
				
			}
		}
	};
	private void getavater() {
		new Thread() {

			@Override
			public void run() {
				try {
					String data = HttpClient
							.sendGetRequest("https://www.company-api.example/Api/Bus/Index/profile"
									+ Constant.ACCESS_TOKEN, null, null);
					JSONObject json_head = new JSONObject(
							removeBOM(data));
					String da = json_head.getString("data");
					JSONObject da2 = new JSONObject(removeBOM(da));
					if (data.length()<50) {
						handler.sendEmptyMessage(1);
					}else{
						Constant.QIYE_GEXING_QIANMING=da2.getString("about");
					}
					
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					Log.e("拿到头像和企业资料的错误", e.toString());
					e.printStackTrace();
				}
			}
		}.start();
	}
	public void personData() {
		new Thread() {
			@Override
			public void run() {
				try {
					String data = HttpClient.sendGetRequest_1(
							"https://www.user-api.example/Api/User/Index/profile" + Constant.ACCESS_TOKEN, null,
							null);
					JSONObject json_data = new JSONObject(data);
					JSONObject json_object = json_data.getJSONObject("data");
					String data2 = json_object.getString("uid");
					Constant.Uid = data2;

				} catch (Exception e) {
					Log.e("报错", e.toString());
					e.printStackTrace();
				}
			}
		}.start();
	}
	  public void  init_message(){
		  new Thread(){
				public void run() {
					String data;
					try {
						data = HttpClient.sendGetRequest_1(
								Constant.COMPANY_MESSAGE+Constant.ACCESS_TOKEN, null,
								null);
						
						
						JSONObject json_object = new JSONObject(data);

						List<Map<String, Map<String, String>>> list1 = new ArrayList<Map<String, Map<String, String>>>();
						Map<String,String> maps1 = new HashMap<String,String>();
						Map<String,String> maps2 = new HashMap<String,String>();
						if (!json_object.getString("aj_num").equals("")) {
							JSONObject aj_1 = new JSONObject(json_object.getString("aj_num"));
							
							Iterator<String> it = aj_1.keys();
							while(it.hasNext()){
								String key = it.next();
								String value = aj_1.getString(key);
								maps1.put(key, value);
							}
						}
						
						if (!json_object.getString("com_num").equals("")) {
							JSONObject aj_2 = new JSONObject(json_object.getString("com_num"));
							
							Iterator<String> it = aj_2.keys();
							while(it.hasNext()){
								String key = it.next();
								String value = aj_2.getString(key);
								maps2.put(key, value);
							}
						}
						Map<String, Map<String, String>> maps_2 = new HashMap<String,Map<String,String>>();
						Map<String, Map<String, String>> maps_1 = new HashMap<String,Map<String,String>>();
						maps_1.put("aj_num", maps1);
						maps_2.put("com_num", maps2);
						list1.add(maps_1);
						list1.add(maps_2);
						Message msg = new Message();
						msg.obj = list1;
						msg.what=11;
						handler.sendMessage(msg);
					
					} catch (Exception e) {
						Log.e("报错", e.toString());
						e.printStackTrace();
					}
				}
			}.start();
		}
public static final String removeBOM(String data) {
		            		if (TextUtils.isEmpty(data)) {
		                    return data;
		            	}
		            	
		 if (data.startsWith("\ufeff")) {
		                    return data.substring(1);
		           	} 
		           	else {
		                    return data;
		               }
		        	}

}
