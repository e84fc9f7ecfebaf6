/*
 * Shows one job posting's details and lets the user call the contact, apply for the job and toggle
 * whether the job is saved. Each network request runs on its own background thread and reports
 * back through the handler by message code: 4 carries the parsed job, 5 the job type list, 2 and 3
 * the saved state, and 1, 0, 12 and 13 the outcome of applying. Message 4 fills the views and
 * attaches the call and apply listeners, so those buttons do nothing until the details arrive; it
 * also stores jobid and jobuid, which the apply, save and company-page actions read. On finish, a
 * job id not yet in the shared Constant.job_id list is added to it and a hit is reported for that
 * job.
 */
package com.lorsara.runningseven.companyactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.JobType;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.DateUtil;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.HttpClients;
import com.lorsara.runningseven.util.TimeParseUtil;
import com.lorsara.runningseven.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发布兼职内容的界面
 */
public class ReleaseJobContentActivity extends Activity {
	/**
	 * Set only by message 4; stays null until the details load, and is null again if the response
	 * held no job.
	 */
	private RecentJob job;
	private TextView jobName;
	private TextView scanNum;
	private TextView jobTime;
	private TextView jobType;
	private TextView companyName;
	private TextView jobDate;
	private TextView salary;
	private TextView salaryPayment;
	private TextView content;
	private TextView contactPerson;
	private TextView district;
	private TextView auth;
	private TextView goodEva;
	/**
	 * Static, so it keeps the contact number of the last loaded job across instances; the call
	 * dialog reads it only when the user confirms.
	 */
	private static String phone;
	private CustomProgressDialog progressDialog = null;
	private ImageButton btn_back;
	private String id;
	Button btn_header_right;
	TextView headerText;
	private TextView text_lg_num;
	private RelativeLayout release_phone;
	private RelativeLayout release_collect;
	private RelativeLayout release_job_baoming;
	private  TextView lg_tv_release_job_shoucang;
	Button lg_btn_company_contents;
	String id_collect;
	HashMap<String, String> map_collect;
	String message_collect;
	/**
	 * "1" means the job is shown as saved and "2" as not saved; messages 2 and 3 set it from the
	 * server, and a tap on the save area flips it.
	 */
	String tag="1";
	String jobid;
	String jobuid;
	String uid;
	/**
	 * Built with the default constructor on the main thread, so messages sent from the worker
	 * threads are handled on the UI thread, where the views may be changed.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 12) {
					Toast.makeText(getApplicationContext(), "您有尚未评价的兼职，暂时不能申请", Toast.LENGTH_SHORT)
							.show();
				}
				if (msg.what == 13) {
					Toast.makeText(getApplicationContext(), "已申请过，请勿重复申请",
							Toast.LENGTH_SHORT).show();
				}
				// Shows the name of the type whose id equals the job's type; if none matches, the
				// text is left as it was. It only follows message 4, so job is set by then.
				if (msg.what == 5) {
					List<JobType> list = (List<JobType>) msg.obj;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getId().equals(job.getType()))
							jobType.setText(list.get(i).getOff_name());
					}
				}
				if(msg.what ==1) {
					Toast.makeText(ReleaseJobContentActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
				}
				if(msg.what ==2){
					tag="1";
					// The saved-record id from the server, which the cancel request needs later.
					id_collect =(String) msg.obj;
					lg_tv_release_job_shoucang.setBackgroundResource(R.drawable.jianzhi_collect1);
					
				}
				if(msg.what ==3){
					tag="2";
					lg_tv_release_job_shoucang.setBackgroundResource(R.drawable.jianzhi_collect);
				}
				if(msg.what ==0) {
					Toast.makeText(ReleaseJobContentActivity.this, "报名失败", Toast.LENGTH_SHORT).show();
				}
				// A null job still dismisses the progress dialog but leaves the views and
				// listeners untouched.
				if (msg.what == 4) {
					job = (RecentJob) msg.obj;
					stopProgressDialog();
					if (job == null) {
						return;
					}
					// add_time is a string of seconds, hence the factor 1000. Example: posted 3.5
					// hours ago gives 12,600,000 ms, time1 = 3, and "3小时前"; under one hour shows 1
					// hour; over 24 hours is formatted by TimeParseUtil.
					long nowTime = System.currentTimeMillis();
					long time = nowTime - Long.parseLong(job.getAdd_time())
							* 1000;
					if (time > 24 * 60 * 60 * 1000) {
						jobTime.setText(TimeParseUtil.timeparse(time));
					} else {
						Long time1 = time / (60 * 60 * 1000);
						if (time1 < 1) {
							jobTime.setText("1小时前");
						} else {
							jobTime.setText(time1.toString() + "小时前");
						}
					}

					// Start and end are also second-based strings converted to milliseconds before
					// formatting.
					String startTime = DateUtil.getDateToString(Long
							.parseLong(job.getPart_time_start()) * 1000);
					String endTime = DateUtil.getDateToString(Long
							.parseLong(job.getPart_time_end()) * 1000);

					if (job.getIs_auth() != null) {

						auth.setText(job.getIs_auth().equals("1") ? "认证" : "未认证");
					}
					Intent intent = getIntent();
					// The rating comes from the launching intent's extra, not from the job data.
					goodEva.setText(intent.getStringExtra("haoping_lv"));
					jobName.setText(job.getTitle());
					scanNum.setText(job.getHits());
					district.setText(job.getAddress());
					companyName.setText("发布机构\t:\t"
							+ (job.getBus_name() == null ? "" : job.getBus_name()));
					jobDate.setText("工作日期\t:\t" + startTime + "至" + endTime);
					text_lg_num.setText("招聘人数\t:\t" + job.getNum() + "人");
					salary.setText("薪资水平\t:\t" + job.getWages()
							+ job.getUnit());
					salaryPayment.setText("薪资结算\t:\t" + job.getClear_way());
					content.setText(job.getContent());
					contactPerson.setText("联系人\t:\t" + job.getContact_name());
					// These values are kept in fields because the listeners below and the
					// background requests read them after this message is handled.
					phone = job.getContact_tel();
					jobid= job.getId();
					jobuid =job.getUid();
					getJianzhitype();
					Log.e("VIPVIPVIP", String.valueOf(job.getUser_vip()));
					// A user_vip of "0" hides the company-page button; INVISIBLE keeps its space
					// in the layout.
					if (job.getUser_vip() !=null && job.getUser_vip().equals("0")) {
						
						lg_btn_company_contents.setVisibility(View.INVISIBLE);;
						
					}
					
					
					// Reattached on every message 4, replacing the previous listener.
					release_phone.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (job.getUser_vip() !=null && job.getUser_vip().equals("0")) {
							 
							 Toast.makeText(getApplicationContext(), "请前往钱包界面充值会员", Toast.LENGTH_SHORT).show();
							}else{
								
							android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
									ReleaseJobContentActivity.this);
							builder.setTitle("提示！");
							builder.setMessage("确定要打电话吗？");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// ACTION_CALL places the call directly without the
											// dialer screen, which Android allows only with the
											// CALL_PHONE permission.
											Intent intent = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:"
																	+ phone));
											startActivity(intent);
										}
									});
							builder.setNegativeButton("取消", null);
							builder.show();	
							}

						}
					});
					release_job_baoming.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (job.getUser_vip() !=null && job.getUser_vip().equals("0")) {
								 
								 Toast.makeText(getApplicationContext(), "请前往钱包界面充值会员", Toast.LENGTH_SHORT).show();
								}else{
						
							new Thread(){
								public void run() {
									try {
										Map<String, String> params = new HashMap<>();
										params.put("job_id", jobid);
										params.put("content", "兼职兼职兼职");
										params.put("bid", jobuid);
										String data = HttpClient.sendPostRequest(Constant.OPEN_APPLY_JOB + Constant.ACCESS_TOKEN, params, "utf-8");
										JSONObject da1 = new JSONObject(data);
										
										// Server code "100" means already applied (13) and "400"
										// means an unrated earlier job blocks applying (12);
										// otherwise a "success" message gives 1 and anything else
										// 0. A network or JSON error, including a missing key,
										// also gives 0.
										if (da1.get("code").toString().equals("100")) {
											handler.sendEmptyMessage(13);
										}else if(da1.get("code").toString().equals("400")){
											handler.sendEmptyMessage(12);
										}else {
											handler.sendEmptyMessage(da1.getString("message").equals("success") ? 1 : 0);
										}
									} catch (Exception e) {
										Log.e("连接失败", e.toString());
										handler.sendEmptyMessage(0);
										e.printStackTrace();
									}
									
								};
							}.start();
							
								}
						}
					});
				}
			}
		}

	};

	/**
	 * Reuses an existing dialog; one is created only after the previous one was stopped.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("拼命加载中...");

		}

		progressDialog.show();
	}

	/**
	 * Nulling the field makes the next start build a fresh dialog.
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
		setContentView(R.layout.releasejob_content_activity);
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("兼职详情");

		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("分享");
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		lg_btn_company_contents=(Button)findViewById(R.id.lg_btn_company_contents);
		release_job_baoming=(RelativeLayout)findViewById(R.id.release_job_baoming);
		
		// Shown before the request; message 4 dismisses it.
		startProgressDialog();
		id = getIntent().getStringExtra("id");
		initView();
		getDataFromSever();
		getCollecttype(id);
		
		
		// Opens the company page for the poster's uid, which is null if tapped before the details
		// have loaded.
		lg_btn_company_contents.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ReleaseJobContentActivity.this,CompanyPersonSetActivity.class);
				intent.putExtra("jobuid", jobuid);
				startActivity(intent);
				
			}
		});

		// Registers this activity with ExitApplication's shared instance.
		ExitApplication.getInstance().addActivity(this);
		
	

	}
	/**
	 * Runs after onCreate and on each return to the screen, so the details and saved state are
	 * requested again and the views and save listener are bound again each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		id = getIntent().getStringExtra("id");
		initView();
		getDataFromSever();
		getCollecttype(id);
	}
	/**
	 * Looks up the detail views and attaches the save toggle; safe to repeat since it only rebinds
	 * fields and replaces the listener.
	 */
	public void initView() {
		getIntent().getStringExtra("shoucang_mark");
		release_phone = (RelativeLayout) findViewById(R.id.release_phone);
		lg_tv_release_job_shoucang = (TextView) findViewById(R.id.lg_tv_release_job_shoucang);
		jobName = (TextView) findViewById(R.id.text_jobname);
		scanNum = (TextView) findViewById(R.id.text_scannum);
		district = (TextView) findViewById(R.id.text_jobadress);
		jobTime = (TextView) findViewById(R.id.text_jobtime);
		jobType = (TextView) findViewById(R.id.text_jobtype);
		text_lg_num = (TextView) findViewById(R.id.text_lg_nums);
		companyName = (TextView) findViewById(R.id.text_companyname);
		jobDate = (TextView) findViewById(R.id.text_jobdate);
		salary = (TextView) findViewById(R.id.text_salary);
		salaryPayment = (TextView) findViewById(R.id.text_salary_payment);
		content = (TextView) findViewById(R.id.text_content);
		contactPerson = (TextView) findViewById(R.id.text_contact_person);
		auth = (TextView) findViewById(R.id.text_jobrenzheng);
		goodEva = (TextView) findViewById(R.id.text_jobhaoping);	
		release_collect = (RelativeLayout) findViewById(R.id.release_job_shoucang);
		release_collect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// The icon and toast change before the request finishes, without waiting for
					// its result. Cancelling uses id_collect from the last message 2; saving uses
					// jobid from message 4.
					if(tag.equals("1")){
						tag ="2";
						lg_tv_release_job_shoucang.setBackgroundResource(R.drawable.jianzhi_collect);
						MycollectionCancel(id_collect);
						Toast.makeText(ReleaseJobContentActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
					
					}else if(tag.equals("2")){
						tag ="1";
						MycollectionData(jobid);
						lg_tv_release_job_shoucang.setBackgroundResource(R.drawable.jianzhi_collect1);
						Toast.makeText(ReleaseJobContentActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}
			}
		});


	}

	/**
	 * Fetches the job by the id from the intent, parses the response's "data" field into a
	 * RecentJob with fastjson and posts it as message 4.
	 */
	public void getDataFromSever() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					String detail = HttpClient.Get("https://www.jobhub.example/Api/User/Job/Job"+Constant.ACCESS_TOKEN, map,
							null);
					JSONObject json = new JSONObject(detail);
					String da = json.getString("data");
					RecentJob recentJob = JSON.parseObject(da,
							new TypeReference<RecentJob>() {
							});
					Message msg = new Message();
					msg.what = 4;
					msg.obj = recentJob;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "兼职详情数据获取错误：" + e);
					stopProgressDialog();
				}
			}
		}).start();
	}
	
	
	//收藏
		public void MycollectionData(final String jid) {

			// Sends the save request and ignores its response.
			new Thread() {
				@Override
				public void run() {
					try {
						Map<String, String> map = new HashMap<String, String>();
						map.put("jid", jid);
						HttpClient.sendPostRequest(Constant.USER_COLLECT_ADDCET+Constant.ACCESS_TOKEN, map, "utf-8");
						// Re-queries the saved state so a new message 2 delivers the record id
						// that a later cancel needs.
						getCollecttype(jid);
						
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("wlj", "获取json字符串错误：" + e);
					}
					
				}

			}.start();
			
		}
		//取消收藏
		public void MycollectionCancel(final String jid) {

			// Its argument is the saved-record id, not the job id.
			new Thread() {
				@Override
				public void run() {
					try {
						Map<String, String> map = new HashMap<String, String>();
						map.put("collect_id", jid);
						HttpClient.sendPostRequest("https://www.jobhub.example/Api/Bus/Collect/cancel"+Constant.ACCESS_TOKEN, map, "utf-8");
						
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("wlj", "获取json字符串错误：" + e);
					}
					
				}
				

			}.start();
			
		}

	/**
	 * Loads the full list of job types and posts it as message 5 so the handler can find this
	 * job's type name; failures are only logged.
	 */
	public void getJianzhitype() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String recentJobs = HttpClient.sendGetRequest(
							"https://www.jobhub.example/Api/Open/Index/jobType", null,
							null);
					JSONObject da = new JSONObject(recentJobs);
					String d = da.getString("data");
					List<JobType> emp = JSON.parseObject(d,
							new TypeReference<List<JobType>>() {
							});
					Message msg = new Message();
					msg.what = 5;
					msg.obj = emp;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "兼职类型获取错误：" + e);
				}
			}
		}).start();
	}
	/**
	 * Asks whether the given job is saved: a "success" message posts 2 with data.id, "error" posts
	 * 3, and any other message or a failure posts nothing, leaving the icon and tag as they were.
	 */
	public void getCollecttype(final String jid) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("jid", jid);

					String recentJobs = HttpClients.Get("https://www.jobhub.example/Api/User/Collect/ifcall" + Constant.ACCESS_TOKEN,
							map, null);

					JSONObject da = new JSONObject(recentJobs);

					String d = da.getString("message");

				if (d.equals("success")) {
						
						// This local id shadows the activity's id field; it is the saved-record
						// id.
						String id=da.getJSONObject("data").getString("id");
							
						Message msg = new Message();
						msg.obj = id;
						msg.what = 2;
						handler.sendMessage(msg);
				
					
						} 
				else if(d.equals("error")){
					
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					
				}

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "兼职类型获取错误：" + e);
				}
			}
		}).start();
	}
	
	
	//添加点击量
	public void addhits(final String jid) {
		// Fire-and-forget; the response is not read and failures are only logged.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> maps = new HashMap<>();
					maps.put("jid", jid);
					HttpClient.sendGetRequest_1(Constant.ADD_HITS, maps, null);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("wlj", "增加次数" + e);
				}
				
			}
		}).start();
	}


	/**
	 * Reports a view of the job at most once per job id while Constant.job_id keeps that id, since
	 * the list is static and shared across instances.
	 */
	@Override
	public void finish() {
		// job is still null when leaving before the details have loaded
		if (job != null) {
			Boolean mark = false;
			List<String> gs_list = Constant.job_id;
			// Linear scan for the id. Example: leaving job 7 twice adds 7 and reports a hit on the
			// first exit; the second exit finds 7 and skips both steps.
			for (int i = 0; i < gs_list.size(); i++) {
				if (job.getId().equals(gs_list.get(i))) {
					mark = true;
				}
			}
			if (!mark) {
				Constant.job_id.add(job.getId());
				addhits(job.getId());
			}
		}
		super.finish();
	}

}
