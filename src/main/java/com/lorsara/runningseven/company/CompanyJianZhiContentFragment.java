package com.lorsara.runningseven.company;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.JobType;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.companyactivity.CompanyHomepageActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.DateUtil;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.TimeParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows one part-time job posted by the company, loaded by the id from the launching Intent, and
 * lets the company mark it finished after confirming.
 */
public class CompanyJianZhiContentFragment extends Fragment {

	private TextView jobName, scanNum, auth, companyName, jobDate, jobTime,
			salaryPayment, salary, content, jobType, contactPerson,
			goodEva, district, text_jobhaoping_jz,
			company_text_lg_num;
	private ListView listview;
	private List<RecentJob> list;
	private String id;
	private static String phone;
	private static String type_id=null;

	private Button comre_btn_finish;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.company_releasejzjob_fragment,
				container, false);
		Bundle data = getArguments();
		
		
		text_jobhaoping_jz = (TextView) view
				.findViewById(R.id.text_jobhaoping_jz);
		if (data != null) {
			// Falls back to "100%" when the argument is absent.
			text_jobhaoping_jz.setText(data.getString("haoping_lv", "100%"));
		}

		jobName = (TextView) view.findViewById(R.id.text_jobname_jz);
		scanNum = (TextView) view.findViewById(R.id.text_scannum_jz);
		company_text_lg_num = (TextView) view.findViewById(R.id.company_text_lg_num);
		district = (TextView) view.findViewById(R.id.text_jobadress_jz);
		jobTime = (TextView) view.findViewById(R.id.text_jobtime_jz);
		jobType = (TextView) view.findViewById(R.id.text_jobtype_jz);
		companyName = (TextView) view.findViewById(R.id.text_companyname_jz);
		jobDate = (TextView) view.findViewById(R.id.text_jobdate_jz);
		salary = (TextView) view.findViewById(R.id.text_salary_jz);
		salaryPayment = (TextView) view.findViewById(R.id.text_salary_payment_jz);
		content = (TextView) view.findViewById(R.id.text_content_jz);
		auth = (TextView) view.findViewById(R.id.text_jobrenzheng_jz);
		comre_btn_finish = (Button) view
				.findViewById(R.id.comre_btn_finish);
		
		comre_btn_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("提示！");
				builder.setMessage("确定要完成兼职吗？");
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish_job();
					}
				});
				builder.setNegativeButton("取消",null);
				builder.show();
			}
		});
		getDataFromSever(); // 从网络加载数据
		ExitApplication.getInstance().addActivity(getActivity());
		return view;

	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The id comes from the host activity's Intent in onAttach, which runs before
		// onCreateView, so getDataFromSever sees it.
		id = activity.getIntent().getStringExtra("id");
	}

	/**
	 * Worker threads post results here as what codes: 4 job detail, 5 finished, 11 message counts,
	 * 20 job types. Bound to the creating thread's Looper, so views are updated there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg!=null){
				if (msg.what==4) {
					RecentJob job = (RecentJob) msg.obj;
					if(job!=null){ 
							// Start, end and add times arrive as seconds strings and are scaled to
							// milliseconds; a null or non-numeric value throws here on the UI
							// thread.
							String startTime=DateUtil.getDateToString(Long.parseLong(job.getPart_time_start())*1000);
					    	String endTime=DateUtil.getDateToString(Long.parseLong(job.getPart_time_end())*1000);
					    	jobName.setText(job.getTitle());
					    	scanNum.setText(job.getHits());
							district.setText(job.getAddress());
							// type_id must be set before loadhangye starts, because the what == 20
							// branch matches job types against it.
							type_id=job.getType();
							// State "1" shows the job as already completed, disabling the button
							// exactly as what == 5 does.
							if(job.getState().equals("1")){
								comre_btn_finish.setText("已完成");
								comre_btn_finish.setClickable(false);
								comre_btn_finish.setFocusable(false);
								comre_btn_finish.setEnabled(false);
							}
							loadhangye();
							long nowTime=System.currentTimeMillis();
							long time = nowTime - Long.parseLong(job.getAdd_time())*1000;
							// 86,400,000 ms is 24 hours; older posts are formatted by
							// TimeParseUtil instead of in hours.
							if(time>86400000){
								jobTime.setText(TimeParseUtil.timeparse(time));
							}else{
								// 360000*10 is 3,600,000 ms, one hour; integer division truncates,
								// so 7,500,000 ms shows "2小时前" and anything under an hour shows
								// "小于一小时".
								Long time1=time/(360000*10);
								if (time1<1) {
									jobTime.setText("小于一小时");
								}else{
									jobTime.setText(time1.toString()+"小时前");
								}
							}
							
							// A null is_auth leaves the label's layout text unchanged.
							if(job.getIs_auth()!=null){
								auth.setText(job.getIs_auth()
								.equals("1") ? "认证" : "未认证");
							}
							
							companyName.setText("发布机构："+
									(job.getBus_name()==null?"":job.getBus_name()));
							
							
							jobDate.setText("工作日期："+
									startTime+"至"+endTime);
							salary.setText("薪资水平："+job.getWages()+job.getUnit());
							
							salaryPayment.setText("薪资结算："+job.getClear_way());
							
							company_text_lg_num.setText("招聘人数："+job.getNum()+"人");
							
							content.setText(job.getContent());
							
							
							phone = job.getContact_tel();
					    }
			    }
				if (msg.what == 5) {
					comre_btn_finish.setText("已完成");
					comre_btn_finish.setClickable(false);
					comre_btn_finish.setEnabled(false);
					comre_btn_finish.setFocusable(false);
				}
				if (msg.what==20) {
					List<JobType> li = new ArrayList<JobType>();
					li = (List<JobType>) msg.obj;
					if (li.size() > 0) {
						for (int i = 0; i < li.size(); i++) {
							// A null type_id never matches, leaving jobType unchanged; if several
							// ids match, the last one wins.
							if(li.get(i).getId().equals(type_id)){
								jobType.setText(li.get(i).getOff_name());
							}
							
						}
					}		
				}
				if (msg.what == 11) {

					List<Map<String, Map<String, String>>> list_max = (List<Map<String, Map<String, String>>>) msg.obj;

					// The totals are reset and the aj_num id list emptied before summing, so each
					// what == 11 result replaces the previous counts rather than adding to them.
					CompanyHomepageActivity.main_message = 0;
					if(CompanyHomepageActivity.job_id_msg!=null&&CompanyHomepageActivity.job_id_msg.size()>0){
						CompanyHomepageActivity.job_id_msg.clear();
					}
					
					if (list_max != null && list_max.size() > 0) {

						for (int i = 0; i < list_max.size(); i++) {

							if (list_max.get(i) != null
									&& list_max.get(i).size() > 0) {
								
								Map<String, Map<String, String>> child = new HashMap<String, Map<String,String>>();
								child = list_max.get(i);
								// Only the first entry is read; init_message builds each child map
								// with exactly one key, "aj_num" or "com_num".
								Map.Entry mapentry = child.entrySet().iterator().next();
								String key_msg = mapentry.getKey().toString();
								if(key_msg.equals("aj_num")){
									Map<String,String> hash_ma1 = new HashMap<String, String>();
									hash_ma1 = (Map<String, String>) mapentry.getValue();
									 if(hash_ma1!=null&&hash_ma1.size()>0){
										 for(Map.Entry<String, String> msg_m : hash_ma1.entrySet()){
											 CompanyHomepageActivity.job_id_msg.add(msg_m.getKey());
											 // Each value must be a numeric string; for example
											 // {"12":"3","15":"2"} adds 5 to main_message.
											 CompanyHomepageActivity.main_message=CompanyHomepageActivity.main_message+Integer.valueOf(msg_m.getValue());
										 }
									 }
								}
								
								if(key_msg.equals("com_num")){
									Map<String,String> hash_ma1 = new HashMap<String, String>();
									hash_ma1 = (Map<String, String>) mapentry.getValue();
									 if(hash_ma1!=null&&hash_ma1.size()>0){
										 for(Map.Entry<String, String> msg_m : hash_ma1.entrySet()){
											 CompanyHomepageActivity.job_id_msg1.add(msg_m.getKey());
											 CompanyHomepageActivity.main_message=CompanyHomepageActivity.main_message+Integer.valueOf(msg_m.getValue());
										 }
									 }
								}

							}
						}
					
					}
					
				}
			}

		}
		
	};

	/*
	 * 从网络获取数据
	 */
	public void getDataFromSever() {
		// Network work runs off the main thread; on failure only a log is written and the fields
		// keep their layout text.
		new Thread(new Runnable() {
			Map<String, String> map = new HashMap<String, String>();

			@Override
			public void run() {
				try {

					map.put("id", id);
					
					String uri = "https://www.jobsite.example/Api/Open/Detail/job";
					String httpGet = HttpClient.sendGetRequest(uri, map, null);
					JSONObject json = new JSONObject(httpGet);
					String da = json.getString("data");
					Log.e("兼职详情", da);
					RecentJob recentJob = JSON.parseObject(da,
							new TypeReference<RecentJob>() {
							});
					Message msg = new Message();
					msg.what = 4;
					msg.obj = recentJob;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("错误", "兼职详情数据获取错误：" + e);
				}

			}
		}).start();
	}
	
	//完成兼职
	public void finish_job() {
		new Thread(new Runnable() {
			Map<String, String> map = new HashMap<String, String>();

			@Override
			public void run() {
				try {

					map.put("jid", id);
					String finish = HttpClient.Get(Constant.COM_FINSHI_JOB+Constant.ACCESS_TOKEN, map, null);
					// Only a "success" message disables the button; init_message still runs either
					// way to refresh the counts.
					if (new JSONObject(finish).getString("message").equals("success")) {
						handler.sendEmptyMessage(5);
					}
					init_message();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("错误", "兼职详情数据获取错误：" + e);
				}

			}
		}).start();
	}
	
	//加载兼职类型列表
	public void loadhangye() {
		new Thread() {
			@Override
			public void run() {

				try {
					String uri = "https://www.jobsite.example/Api/Open/Index/jobType";

					String httpGet = HttpClient.sendGetRequest(uri, null, null);

					JSONObject json = new JSONObject(httpGet);
					String da = json.getString("data");
					List<JobType> list = new ArrayList<JobType>();
					list = JSON.parseObject(da,
							new TypeReference<List<JobType>>() {
							});
					Message msg = new Message();
					msg.what = 20;
					msg.obj = list;
					handler.sendMessage(msg);

				} catch (Exception e) {

				}
			}

		}.start();
	}
	
	public void init_message() {
		new Thread() {

			@Override
			public void run() {
				
				try {
					
					
					String recentJobs = HttpClient.sendGetRequest_1(
							Constant.COMPANY_MESSAGE+Constant.ACCESS_TOKEN, null, null);
					JSONObject obj = new JSONObject(recentJobs);
					List<Map<String,Map<String,String>>> list_max = new ArrayList<Map<String,Map<String,String>>>();
					Map<String,String> maps_1 = new HashMap<String,String>();
					Map<String,String> maps_2 = new HashMap<String,String>();
					//aj列表值遍历
					if(!obj.getString("aj_num").equals("")){
						JSONObject aj_1 = new JSONObject(obj.getString("aj_num"));
						 Iterator<String> iterator_1 = aj_1.keys();  
				           while (iterator_1.hasNext()) {  
				               String key = iterator_1.next();  
				               String value = aj_1.getString(key);   
				               
				               maps_1.put(key, value);
				           }  
					}
					
					//com列表值遍历
					if(!obj.getString("com_num").equals("")){
						JSONObject aj_2 = new JSONObject(obj.getString("com_num"));
						Iterator<String> iterator_2 = aj_2.keys();  
				           while (iterator_2.hasNext()) {  
				               String key = iterator_2.next();  
				               String value = aj_2.getString(key);  
				               maps_2.put(key, value);		               
				           }  
					}
					
					Map<String, Map<String,String>> maps1 = new HashMap<String,Map<String,String>>();
					Map<String, Map<String,String>> maps2 = new HashMap<String,Map<String,String>>();
					maps2.put("com_num", maps_2);
					maps1.put("aj_num",maps_1);
					Log.e("拼出的数据", maps1.toString()+"\n"+maps2.toString());
					
					// Each list element holds a single key; the handler matches by key, not by
					// position.
					list_max.add(maps1);
					list_max.add(maps2);
					
					Message msg = new Message();
					msg.obj = list_max;
					msg.what = 11;
					handler.sendMessage(msg);					

				} catch (Exception e) {
					Log.e("报错", e.toString());
					e.printStackTrace();
				}

			}
		}.start();
	}
	




}
