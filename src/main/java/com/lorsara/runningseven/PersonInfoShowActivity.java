/*
 * Shows one user's resume, chosen by the "uid" intent extra, and lets the viewer save or unsave
 * that user and phone them. Worker threads fetch three things: the job-type list (what 20),
 * whether this user is already saved (what 2 or 3), and the profile itself (what 0). Each result
 * goes as a Message to a single main-thread Handler, so view and field updates happen on the UI
 * thread. The job-type arrays and the profile can arrive in either order, and the handler redraws
 * the profile once both are there. Available times are shown in a GridView of 21 read-only
 * checkboxes whose checked state lives in the static isSelected map.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.JobType;
import com.lorsara.runningseven.bean.PersonInfo;
import com.lorsara.runningseven.bean.Resume;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.HttpClients;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PersonInfoShowActivity extends Activity {
	TextView lg_memberinfo_school;
	TextView lg_memberinfo_realname;
	TextView lg_memberinfo_age, lg_memberinfo_stature, lg_memberinfo_phone;
	TextView lg_memberinfo_QQ, lg_memberinfo_zhiye_type;
	TextView lg_memberinfo_email, lg_jianzhi_didian_p_co;
	TextView lg_jianzhi_didian_c_co, lg_jianzhi_didian_area_co, lg_memberinfo_evaluate;
	TextView lg_xingbie, lg_info_rat_one, lg_info_rat_two, lg_info_rat_three, lg_info_rat_four;
	TextView lg_memberinfo_auth, lg_bd_fhone;
	TextView headerText;
	ImageButton btn_back;
	Button btn_companylogin, btn_header_right, btn_register;
	String intention, evaluation, height, free_time;
	PersonInfo personInfo;
	String mark, is_auth, id_collect, message_collect;
	String a_name, c_name, p_name, mobile, qq, rat_noe, rat_tow, rat_tree, rat_fou;
	String sex, name, add_time, photo, age, uid, school, email, nickname, address;
	Button lg_memberinfo_freeset_collect;
	/**
	 * Shared between the activity's handler and FreeAdapter, and keyed by grid position 0 to 20.
	 * The FreeAdapter constructor replaces it with a new map each time it runs.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private TextView lg_tv_collect;
	private TextView lg_tv_release_job_shoucang;
	private int checkNum;
	GridView mGridView;
	FreeAdapter adapter;
	List<String> list;
	List<String> listNew;
	String[] arr;
	String newa,newb,newc;
	/**
	 * Parallel arrays filled by the what 20 message. Index 0 is a fixed "0"/"毕业" entry, and the
	 * server's job types follow from index 1.
	 */
	private String[] type_id;
	private String[] type_name;
	List<String> userList;
	/**
	 * Save state of the toggle button: "1" means the user is saved (button reads "取消收藏"), "2"
	 * means not saved. It starts as "1" until the status check answers.
	 */
	String tag = "1";
	/**
	 * Created on the main thread when the activity is built, so handleMessage runs on the UI
	 * thread; messages sent from the worker threads are only handled after onCreate returns, once
	 * all views are bound.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				// Status check found an existing saved record, so its id is kept for a later
				// cancel.
				if (msg.what == 2) {
					tag = "1";
					id_collect = (String) msg.obj;
					lg_memberinfo_freeset_collect.setText("取消收藏");				
				}
				if (msg.what == 3) {
					tag = "2";
					lg_memberinfo_freeset_collect.setText("收藏");
					
				}
				// The profile has loaded. Its fields are copied into the views and its free_time
				// is matched against the grid.
				if (msg.what == 0) {
					personInfo = (PersonInfo) msg.obj;
					
					// If the job types have not arrived yet, this is skipped and the type label
					// stays empty until the what 20 branch sends the profile again.
					if (type_id!=null&&type_id.length!=0) {
						for (int i = 0; i < type_id.length; i++) {
							Log.e("急急急", type_name[i]);
							if (personInfo.getType().equals(type_id[i])) {
								Log.e("~~~~~急急急", personInfo.getType());
								lg_memberinfo_zhiye_type.setText(type_name[i]);
								// The school row is made visible only for the "学生" type, and never
								// hidden again here.
								if (type_name[i].equals("学生")) {
									lg_memberinfo_school.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					
					lg_memberinfo_realname.setText(personInfo.getName());
					lg_memberinfo_age.setText(personInfo.getAge() + "岁");
					lg_xingbie.setText(personInfo.getSex());// 性别
					lg_memberinfo_stature.setText(personInfo.getHeight() + "cm");
					lg_jianzhi_didian_p_co.setText(personInfo.getP_name());
					lg_jianzhi_didian_c_co.setText(personInfo.getC_name());
					lg_jianzhi_didian_area_co.setText(personInfo.getA_name());
					lg_memberinfo_school.setText(personInfo.getSchool());
					lg_memberinfo_phone.setText(personInfo.getMobile());
					lg_memberinfo_QQ.setText(personInfo.getQq());
					lg_memberinfo_evaluate.setText(personInfo.getEvaluation());
					lg_info_rat_one.setText(personInfo.getRat_noe());
					lg_info_rat_two.setText(personInfo.getRat_two());
					lg_info_rat_three.setText(personInfo.getRat_three());
					lg_info_rat_four.setText(personInfo.getRat_four());

					// An empty evaluation is replaced by a fixed default slogan. The earlier
					// setText at 116 already showed the raw value.
					if (personInfo.getEvaluation().equals("")) {
						lg_memberinfo_evaluate.setText("在小7跨越的一小步，铸就未来的人生的一大步！");
					}
	                lg_memberinfo_email.setText(personInfo.getEmail());
					 // Turns a list-like string into tokens. For example, "[1, 5, 20]" becomes
					 // "1,5,20" and then {"1","5","20"}, so grid cells 1, 5 and 20 get checked.
					 newa = personInfo.getFree_time().replace("[", "");
					 newb = newa.replace("]", "");
					 newc = newb.replace(" ", "");
				     arr = newc.split(",");
					userList = new ArrayList();
					Collections.addAll(userList, arr);// 将数据转换成list集合
							// Every cell is first reset to false and then set to true if any token
							// matches its label. Labels are "0" to "20", so tokens outside that
							// range mark nothing.
							for (int i = 0; i < list.size(); i++) {
								isSelected.put(i, false);
								for (int j = 0; j < userList.size(); j++) {
									if (list.get(i).equals(userList.get(j))) {
										isSelected.put(i, true);// 匹配成功，isSelected.put设为true;
				                     }
								checkNum = list.size();
								adapter.notifyDataSetChanged();
				               }
				         }
				}
				// Job types have arrived, so the id and name arrays are rebuilt with one extra
				// slot for the fixed entry at index 0.
				if (msg.what == 20) {
					Log.e("进入了初始化职业的函数", "~~~~~~~");
					List<JobType> ls = (List<JobType>) msg.obj;
					type_id = new String[ls.size() + 1];
					type_name = new String[ls.size() + 1];
					type_name[0] = "毕业";
					type_id[0] = "0";
					for (int i = 0; i < ls.size(); i++) {
						Log.e("~~~~", i + "");
						type_id[i + 1] = ls.get(i).getId();
						type_name[i + 1] = ls.get(i).getVoc_name();
					}
					// Covers the case where the profile arrived first. Sending it again as what 0
					// lets the type label be filled now that type_id exists.
					if (personInfo != null) sendMessage(obtainMessage(0, personInfo));
				}

			}
		}
	};

	/**
	 * Call order matters here. init() must bind mGridView before the adapter is set, and
	 * list/adapter must exist before any what 0 message is handled.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		setContentView(R.layout.activity_personal_infoshow);
		btn_back = (ImageButton) findViewById(R.id.btn_back); // 返回按钮
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed(); // 返回到上一层

			}

		});
		// uid selects whose resume is shown. It must be read before loadhangye, init and
		// MycollectionData, which all use it.
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		mark = intent.getStringExtra("mark");

		loadhangye();
		init();
		// The grid labels are the strings "0" through "20", one cell per possible free_time token.
		list = new ArrayList<String>();
		for (int i = 0; i < 21; i++)
			list.add(i + "");
		adapter = new FreeAdapter(this, list);
		mGridView.setAdapter(adapter);
		MycollectionData();
		headerText.setFocusable(true);
		headerText.setFocusableInTouchMode(true);
	}

	/**
	 * Binds the views and wires the call and save buttons. It also starts the save-status check,
	 * which reads the uid field, so uid must already be set.
	 */
	public void init() {
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("简历详情");
		getCollecttype(uid);
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		lg_memberinfo_freeset_collect = (Button) findViewById(R.id.lg_memberinfo_freeset_collect);
		lg_memberinfo_realname = (TextView) findViewById(R.id.lg_memberinfo_realname);
		lg_memberinfo_age = (TextView) findViewById(R.id.lg_memberinfo_age);
		lg_xingbie = (TextView) findViewById(R.id.lg_xingbie);
		lg_info_rat_four = (TextView) findViewById(R.id.lg_info_rat_four);
		lg_info_rat_one = (TextView) findViewById(R.id.lg_info_rat_one);
		lg_info_rat_two = (TextView) findViewById(R.id.lg_info_rat_two);
		lg_info_rat_three = (TextView) findViewById(R.id.lg_info_rat_three);
		lg_memberinfo_stature = (TextView) findViewById(R.id.lg_memberinfo_stature);
		lg_jianzhi_didian_p_co = (TextView) findViewById(R.id.lg_jianzhi_didian_p_co);
		lg_jianzhi_didian_c_co = (TextView) findViewById(R.id.lg_jianzhi_didian_c_co);
		lg_jianzhi_didian_area_co = (TextView) findViewById(R.id.lg_jianzhi_didian_area_co);
		lg_memberinfo_school = (TextView) findViewById(R.id.lg_memberinfo_school);
		lg_memberinfo_auth = (TextView) findViewById(R.id.lg_memberinfo_auth);
		lg_memberinfo_phone = (TextView) findViewById(R.id.lg_memberinfo_phone);
		lg_bd_fhone=(TextView) findViewById(R.id.lg_bd_fhone);
		// Asks for confirmation first, then starts ACTION_CALL with the mobile number that
		// MycollectionData stored.
		lg_bd_fhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoShowActivity.this);
				   builder.setTitle("提示！");  
			       builder.setMessage("确定要打电话吗？");  
			       builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int which) {  
			            	Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mobile));
							startActivity(intent);

			                
			            }  
			       });  
			       builder.setNegativeButton("取消", null);  
			       builder.show();  	 
			}
		});
		lg_memberinfo_QQ = (TextView) findViewById(R.id.lg_memberinfo_QQ);
		lg_memberinfo_zhiye_type = (TextView) findViewById(R.id.lg_memberinfo_zhiye_type);
		lg_memberinfo_email = (TextView) findViewById(R.id.lg_memberinfo_email);
		lg_memberinfo_evaluate = (TextView) findViewById(R.id.lg_memberinfo_evaluate);
		lg_memberinfo_freeset_collect.setVisibility(View.VISIBLE);
		lg_memberinfo_freeset_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The label and tag change at once, before the server replies. Cancelling uses
				// id_collect, which came from the last what 2 message.
				if (tag.equals("1")){
					tag = "2";
					lg_memberinfo_freeset_collect.setText("收藏");
					MycollectionCancel(id_collect);
					Toast.makeText(PersonInfoShowActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
				} else if(tag.equals("2")){
					tag = "1";
					UploadingData();
					lg_memberinfo_freeset_collect.setText("取消收藏");
					Toast.makeText(PersonInfoShowActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		mGridView = (GridView) findViewById(R.id.lg_memberinfo_free_set);
	}
	/**
	 * Fire-and-forget POST that removes the saved record with the given id. A failure is only
	 * logged, and the button keeps the state already set.
	 */
	public void MycollectionCancel(final String jid) {
		new Thread() {
			public void run() {
				try {

					Map<String, String> map = new HashMap<String, String>();
					//已经存在收藏则取消收藏
					map.put("collect_id", jid );
					HttpClient.sendPostRequest("https://www.jobsite.example/Api/Bus/Collect/cancel"+Constant.ACCESS_TOKEN, map, "utf-8");
					
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("wlj", "获取json字符串错误：" + e);
				}
			};
		}.start();
	}
	/**
	 * GET that asks whether the current viewer has saved user jid. A message of "success" carries
	 * the record's id (what 2), "error" means not saved (what 3), and any other reply sends
	 * nothing.
	 */
	public void getCollecttype (final String jid) {
		new Thread(new Runnable() {
			public void run() {
		try
		{
			HashMap <String,String> map=new HashMap<String,String>();
			map.put("touid", jid );
			String  ifcall= HttpClients.Get("https://www.jobsite.example/Api/User/Collect/ifcall"+Constant.ACCESS_TOKEN, map, null);
			JSONObject data=new JSONObject(ifcall);
			String message = data.getString("message");
			if (message.equals("success")) {
				// 已经存在收藏
				JSONObject data1 = data.getJSONObject("data");
				String  lg_collect_id = data1.getString("id");
				Message msg = new Message();
				msg.obj = lg_collect_id;
				msg.what = 2;
				handler.sendMessage(msg);
			} else if(message.equals("error")){
				//未收藏则收藏
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i("wlj", "兼职类型获取错误：" + e);
		}
			}
		}).start();
		
	}
	/**
	 * Fetches the profile on a worker thread and copies the JSON fields into activity fields,
	 * including mobile, which the call dialog uses. It then sends a PersonInfo as what 0.
	 */
	private void MycollectionData() {
		new Thread() {
			@SuppressLint("ResourceAsColor")
			public void run() {
				try {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", uid);
					map.put("type", "1");
					String collection = HttpClient.Get("https://www.jobsite.example/Api/Open/User/userinfo"+Constant.ACCESS_TOKEN, map, null);
					JSONObject data = new JSONObject(collection);
					// The "data" value is read as a string and parsed again as its own object. A
					// missing key makes getString throw, so the catch logs it and no profile is
					// shown.
					String da = data.getString("data");
					JSONObject da1 = new JSONObject(da);
					Resume resume = new Resume();
					name = da1.getString("name");
					sex = da1.getString("sex");
					age = da1.getString("age");
					height = da1.getString("height");
					email = da1.getString("email");
					mobile = da1.getString("mobile");
					a_name = da1.getString("a_name");
					p_name = da1.getString("p_name");
					c_name = da1.getString("c_name");
					qq = da1.getString("qq");
					school = da1.getString("school");
					evaluation = da1.getString("evaluation");
					free_time = da1.getString("free_time");
					is_auth = da1.getString("is_auth");
					rat_noe=da1.getString("rat_noe");
					rat_tow=da1.getString("rat_tow");
					rat_tree=da1.getString("rat_tree");
					rat_fou=da1.getString("rat_four");
					// Views may only be changed on the UI thread, so the verified label is posted
					// there instead of going through the handler.
					if(is_auth.equals("1")){
						// views may only be touched on the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								lg_memberinfo_auth.setTextColor(Color.parseColor("#FF7F00"));
								lg_memberinfo_auth.setText("已认证");
							}
						});
					}
					// This local PersonInfo is the one handed to the handler. The field of the
					// same name is only set when the what 0 message is handled.
					PersonInfo personInfo = new PersonInfo();
					personInfo.setName(name);
					personInfo.setA_name(a_name);
					personInfo.setC_name(c_name);
					personInfo.setP_name(p_name);
					personInfo.setAge(age);
					personInfo.setMobile(mobile);
					personInfo.setSex(sex);
					personInfo.setSchool(school);
					personInfo.setEmail(email);
					personInfo.setEvaluation(evaluation);
					personInfo.setQq(qq);
					personInfo.setHeight(height);
					personInfo.setFree_time(free_time);
					personInfo.setType(da1.getString("voc_id"));
					personInfo.setRat_noe(rat_noe);
					personInfo.setRat_two(rat_tow);
					personInfo.setRat_three(rat_tree);
					personInfo.setRat_four(rat_fou);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = personInfo;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			}
		}.start();
	}
	/**
	 * Posts a new saved record for uid. It then calls getCollecttype on this same worker thread so
	 * the handler gets the new record id.
	 */
	public void UploadingData() {
		new Thread(new Runnable() {
	
			public void run() {
				try {
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("touid", uid);
					HttpClient.sendPostRequest(Constant.USER_COLLECT_ADDCET+Constant.ACCESS_TOKEN, maps, "utf-8");
					getCollecttype(uid);

				} catch (Exception e) {
					Log.e("错误是---》", e.toString());
				}
			}
		}).start();

	}
	/**
	 * Display-only adapter: each cell is a disabled checkbox whose state comes from the static
	 * isSelected map.
	 */
	static class FreeAdapter extends BaseAdapter {
		static class ViewHolder {
			CheckBox checkBox;
		}
		private LayoutInflater mInflater;
		private List<String> list;
		private Context context;
		public FreeAdapter(Context ctx, List<String> list) {
			context = ctx;
			this.mInflater = LayoutInflater.from(ctx);
			// Creating an adapter resets the shared map, so it has to be built before any what 0
			// message fills it.
			isSelected = new HashMap<Integer, Boolean>();
			this.list = list;
			initDate();
		}

		public static HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

 

		// 初始化isSelected的数据
		private void initDate() {
			// Puts false for every position so that getView never unboxes a missing (null) entry.
			for (int i = 0; i < list.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		@Override
		public int getCount() {
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled cell through its ViewHolder tag, so findViewById runs only when a new
		 * cell is inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_memberinfo_freeset, parent, false);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_memberinfo_freeset);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.checkBox.setChecked(getIsSelected().get(position));
			// Making the checkbox unfocusable, unclickable and disabled keeps the grid read-only,
			// so only the loaded free_time sets what is checked.
			holder.checkBox.setFocusable(false);
			holder.checkBox.setClickable(false);
			holder.checkBox.setEnabled(false);
			return convertView;

		}
	}
	/**
	 * Loads the job-type list. On any exception nothing is sent, so type_id stays null and the
	 * profession label is never filled.
	 */
	public void loadhangye() {
		new Thread() {
			public void run() {
				try {
					// POST with no parameters. The reply's "data" value is a JSON array that
					// fastjson maps into JobType objects.
					String data = HttpClient.sendPostRequest(Constant.USER_INIT_INDUS, null, "utf-8");
					JSONObject data1 = new JSONObject(data);
					Log.e("初始化行业之后拿到的行业数据", data);
					String da = data1.getString("data");
					List<JobType> ls = JSON.parseObject(da, new TypeReference<List<JobType>>() {
					});
					Message msg = new Message();
					msg.obj = ls;
					msg.what = 20;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			};
		}.start();
	}
}
