/*
 * Builds a month calendar of the user's part-time work from the arrangements held in
 * PersonMyViewFragment.job_arrange_list. onCreate first expands each arrangement into one
 * CalendarPer per day: gs_suanfa_click fills list_click with reminder texts, gs_suanfa fills the
 * static data_list with colour and month/day values, and remove_repete merges entries that share a
 * date. Only then are the views bound, the calendar opened at a fixed month, and the arrows wired
 * to step months. Tapping a day shows the merged reminders for that date, while personLogin
 * separately fetches arrangements on a background thread and hands them to the main-thread
 * handler.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.CalendarPer;
import com.lorsara.runningseven.bean.JobArrange;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.fragment.PersonMyViewFragment;
import com.lorsara.runningseven.util.DateUtil;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkCalendarActivity extends Activity {
	private TextView title;
	private CalendarView calendar;
	private ImageButton btn_back;//返回

	private Button calendarLeft;   //上一月按钮
	private Button calendarRight;//下一月按钮
	private TextView calendarCenter;//当前显示年月
	private TextView parttime_reminder1;//兼职提醒
	private TextView parttime_reminder2;//兼职提醒
	private SimpleDateFormat format;
	/**
	 * Static, so it is shared by every instance of this activity and survives between launches;
	 * onCreate clears it before refilling.
	 */
	public static List<CalendarPer> data_list = new ArrayList<CalendarPer>();
	/**
	 * One entry per working day, carrying the two reminder texts shown when that day is tapped.
	 */
	private List<CalendarPer> list_click = new ArrayList<CalendarPer>();
	/**
	 * Set only by the handler once the background request in personLogin succeeds.
	 */
	private List<JobArrange> job_arrange_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_calendar_activity);
		//	        通过此app的全局异常捕获类去解决app抛出异常，程序闪退问题
		CrashHandler crashHandler = CrashHandler.getInstance();
		//	        //注册crashHandler
		crashHandler.init(getApplicationContext());
		// Without this clear, reopening the screen would append a second copy of every day to the
		// static list.
		if(data_list !=null&&data_list.size()>0){
			data_list.clear();
		}
		if(list_click !=null&&list_click.size()>0){
			list_click.clear();		
		}
		// Both lists must be built and deduplicated here, before the click listener below starts
		// reading list_click.
		gs_suanfa_click();
		gs_suanfa();
		list_click=remove_repete(list_click);
		Log.e("去重前list的长度", data_list.size()+"");
		data_list=remove_repete(data_list);
		Log.e("去重后list的长度", data_list.size()+"");
		title = (TextView) findViewById(R.id.title);
		title.setText("工作日历");
		format = new SimpleDateFormat("yyyy-MM-dd"); 
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setSelectMore(false); //单选
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		calendarLeft = (Button) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (Button) findViewById(R.id.calendarRight);

		parttime_reminder1=(TextView)findViewById(R.id.txt_con_1);
		parttime_reminder2=(TextView)findViewById(R.id.txt_con_2);
		parttime_reminder2.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		try {
			// The calendar always opens on January 2015; a parse failure is only logged and leaves
			// the view on its own default.
			Date date = format.parse("2015-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e3) {
			e3.printStackTrace();
		}
		// getYearAndmonth returns "year-month", so ya[0] is the year and ya[1] the month, shown as
		// year年month月.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");

		calendarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickRightMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});

		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				if (calendar.isSelectMore()) {
					Toast.makeText(
							getApplicationContext(),
							format.format(selectedStartDate) + "到"
									+ format.format(selectedEndDate),
									Toast.LENGTH_SHORT).show();
				} 
				// mark_gs_rili stays true until a date matches, so non-matching entries reset the
				// texts to the placeholder only before the first match; a later mismatch cannot
				// overwrite a matched reminder. An empty list leaves the texts unchanged.
				if(list_click!=null){
					boolean mark_gs_rili=true;
					Log.e("gs_list", list_click.size()+"");
					for (int i=0;i<list_click.size();i++){
					// The tapped day is formatted as yyyy-MM-dd and compared with each entry's
					// time_1 string.
					if(format.format(downDate).equals(list_click.get(i).getTime_1())){
						mark_gs_rili=false;
						parttime_reminder1.setText(list_click.get(i).getReminder1());
						parttime_reminder2.setText(list_click.get(i).getReminder2());
					}else{
						if(mark_gs_rili){
							parttime_reminder1.setText("兼职提醒");
							parttime_reminder2.setText("兼职提醒");
							}
					}
				} 
				}
			}
		});
		
		personLogin();
		//获得工作安排

		ExitApplication.getInstance().addActivity(this);
	}
	private void personLogin(){
		new Thread(){
			@Override
			public void run() {
				try{	   			    
					// The access token is appended directly to the request path; no query
					// separator is added here.
					String result="https://www.jobcalendar.example/Api/User/Worktime"+ Constant.ACCESS_TOKEN;
					String result_post = HttpClient.sendGetRequest(result, null,null);				
                    JSONObject param = new JSONObject(result_post);
                    String da=param.getString("data");
                    // The server reply's "data" field is parsed by fastjson into the arrangement
                    // list; any network or parse exception is only printed and no message is sent.
                    List<JobArrange> list=JSON.parseObject(da,new TypeReference
                            <List<JobArrange>>(){});
                    Message msg=new Message();
                    msg.what=1;
                    msg.obj=list;
                    handler.sendMessage(msg);
					}catch(Exception e){
						e.printStackTrace();
					}

			};
		}.start();			
	}	
	/**
	 * 根据从服务器取回的数据解析出兼职详情对象
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled; other codes are ignored. The handler is created with the
			// activity, so this runs on the UI thread.
			switch (msg.what) {
			case 1:
				job_arrange_list=(List<JobArrange>)msg.obj;				
				break;
				default :
				
			}
		}
	};
	/**
	 * 根据取得兼职安排显示兼职
	 * @return
	 */
	private boolean gs_suanfa() {
		JSONObject content=new JSONObject();
		if(PersonMyViewFragment.job_arrange_list==null||PersonMyViewFragment.job_arrange_list.size()==0){
		}else{
			for(int j=0;j<PersonMyViewFragment.job_arrange_list.size();j++){
				long end_timestamp = 0;
				try {
					content=new JSONObject(PersonMyViewFragment.job_arrange_list.get(j).getContent());
					// Both times are in seconds. The long division runs first, so the remainder is
					// dropped before 0.5 is added: start 0, end 129600 (1.5 days) gives
					// 129600000/86400000 = 1, plus 0.5 is 1.5, cast to 1, and the loop makes days
					// 0 and 1.
					long cysj = (long)((Long.parseLong(content.getString("end_time"))*1000-Long.parseLong(content.getString("start_time"))*1000)/86400000L+0.5);
					for (int i = 0; i <= cysj; i++) {
						try {
							// Steps one day (86400 s) from the start; if parsing fails here the
							// previous value is reused, which is 0 on the first pass.
							end_timestamp =Long.parseLong(content.getString("start_time"))+86400*i;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						CalendarPer ca=new CalendarPer();
						// Equals j % 4 for non-negative j, so arrangements cycle through colours
						// 0–3: j = 5 gives 1.
						int color=(j+4)%4;
						ca.setColor(color+"");
						Date dat = new Date(end_timestamp*1000);
						SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
						String data_1 = sf.format(dat);         //兼职日期 在哪一天
						Log.e("~~~~~~~~~~~~~", data_1);
						ca.setTime_1(data_1);
						// Cuts month and day out of e.g. "2015年03月07日": month "03" and day "07"
						// become "3" and "7" after the leading zeros are stripped.
						int nian=data_1.indexOf("年");
						int yue=data_1.indexOf("月");
						int ri=data_1.indexOf("日");
						String month1=data_1.substring(nian+1, yue);
						String day=data_1.substring(yue+1, ri);
						month1=month1.replaceAll("^(0+)","");
						day=day.replaceAll("^(0+)", "");
						int month_1=Integer.valueOf(month1);
						int day_1=Integer.valueOf(day);
						ca.setDay_1(day_1);
						ca.setMonth_1(month_1);
						data_list.add(ca);
					}
				}catch(Exception e){
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * 根据取得兼职安排去计算兼职提醒
	 * @return
	 */
	private boolean gs_suanfa_click() {
		if(PersonMyViewFragment.job_arrange_list==null||PersonMyViewFragment.job_arrange_list.size()==0){
		}else{
			for(int j=0;j<PersonMyViewFragment.job_arrange_list.size();j++){
				JSONObject content=new JSONObject();
				try {
					content=new JSONObject(PersonMyViewFragment.job_arrange_list.get(j).getContent());
					String start_time=DateUtil.getDateToString(Long.parseLong(content.getString("start_time"))*1000);
					String end_time=DateUtil.getDateToString(Long.parseLong(content.getString("end_time"))*1000);
					long betweenDays=(long)((Long.parseLong(content.getString("end_time"))*1000-Long.parseLong(content.getString("start_time"))*1000)/86400000L+0.5);
					Log.e("GSGSGSGS", start_time+"----结束时间"+end_time);
					Log.e("两个时间相距了多少天", betweenDays+"");
					// The loop runs betweenDays + 1 times, covering both the start and the end
					// day.
					for(int i=0;i<=betweenDays;i++){
						try {
							String start_time2 = null;		
							start_time2=DateUtil.getDateToString(Long.parseLong(content.getString("start_time"))*1000+86400000L*i);
							// The last day uses end_time itself rather than start plus whole days,
							// so a partial final day still maps to its real date.
							if((i==betweenDays)){
								start_time2=DateUtil.getDateToString(Long.parseLong(content.getString("end_time"))*1000);
							}

							CalendarPer ca=new CalendarPer();
							// Here the colour is the day's index within the arrangement, not the
							// arrangement's index as in gs_suanfa.
							ca.setColor(i+"");
							ca.setTime_1(start_time2);
							ca.setReminder1("兼职名称："+PersonMyViewFragment.job_arrange_list.get(j).getTitle()+"---兼职地址："+PersonMyViewFragment.job_arrange_list.get(j).getAddress());
							content=new JSONObject(PersonMyViewFragment.job_arrange_list.get(j).getContent());
							long jzkssj = Long.parseLong(content.getString("start_time"));
							Date dat = new Date(jzkssj*1000);
							SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
							String data_1 = sf.format(dat);       
							
							long jzjzsj = Long.parseLong(content.getString("end_time"));
							Date dat2 = new Date(jzjzsj*1000);
							SimpleDateFormat sf2 = new SimpleDateFormat("yyyy年MM月dd日");
							String data_2 = sf2.format(dat2);  
							
							// Second reminder: the arrangement's chat_content plus its start and
							// end dates, each formatted as yyyy年MM月dd日 from the epoch seconds.
							ca.setReminder2("工作安排："+content.getString("chat_content")+"\n工作开始日期："+data_1+"\n工作截止日期："+data_2);
							list_click.add(ca);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Merges entries that share time_1 in place and returns the same list. For each i, j walks
	 * down from the end, so removing index j never shifts an index still to be visited. On a
	 * match, i keeps its position, gains j's reminders on new lines, takes j's colour, and j is
	 * removed. Two arrangements on one day therefore collapse into one entry listing both.
	 */
	private  List<CalendarPer> remove_repete(List<CalendarPer>list_click){
		for (int i = 0; i < list_click.size() - 1; i++) 
		{  
			//从最后一个元素开始进行对比  j > i 原因 如果到j <= i 第一个元素 则不用发比较了...  
			for (int j = list_click.size() - 1; j > i; j--)   
			{ 
				//当获取的元素和集合中某一个元素相同时 则remove掉...  
				if (list_click.get(j).getTime_1().equals(list_click.get(i).getTime_1()))
				{
					list_click.get(i).setReminder1(list_click.get(i).getReminder1()+"\n"+list_click.get(j).getReminder1());
					list_click.get(i).setReminder2(list_click.get(i).getReminder2()+"\n"+list_click.get(j).getReminder2());
					list_click.get(i).setColor(list_click.get(j).getColor());
					list_click.remove(j);
				}
			}
		}
		return list_click;
	}
}
