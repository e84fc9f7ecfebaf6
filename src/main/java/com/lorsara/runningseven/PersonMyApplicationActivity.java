/*
 * Shows the signed-in user's job applications in two tabs: one for pending applications and one
 * for successful or finished ones. A background thread fetches the whole application list and
 * posts it to the handler. The handler splits it by state code into list1 (states 30 and 50) and
 * list4 (states 10 and 20), then binds one of them to the ListView. The radio buttons switch
 * between the two lists already split, and gs_mark and statesq record which tab is shown so that
 * item clicks, getView and the row buttons use the matching list. The row buttons revoke, confirm,
 * rate or call through further requests; confirming reloads and switches to the success tab, and
 * the back key refreshes the message counters before finishing.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.ApplyBean;
import com.lorsara.runningseven.companyactivity.ReleaseJobContentActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.HttpClients;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的申请
 */
@SuppressLint("HandlerLeak")
public class PersonMyApplicationActivity extends Activity implements OnClickListener {
	TextView headerText;
	ListView listview_myapplication;
	Button btn_header_right;
	HomepageListAdapter adapter; 
	/**
	 * Tapping either radio button rebinds the list from memory without a new request.
	 */
	RadioButton shenqingzhong,chenggong;   //第一个按钮申请中  第二个按钮是兼职的数据(成功)
	/**
	 * True while list1 (the success tab) is shown and false while list4 is shown; the item click
	 * handler uses it to pick which list the tapped position belongs to.
	 */
	private boolean gs_mark = true;
	/**
	 * list holds the last full list received by the handler, before it is split into list1 and
	 * list4.
	 */
	List<ApplyBean> list,list2,list3;
	 int id;
	/**
	 * list1 and list4 are cleared and refilled on every message 1 or 11, so the adapter bound to
	 * either one sees the new contents.
	 */
	ArrayList<ApplyBean> list1 = new ArrayList<ApplyBean>();  //存储成功状态
	ArrayList<ApplyBean> list4 = new ArrayList<ApplyBean>();  //存储申请中状态
	String uid;
	String name,busname,wages,content,rating,aj_id,rid,add_time;
	Button shibai;
	int flag=1,position=0;
	 /**
	  * The adapter reads this in getView and btClick to choose between the evaluate button (1) and
	  * the confirm button (2), so it must be set before setAdapter triggers getView.
	  */
	 int statesq=2;//1是成功--2是申请中
	private ImageButton btn_back;
	/**
	 * Written by each item click and passed to the detail screen, so it only holds the value of
	 * the last tap.
	 */
	private String haoping_lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//---注册未捕获异常捕获-------------------------
		CrashHandler crashHandler = CrashHandler.getInstance(); 
		crashHandler.init(getApplicationContext()); 
		//-------------------------------------------
		setContentView(R.layout.person_myapplication_activity);		
		Init();		
		// The first load sends message 11, so the screen opens on the pending tab.
		applyData1();
		//退出
		ExitApplication.getInstance().addActivity(this);
		
	}

	private void Init() {		
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("我的申请");
		shenqingzhong=(RadioButton) findViewById(R.id.shenqingzhong); 
		shenqingzhong.setOnClickListener(this);
		chenggong=(RadioButton) findViewById(R.id.chenggong);
		chenggong.setOnClickListener(this);
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		
		listview_myapplication = (ListView) findViewById(R.id.listview_myapplication);
		//点击查看兼职详情
		listview_myapplication.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ArrayList<ApplyBean> list_gs  = new ArrayList<ApplyBean>();
				// gs_mark selects the list the ListView is bound to, so arg2 indexes the same rows
				// the user sees.
				if(gs_mark){
					list_gs.addAll(list1);
				}
				if(!gs_mark){
					list_gs.addAll(list4);
				}
				String id =list_gs.get(arg2).getId();
				Intent intent = new Intent(PersonMyApplicationActivity.this,ReleaseJobContentActivity.class);
				intent.putExtra("id", id);
				// The four rating counts are parsed as floats; a null or non-numeric value makes
				// Float.parseFloat throw.
				if(list_gs.size()>0){
					intent.putExtra("hist",list_gs.get(arg2).getHits());
					String one =list_gs.get(arg2).getRat_noe();
					String two =list_gs.get(arg2).getRat_tow();
					String thre =list_gs.get(arg2).getRat_tree();
					String four =list_gs.get(arg2).getRat_four();
					float one_1 = Float.parseFloat(one);
					float two_1 = Float.parseFloat(two);
					float thre_1 = Float.parseFloat(thre);
					float four_1 = Float.parseFloat(four);
					
					// The sum is truncated to int before the check, so a total below 1 (for
					// example 0.5) counts as no ratings.
					int all = (int)((one_1)+(two_1)+(thre_1)+(four_1));					
					if(all>0){
						// The share of first-category ratings as a percentage, truncated: counts
						// 3, 1, 0, 1 give 3 / 5 * 100 = 60, so the text is "60%".
						int haoping = (int) ((one_1) / (one_1 + two_1 + thre_1 + four_1) * 100);
						haoping_lv = String.valueOf(haoping) + "%";
					}else{
						haoping_lv="尚未评价";
					}
					
					intent.putExtra("haoping_lv", haoping_lv);
				}else{
					// This branch reads from the full unsplit list, and it shows different text
					// when there are no ratings.
					intent.putExtra("hist", list.get(arg2).getHits());
					String one =list.get(arg2).getRat_noe();
					String two =list.get(arg2).getRat_tow();
					String thre =list.get(arg2).getRat_tree();
					String four =list.get(arg2).getRat_four();
					float one_1 = Float.parseFloat(one);
					float two_1 = Float.parseFloat(two);
					float thre_1 = Float.parseFloat(thre);
					float four_1 = Float.parseFloat(four);
					
					int all = (int)((one_1)+(two_1)+(thre_1)+(four_1));					
					if(all>0){
						int haoping = (int) ((one_1) / (one_1 + two_1 + thre_1 + four_1) * 100);
						haoping_lv = String.valueOf(haoping) + "%";
					}else{
						haoping_lv="没有记录";
					}

					intent.putExtra("haoping_lv", haoping_lv);
				}
				startActivity(intent);
			}
		});		
	}
	
	/**
	 * 加载申请数据并显示成功列表
	 */
	@SuppressLint("HandlerLeak")
	private void applyData(){
		new Thread(){
			public void run() {
				try {
					
					// Constant.ACCESS_TOKEN is appended straight onto the path, so it carries its
					// own query prefix.
					String application = HttpClient.sendGetRequest("https://www.jobs7.example/Api/User/Job/applyed"+Constant.ACCESS_TOKEN, null, null);					
					JSONObject m_jsonObject = new JSONObject(application);
					String da = m_jsonObject.getString("data");
					// Android's org.json getString returns the text "null" for a JSON null, which
					// is reported as message 2 (no applications).
					if(da.equals("null")){
						handler.sendEmptyMessage(2);
					}else{
						List<ApplyBean> list =JSON.parseObject(da, new TypeReference<List<ApplyBean>>() {});
						Log.e("拿到的申请数据",da);
						Message msg = new Message();
						msg.obj = list;
						msg.what = 1;
						handler.sendMessage(msg);
					}					
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("ApplyApi", "获取json字符串错误：" + e);
				}
			}
		}.start();
	}	
	/**
	 * 加载申请数据并显示申请中列表
	 */
	@SuppressLint("HandlerLeak")
	private void applyData1(){
		new Thread(){
			public void run() {
				try {
					
					String application = HttpClient.sendGetRequest("https://www.jobs7.example/Api/User/Job/applyed"+Constant.ACCESS_TOKEN, null, null);					
					JSONObject m_jsonObject = new JSONObject(application);
					String da = m_jsonObject.getString("data");
					if(da.equals("null")){
						handler.sendEmptyMessage(2);
					}else{
						List<ApplyBean> list =JSON.parseObject(da, new TypeReference<List<ApplyBean>>() {});
						Log.e("拿到的申请数据",da);
						Message msg = new Message();
						msg.obj = list;
						msg.what = 11;
						handler.sendMessage(msg);
					}					
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("ApplyApi", "获取json字符串错误：" + e);
				}
			}
		}.start();
	}	
	
	/**
	 * Created on the main thread while the activity is built, so handleMessage runs on the UI
	 * thread; the worker threads send their results here rather than touching views themselves.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Message 1: split the fetched list and show the success tab (statesq 1).
			if(msg.what==1){
				if(list1.size()>0){
					list1.clear();
				}
				if(list4.size()>0){
					list4.clear();
				}
				list = new ArrayList<ApplyBean>();
				list = (List<ApplyBean>)msg.obj;				
				for(int i=0;i<list.size();i++){
					// States other than 10, 20, 30 and 50 are kept in neither list, so they are
					// never shown.
					if(list.get(i).getState().toString().equals("30")||list.get(i).getState().toString().equals("50")){
						list1.add(list.get(i));
					}
					if(list.get(i).getState().toString().equals("10")||list.get(i).getState().toString().equals("20")){
						list4.add(list.get(i));
					}
				}				
				statesq=1;
				gs_mark = true;
				adapter = new HomepageListAdapter(list1);
				listview_myapplication.setAdapter(adapter);					
			}
			// Message 11: the same split as message 1, but the pending tab is shown (statesq 2).
			if(msg.what==11){
				if(list1.size()>0){
					list1.clear();
				}
				if(list4.size()>0){
					list4.clear();
				}
				list = new ArrayList<ApplyBean>();
				list = (List<ApplyBean>)msg.obj;				
				for(int i=0;i<list.size();i++){
					if(list.get(i).getState().toString().equals("30")||list.get(i).getState().toString().equals("50")){
						list1.add(list.get(i));
					}
					if(list.get(i).getState().toString().equals("10")||list.get(i).getState().toString().equals("20")){
						list4.add(list.get(i));
					}
				}				
				statesq=2;
				gs_mark = false;
				adapter = new HomepageListAdapter(list4);
				listview_myapplication.setAdapter(adapter);					
			}
			if(msg.what==2){
				Toast.makeText(PersonMyApplicationActivity.this, "你还没有申请", Toast.LENGTH_SHORT).show();
			}
			// Message 3 arrives after a confirm request returns: the success tab is checked and
			// the data is reloaded through applyData (message 1).
			if(msg.what==3){
				list1.clear();
				chenggong.setChecked(true);
				applyData();
			}
			// Message 30 is sent by initmessage2 once the counters are refreshed or the request
			// has failed.
			if(msg.what == 30){
				finish();
			}
			
		};
	};

	/**
	 * 申请列表适配器
	 */
	public class HomepageListAdapter extends BaseAdapter{
		/**
		 * Per-position flags, all false at first: isChecked is flipped when a delete is confirmed,
		 * isChecked3 when a call is confirmed, and isChecked2 is only filled here.
		 */
		public  Map<Integer,Boolean> isChecked;
		public  Map<Integer,Boolean> isChecked2;
		public  Map<Integer,Boolean> isChecked3;
		/**
		 * The holder of the row bound last; btClick compares clicked view ids against its views,
		 * and they share resource ids with every row.
		 */
		ViewHolder viewHolder = null;
	    List<ApplyBean> list ;
	    public HomepageListAdapter(List<ApplyBean> list) {
	    	this.list = list;
	    	init();
		}
	    private void init(){
	    	isChecked = new HashMap<Integer, Boolean>();
	        for(int i =0;i<list.size();i++){
	        	isChecked.put(i,false);
	        }
	        isChecked2=new HashMap<Integer,Boolean>();
	        for( int i=0;i<list.size();i++){
	           isChecked2.put(i, false);
	        }
	        isChecked3=new HashMap<Integer,Boolean>();
	        for(int i=0;i<list.size();i++){
	           isChecked3.put(i, false);
	        }
	    }
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled, so every view and listener below is set again for the new
			// position instead of being kept from the row's earlier use.
			final ApplyBean applyBean = list.get(position);			
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView  = LayoutInflater.from(PersonMyApplicationActivity.this).inflate(R.layout.person_myapplication_listitem,null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.lg_text_jobname);
				viewHolder.wage = (TextView) convertView.findViewById(R.id.text_wage);
				viewHolder.state = (TextView) convertView.findViewById(R.id.text_state);
				viewHolder.already = (TextView) convertView.findViewById(R.id.text_already);
				viewHolder.lg_evaluate_person = (RadioButton) convertView.findViewById(R.id.lg_evaluate_person);
				viewHolder.image_delete=(ImageView)  convertView.findViewById(R.id.image_delete);
				viewHolder.image_phone=(ImageView)  convertView.findViewById(R.id.image_phone);		
				viewHolder.company = (TextView)convertView.findViewById(R.id.text_company);
				viewHolder.date = (TextView) convertView.findViewById(R.id.text_date);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
		        // A new btClick is made for each bind so its position matches the row now shown.
		        viewHolder.image_delete.setOnClickListener(new btClick(position));
		        viewHolder.image_phone.setOnClickListener(new btClick(position));
			viewHolder.name.setText(list.get(position).getTitle());
			viewHolder.wage.setText(list.get(position).getWages());
			viewHolder.state.setText("状态：");
			if(list.get(position).getAdd_time()!=null){
				add_time=getStrTime(list.get(position).getAdd_time());
				viewHolder.date.setText(add_time);
			}
			String stateText;
			// State codes map to status text; codes 30 and 50 grey out and disable the delete
			// icon, and any code not listed shows the expired text.
			if(applyBean.getState().toString().equals("10")){
				stateText="等待企业录用";
				viewHolder.lg_evaluate_person.setVisibility(View.GONE);
			}else if(applyBean.getState().toString().equals("50")){
				viewHolder.lg_evaluate_person.setVisibility(View.VISIBLE);
				stateText="完成";
				viewHolder.image_delete.setImageResource(R.drawable.delete_gray);
				viewHolder.image_delete.setClickable(false);
				viewHolder.image_delete.setEnabled(false);
			}else if(applyBean.getState().toString().equals("30")){
				stateText="申请成功";
				viewHolder.lg_evaluate_person.setVisibility(View.GONE);
				viewHolder.image_delete.setImageResource(R.drawable.delete_gray);
				viewHolder.image_delete.setClickable(false);
				viewHolder.image_delete.setEnabled(false);
			}else if(applyBean.getState().toString().equals("20")){
				stateText="企业已录用请确认";
				viewHolder.lg_evaluate_person.setVisibility(View.VISIBLE);
			}else{
				viewHolder.lg_evaluate_person.setVisibility(View.GONE);
				stateText="已过期";
			}
			viewHolder.already.setText(stateText);
		    viewHolder.company.setText(applyBean.getContact_name());
			// On the success tab, a finished (50) application gets a "rate" button unless user_eva
			// is "1", in which case the button stays invisible but keeps its space.
			if(statesq==1) {
				if(list.get(position).getState().equals("50")){
					if(list.get(position).getUser_eva()!=null&&list.get(position).getUser_eva().equals("1")){
						viewHolder.lg_evaluate_person.setVisibility(View.INVISIBLE);
					}else{
						viewHolder.lg_evaluate_person.setText("我要评价");
						viewHolder.lg_evaluate_person.setOnClickListener(new btClick(position));
					}
				}
			}else if(statesq==2){
				if(list.get(position).getState().equals("20")){
					viewHolder.lg_evaluate_person.setText("确认");
					viewHolder.lg_evaluate_person.setOnClickListener(new btClick(position));
				}
			}		
			
			return convertView;
		}
		/**
		 * add_time is taken as whole seconds and scaled to milliseconds for Date, e.g. "86400"
		 * becomes 86400000 ms, then formatted with the year-month-day pattern.
		 */
		public String getStrTime(String cc_time) {  
		    String re_StrTime = null;  
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	    	long lcc_time=Long.valueOf(cc_time);
	    	re_StrTime = sdf.format(new Date(lcc_time*1000L));
	    	return re_StrTime;  
		  }
		
		/**
		 * Handles taps on one row's evaluate, delete and phone views, using the position captured
		 * when the row was bound.
		 */
		class btClick implements OnClickListener{
			String v_id ;
			private int position;
			public btClick(int p) {
				this.position = p;
			}
			
			@Override
			public void onClick(View v) {				
				// The switch handles only the evaluate button; the id checks after it then run for
				// every click, so delete and phone are handled there.
				int vid=v.getId();
				
				switch (vid) {
				case R.id.lg_evaluate_person:
					// On the success tab the button opens the evaluation screen for this
					// application; on the pending tab it confirms the job.
					if(statesq==1){
					Intent  intent = new Intent(PersonMyApplicationActivity.this, PersonEvaluateActivitynew.class);
					name = list.get(position).getContact_name();
					aj_id = list.get(position).getId();
					uid=list.get(position).getUid();
					intent.putExtra("aj_id", aj_id);
					intent.putExtra("uid", uid);
					intent.putExtra("name", name);
					startActivity(intent);
					}else if(statesq==2){
						String v_id =list.get(position).getApply_id();						
						// The toast is shown as soon as the request thread starts, before the
						// server has answered.
						MycollectionData(v_id);
						Toast.makeText(PersonMyApplicationActivity.this, "已确认这份兼职！", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
				
				v_id=list.get(position).getApply_id();			
				// Both branches show the same confirm dialog and differ only in the value they
				// store into isChecked.
				if(vid==viewHolder.image_delete.getId() ){

					if(!isChecked.get(position)){
					AlertDialog.Builder builder = new AlertDialog.Builder(PersonMyApplicationActivity.this );
					builder.setTitle("提示！" );
					builder.setMessage("确定要删除吗？");				
					builder.setPositiveButton( "确定" , new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							isChecked.put(position, true);
							// The row is removed locally first and personLogin then sends the
							// revoke request, so the server's reply does not affect the list.
							list.remove(position);
							adapter.notifyDataSetChanged();
							personLogin(v_id);
						}
					});
					builder.setNegativeButton( "取消" , null);
					builder.show();}
					else if(isChecked.get(position)){
						AlertDialog.Builder builder = new AlertDialog.Builder(PersonMyApplicationActivity.this );
						builder.setTitle("提示！" );
						builder.setMessage("确定要删除吗？");				
						builder.setPositiveButton( "确定" , new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								isChecked.put(position, false);
								list.remove(position);
								adapter.notifyDataSetChanged();
								personLogin(v_id);
							}
						});
						builder.setNegativeButton( "取消" , null);
						builder.show();}
					notifyDataSetChanged();
				}
				if(vid==viewHolder.image_phone.getId()){
					
					// Both branches show the same dialog; confirming places an ACTION_CALL intent
					// to the contact's number, which needs the CALL_PHONE permission.
					if (!isChecked3.get(position)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(PersonMyApplicationActivity.this );
						builder.setTitle("提示！" );
						builder.setMessage("确定要打电话吗？");
						builder.setPositiveButton( "确定" , new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								isChecked3.put(position, true);
								Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+(list.get(position).getContact_tel())));				
								startActivity(intent);
								} });
						builder.setNegativeButton( "取消" , null);
						builder.show();
					} else if(isChecked3.get(position)){
						AlertDialog.Builder builder = new AlertDialog.Builder(PersonMyApplicationActivity.this );
						builder.setTitle("提示！" );
						builder.setMessage("确定要打电话吗？");				
						builder.setPositiveButton( "确定" , new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								isChecked3.put(position, false);
								Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+(list.get(position).getContact_tel())));				
								startActivity(intent);
								}  });  
						builder.setNegativeButton( "取消" , null);
						builder.show();
					}		
					notifyDataSetChanged();
				}		
				
			}
		}
	  }
	/**
	 * Caches a row's child views in its tag so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView name;
		TextView wage;
		TextView state;
		TextView already;
		RadioButton lg_evaluate_person;
		ImageView image_delete;
		ImageView image_message;
		ImageView image_phone;
		TextView company;
		TextView date;
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Switching tabs rebinds a new adapter over the lists already split, so statesq must
		// change before setAdapter draws the rows.
		case R.id.shenqingzhong:			
			gs_mark = false;	
			statesq=2;
			adapter = new HomepageListAdapter(list4);
			listview_myapplication.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		case R.id.chenggong:
			statesq=1;
			gs_mark = true;
			adapter = new HomepageListAdapter(list1);
			listview_myapplication.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}	
	}
	//删除
	private void personLogin(final String id) {
		new Thread(){
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// ACCESS_TOKEN begins with "?access_token="; stripping that prefix leaves just the
				// token value for the parameter map.
				String token = Constant.ACCESS_TOKEN.replace("?access_token=", "");
				params.put("access_token", token);
				params.put("id",id);
				try {
					String data = HttpClient.sendGetRequest(
							"https://www.jobs7.example/Api/User/Job/revoke", params, null);
					// The response is only logged; the list has already been changed by the
					// caller.
					Log.e("data====>", data);				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	// 确认这份兼职
	public void MycollectionData(final String id) {
		new Thread() {
			public void run() {
				try {
					Map<String,String>map=new HashMap<String,String>();
					map.put("id", id);
					HttpClients.Get(
							"https://www.jobs7.example/Api/User/Job/confirm"+Constant.ACCESS_TOKEN,map, null);
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("ApplyApi", "获取json字符串错误：" + e);
				}
			}
		}.start();
	}
	
	/**
	 * Fetches the unread counts (aj_num, com_num, chat_num) into Constant's static fields, then
	 * sends message 30 on success or failure so the activity finishes either way.
	 */
	public void initmessage2() {

		new Thread() {
			public void run() {
				try {
				
					Map<String, String> map = new HashMap<String, String>();
					String data = HttpClient
							.sendGetRequest(Constant.USER_MESSAGE
									+ Constant.ACCESS_TOKEN, null, null);
					JSONObject da1 = new JSONObject(data);
					String aj_num = da1.getString("aj_num");
					String com_num = da1.getString("com_num");
					String chat_num = da1.getString("chat_num");
					// Integer.valueOf throws on text that is not an integer, which leads to the
					// catch block and still finishes the activity.
					Constant.aj_num = Integer.valueOf(aj_num);
					Constant.com_num = Integer.valueOf(com_num);
					Constant.chat_num = Integer.valueOf(chat_num);
					handler.sendEmptyMessage(30);
				} catch (Exception e) {
					Log.e("报错", e.toString());
					e.printStackTrace();
					handler.sendEmptyMessage(30);
				}
			}
		}.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(event.getRepeatCount()==0){
				initmessage2();
				return true;
			}
			
		}
		return true;
	}
}
