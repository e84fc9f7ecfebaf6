/*
 * Builds a work-arrangement form for a company user and posts it to a server. Staff are copied
 * from the resumes already checked in CompanyStaffContentActivity.list and shown in a horizontal
 * list, and a background thread downloads their photos. Two-pane pickers set a date range, stored
 * as epoch-second strings, and a daily time range, stored in static strings. Both ranges travel to
 * and from the staff-selection screen as intent extras, and returning with tag "2" restores them
 * in onResume. Background threads report back through the handler with message codes 2 (photos
 * ready), 3 (posted) and 4 (server refused).
 */
package com.lorsara.runningseven.companyactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorsara.runningseven.DoubleDatePickerDialog;
import com.lorsara.runningseven.DoubleTimePickerDialog;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.Resume;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.fragment.CompanyMessageFragmentOne;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.HorizontalListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 岗位安排
 * 
 */
@SuppressLint("HandlerLeak")
public class CompanyWorkActivity extends Activity implements OnClickListener {

	private ImageButton btn_back;    //返回按钮
	/**
	 * Set to 2 for the start field or 3 for the end field by BtnOnClickListener; the TIME_DIALOG
	 * listener reads it to decide which end of the range to update.
	 */
	private int mark;   //用于标识点击的是开始还是结束时间
	Button btn_header_right,   //左右按钮
			lg_work_btn;   //兼职时一定按钮
	TextView headerText,  //首部名字
			Work_start_timea,   //默认开始时间
			lg_Work_start_timea,  //开始时间0 0
			lg_Work_end_timea, //截至时间
			Work_end_timea, //截至时间
			Work_content;//内容输入框
	/**
	 * Overwritten by MsgListAdapter.getView with the name of whichever row was bound most
	 * recently.
	 */
	String Work_tv_namea;

	ImageView Work_imge,     //选择人头标识
			Work_imge_t;//添加人员标识
	/**
	 * Holds the tapped row index, because the delete dialog's callback runs later than the click
	 * that chose the row.
	 */
	int position ;//用于记录某条数据
	HorizontalListView work_listview;
	/**
	 * A "yyyy-MM-dd 23:59:59" string built by the date picker or by the publish fallback; it is
	 * static, so its value outlives this activity instance.
	 */
	static private String timeend; //截至日期
	MsgListAdapter adapter;
	/**
	 * Only the checked resumes from the staff screen. The adapter, the photo thread and the upload
	 * thread all use this same list object.
	 */
	List<Resume> list;   //数据的集合

	/**
	 * The counterpart of timeend, always ending in " 00:00:00".
	 */
	static private String timestart;// 开始日期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_worktwo_activity);
		lg_jianzhi_rel_shijian_date = (LinearLayout) findViewById(R.id.lg_jianzhi_rel_shijian_date);  //日期
		lg_jianzhi_rel_shijian_time = (LinearLayout) findViewById(R.id.lg_jianzhi_rel_shijian_time);  //时间
		lg_Work_start_timea = (TextView) findViewById(R.id.lg_Work_start_timea);
		lg_Work_end_timea = (TextView) findViewById(R.id.lg_Work_end_timea);
		Work_start_timea = (TextView) findViewById(R.id.Work_start_timea);
		Work_end_timea = (TextView) findViewById(R.id.Work_end_timea);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();   
			}
		});

		// 获取当前的时间
		Calendar c = Calendar.getInstance();
		// Seeds the picker start and end values from the current time; Calendar months are
		// 0-based, and the pickers take them that way.
		gs_month = c.get(Calendar.MONTH);
		gs_day = c.get(Calendar.DAY_OF_MONTH);
		gs_month_1 = c.get(Calendar.MONTH);
		gs_day_1 = c.get(Calendar.DAY_OF_MONTH);

		gs_hour = c.get(Calendar.HOUR_OF_DAY);
		gs_minute = c.get(Calendar.MINUTE);
		gs_hour_1 = c.get(Calendar.HOUR_OF_DAY);
		gs_minute_1 = c.get(Calendar.MINUTE);

		int month1 = c.get(Calendar.MONTH) + 1;
		// Shown months are 1-based, so month index 2 is written as 3月. The day and hour are not
		// zero-padded.
		lg_data_1 = c.get(Calendar.YEAR) + "年" + month1 + "月"
				+ c.get(Calendar.DATE) + "日" + c.get(Calendar.HOUR_OF_DAY) + "时";
		month = c.get(Calendar.MONTH);// 获取当前月份
		day = c.get(Calendar.DAY_OF_MONTH);// 获取一个月中的某一天
		year = c.get(Calendar.YEAR);// 获取年份
		// getTime turns the text into an epoch-second string for the current hour. Copying it to
		// lg_data_2 makes both ends of the range start out equal.
		lg_data_1 = getTime(lg_data_1);
		lg_data_2 = lg_data_1;
		// Display text in the "year-month-day" order, with no zero padding.
		data = c.get(Calendar.YEAR) + "-" + month1 + "-" + c.get(Calendar.DATE);
		 
		data1 = c.get(Calendar.YEAR) + "-" + month1 + "-" + c.get(Calendar.DATE);

		Work_start_timea.setText(data);
		Work_end_timea.setText(data1);
		// lg_timestart and lg_timeend are static, so these views show "08:30"/"18:30" or whatever
		// an earlier instance left behind.
		lg_Work_start_timea.setText(lg_timestart);
		lg_Work_end_timea.setText(lg_timeend);

		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("工作安排");
		work_listview = (HorizontalListView) findViewById(R.id.work_listview);

		work_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Saved here for the positive-button callback below.
				position = arg2 ;
				//删除人员确认对话框
		    	new AlertDialog.Builder(CompanyWorkActivity.this)
		    	.setTitle("提示")
		    	.setMessage("是否删除！")
		    	.setIcon(R.drawable.alertdialog_left_selector)
		    	.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog,int whichButton){
		    		// The adapter holds this same list object, so removing the item and notifying
		    		// is enough to refresh the view. When the last person goes, the whole list
		    		// view is hidden instead.
		    		if (list != null) {  
						list.remove(position);
						if (list.size() > 0) {
							adapter.notifyDataSetChanged();
						} else {
							work_listview.setVisibility(View.INVISIBLE);
						}
					}
		    		// Sets RESULT_OK for whichever activity started this one, whenever a deletion
		    		// is confirmed.
		    		setResult(RESULT_OK);  
		    	}}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog,int whichButton){
		    		}}).show();//显示提示框
			}
		});
		
		
		
		
		
		
		
		// Blanks the shared header's right button on this screen.
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");  //右按钮
		Work_content_et = (EditText) findViewById(R.id.Work_content_et);

		// 兼职日期选择
		lg_jianzhi_rel_shijian_date.setOnClickListener(new OnClickListener() {
			// 获取当前的时间
			Calendar c = Calendar.getInstance();

			@Override
			public void onClick(View arg0) {
				// Opens the start picker at gs_month/gs_day and the end picker at
				// gs_month_1/gs_day_1, both in the current year.
				new DoubleDatePickerDialog(CompanyWorkActivity.this, 0,
						new DoubleDatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker startDatePicker,
									int startYear, int startMonthOfYear,
									int startDayOfMonth,
									DatePicker endDatePicker, int endYear,
									int endMonthOfYear, int endDayOfMonth) {
								String.format("开始时间：%d-%d-%d\n"
										+ "结束时间：%d-%d-%d\n", startYear,
										startMonthOfYear + 1, startDayOfMonth,
										endYear, endMonthOfYear + 1,
										endDayOfMonth);

								// The picker months are 0-based. The +1 values are used for
								// display and for the strings, while the gs_ fields keep the
								// 0-based values so the picker reopens on the same dates.
								int startMonth = startMonthOfYear + 1;
								int endMonth = endMonthOfYear + 1;
								gs_month_1 = endMonthOfYear;
								gs_month = startMonthOfYear;
								gs_day = startDayOfMonth;
								gs_day_1 = endDayOfMonth;

								Work_start_timea.setText(startYear + "-"
										+ startMonth + "-" + startDayOfMonth);
								Work_end_timea.setText(endYear + "-"
										+ endMonth + "-" + endDayOfMonth);

								// The four branches zero-pad only the month; the day is not
								// padded. For example, month index 2 and day 5 produce "-03-5
								// 00:00:00" for the start.
								if (startMonth < 10 && endMonth < 10) {
									timestart = startYear + "-0" + startMonth
											+ "-" + startDayOfMonth + " "
											+ "00:00:00";
									timeend = endYear + "-0" + endMonth + "-"
											+ endDayOfMonth + " " + "23:59:59";
								} else if (startMonth < 10 && endMonth >= 10) {
									timestart = startYear + "-0" + startMonth
											+ "-" + startDayOfMonth + " "
											+ "00:00:00";
									timeend = endYear + "-" + endMonth + "-"
											+ endDayOfMonth + " " + "23:59:59";

								} else if (startMonth >= 10 && endMonth < 10) {
									timestart = startYear + "-" + startMonth
											+ "-" + startDayOfMonth + " "
											+ "00:00:00";
									timeend = endYear + "-0" + endMonth + "-"
											+ endDayOfMonth + " " + "23:59:59";

								} else {
									timestart = startYear + "-" + startMonth
											+ "-" + startDayOfMonth + " "
											+ "00:00:00";
									timeend = endYear + "-" + endMonth + "-"
											+ endDayOfMonth + " " + "23:59:59";
								}

								// The strings are parsed in the default time zone. Dropping the
								// last three digits of the millisecond value gives whole seconds,
								// because the parsed times carry no milliseconds.
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date date;
								Date date1;
								try {
									// Both strings were just assigned above, so this test passes
									// here.
									if (timestart != null && timeend != null) {
										date = format.parse(timestart);
										date1 = format.parse(timeend);

										lg_data_1 = String
												.valueOf(date.getTime());
										lg_data_2 = String.valueOf(date1
												.getTime());
										lg_data_1 = lg_data_1.substring(0,
												lg_data_1.length() - 3);
										lg_data_2 = lg_data_2.substring(0,
												lg_data_2.length() - 3);
									}
								} catch (ParseException e) {

									// If parsing fails, lg_data_1 and lg_data_2 keep their earlier
									// values, even though the views already show the new dates.
									e.printStackTrace();
								}
							}
						}, c.get(Calendar.YEAR), gs_month, gs_day,
						c.get(Calendar.YEAR), gs_month_1, gs_day_1, false)
						.show();

			}
		});

		// 兼职时间选择
		lg_jianzhi_rel_shijian_time.setOnClickListener(new OnClickListener() {
			// 获取当前的时间
			Calendar c = Calendar.getInstance();

			@Override
			public void onClick(View arg0) {

				new DoubleTimePickerDialog(CompanyWorkActivity.this, 0,
						new DoubleTimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker startTimePicker,
									int startHour, int startMinute,
									TimePicker endTimePicker, int endHour,
									int endMinute) {
								// The picks are kept so the dialog reopens on them next time.
								gs_hour = startHour;
								gs_minute = startMinute;
								gs_hour_1 = endHour;
								gs_minute_1 = endMinute;
								String.format("开始时间：%d:%d" + "结束时间：%d:%d",
										startHour, startMinute, endHour,
										endMinute);

								int startMin = startMinute;
								int endMin = endMinute;
								// The displayed minutes are not padded, so 8 and 5 show as "8:5".
								lg_Work_start_timea.setText(startHour + ":"
										+ startMin);
								lg_Work_end_timea.setText(endHour + ":"
										+ endMin);
								// The stored strings zero-pad the minute but not the hour, and end
								// with a space. For example, 8 and 5 become "8:05 ", which is the
								// form sent as job_start or job_end.
								if (startMin < 10 && endMin < 10) {
									lg_timestart = startHour + ":0"
											+ startMin + " ";
									lg_timeend = endHour + ":0" + endMin + " ";
								} else if (startMin < 10 && endMin >= 10) {
									lg_timestart = startHour + ":0"
											+ startMin + " ";
									lg_timeend = endHour + ":" + endMin + " ";

								} else if (startMin >= 10 && endMin < 10) {
									lg_timestart = startHour + ":" + startMin
											+ " ";
									lg_timeend = endHour + ":0" + endMin + " ";

								} else {
									lg_timestart = startHour + ":" + startMin
											+ " ";
									lg_timeend = endHour + ":" + endMin + " ";
								}
							}
						}, gs_hour, gs_minute, gs_hour_1, gs_minute_1, true)
						.show();
			}
		});
		lg_work_btn = (Button) findViewById(R.id.lg_work_btn);
		Work_imge = (ImageView) findViewById(R.id.Work_imgea);
		Work_imge_t = (ImageView) findViewById(R.id.Work_imge_t);
		// The activity itself handles clicks on the add-staff image and the publish button; see
		// onClick.
		Work_imge_t.setOnClickListener(this);
		lg_work_btn.setOnClickListener(this);

		// A new list is built, so unchecking people on the staff screen later does not change this
		// one. Photo downloads start only when the source list exists.
		list = new ArrayList<Resume>();
		if (CompanyStaffContentActivity.list != null) {
			for (int i = 0; i < CompanyStaffContentActivity.list.size(); i++) {
				if (CompanyStaffContentActivity.list.get(i).isCheked()) {
					list.add(CompanyStaffContentActivity.list.get(i));
				}
			}
			viewImage(list);
		}

		if (list != null) {
			Work_content_et.setFocusable(true);
			// At first the adapter receives bits while it may still be empty. Photos appear once
			// the handler builds a new adapter for message 2.
			adapter = new MsgListAdapter(CompanyWorkActivity.this, list, bits);
			work_listview.setAdapter(adapter);
		}

		else {
			Work_content_et.setFocusable(false);
			Toast.makeText(CompanyWorkActivity.this, "请先添加人员！",
					Toast.LENGTH_SHORT).show();
		}
		String tag = getIntent().getStringExtra("tag");
		// Tag "1" empties the list, and notifying the shared adapter clears the view.
		if (tag != null && tag.equals("1")) {
			list.removeAll(list);
			adapter.notifyDataSetChanged();
		}

		// Registers this activity with the ExitApplication instance.
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		Intent intentb = getIntent();
		String tag = intentb.getStringExtra("tag");
		// Tag "2" carries back the values this screen sent to the staff screen in onClick, under
		// the same extra keys.
		if (tag != null && tag.equals("2")) {
			String contenta = intentb.getStringExtra("contenta");
			id = intentb.getStringExtra("job_id");
			// If the extra is absent, these statics become null, and the publish check then
			// refuses to post.
			lg_timestart = intentb.getStringExtra("lg_timestart");
			lg_timeend = intentb.getStringExtra("lg_timeend");
			lg_Work_start_timea.setText(lg_timestart);
			lg_Work_end_timea.setText(lg_timeend);
			// The date extras only replace the current values when they are present.
			if (intentb.getStringExtra("lg_data_1") != null) {
				lg_data_1 = intentb.getStringExtra("lg_data_1");
			}
			if (intentb.getStringExtra("lg_data_2") != null) {
				lg_data_2 = intentb.getStringExtra("lg_data_2");
			}
			if (contenta != null) {
				Work_content_et.setText(contenta);
			}
			if (lg_data_1 != null) {
				// getStrTime expects epoch seconds, which is the form lg_data_1 and lg_data_2
				// always hold.
				Work_start_timea.setText(getStrTime(lg_data_1));
			}
			if (lg_data_2 != null) {
				Work_end_timea.setText(getStrTime(lg_data_2));
			}
		}

	}

	/**
	 * 对话框创建的回调函数
	 * 
	 * @param id
	 *            对话框ID
	 * @return Dialog 返回创建好的Dialog对象
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by showDialog; the Activity creates each id's dialog once and reuses it
		// afterwards.
		Dialog dialog = null;
		Calendar calendar = Calendar.getInstance();// 以当前时间作为 DateTimePicker控件的初始化时间

		switch (id) {
		case DATE_DIALOG:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year,
						int month, int dayOfMonth) {
					// data keeps the year for parsing, while data1 ("M月d日") is only for display.
					data = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
					data1 = (month + 1) + "月" + dayOfMonth + "日";
					// Choosing a date chains straight into the hour picker, which finishes the
					// selection.
					showDialog(TIME_DIALOG);// 显示TimePickerDialog
				}
			};
			dialog = new DatePickerDialog(CompanyWorkActivity.this,
					dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG:
			TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timerPicker, int hourOfDay,
						int minute) {
					// Only the hour is kept; the chosen minute is dropped. The combined
					// "yyyy年M月d日H时" text is turned into epoch seconds by getTime.
					time = hourOfDay + "时";
					String times = data + time;
					// When mark is neither 2 nor 3, nothing is updated.
					if (mark == 2) {
						Work_start_timea.setText(data1 + time);
						String data = getTime(times);
						lg_data_1 = data;
					} else if (mark == 3) {
						Work_end_timea.setText(data1 + time);
						String data = getTime(times);
						lg_data_2 = data;
					}
				}
			};
			dialog = new TimePickerDialog(CompanyWorkActivity.this,
					timeListener, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), false);
			break;
		}

		return dialog;
	}

	/**
	 * Formats a numeric epoch-second string as "yyyy-MM-dd" in the default time zone. A
	 * non-numeric input makes Long.valueOf throw NumberFormatException.
	 */
	public static String getStrTime(String cc_time) {
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// 例如：cc_time=1291778220
		long lcc_time = Long.valueOf(cc_time);
		// Multiplies by 1000 because Date takes milliseconds.
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));

		return re_StrTime;
	}

	/**
	 * Parses "yyyy年MM月dd日HH时" text and returns the epoch time as a string of whole seconds. It
	 * returns null when parsing fails.
	 */
	public static String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			String str = String.valueOf(l);
			// For 13-digit millisecond values, the first ten digits are the seconds, so this
			// matches dropping the last three digits.
			re_time = str.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	/**
	 * Photos in the same order as list, so position i in the adapter pairs with bits.get(i).
	 */
	private List<Bitmap> bits = new ArrayList<Bitmap>();

	/**
	 * A single worker thread downloads each person's photo in turn. Any non-200 response,
	 * undecodable stream or IOException adds the default drawable instead, which keeps indexes
	 * aligned. When bits reaches the list size, message 2 is sent to the handler.
	 */
	public void viewImage(final List<Resume> list) {
		if (list != null) {
			final int count = list.size();
			if (list.size() > 0) {
				String path = "http://www.staffapp.example/" + list.get(0).getPhoto();
				if (TextUtils.isEmpty(path)) {
					Toast.makeText(CompanyWorkActivity.this, " 路径不为空",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread() {
						@Override
						public void run() {
							// Reads the list object passed in, which is the activity's list at
							// call time.
							List<Resume> lists = list;
							for (int i = 0; i < lists.size(); i++) {
								String path = "http://www.staffapp.example/"
										+ lists.get(i).getPhoto();
								URL url;
								try {
									url = new URL(path);

									HttpURLConnection connection = (HttpURLConnection) url
											.openConnection();
									connection.setRequestMethod("GET");
									// Only the connect phase is limited to 5 seconds; reads have
									// no timeout set here.
									connection.setConnectTimeout(5000); // 设置请求超时为5秒
									if (connection.getResponseCode() == 200) {
										InputStream is = connection
												.getInputStream();
										Options options = new Options();
										// RGB_565 uses 2 bytes per pixel instead of 4, which
										// halves memory for these thumbnails.
										options.inPreferredConfig = Bitmap.Config.RGB_565;
										Bitmap bitmap = BitmapFactory
												.decodeStream(is, null, options);
										if (bitmap != null) {
											bits.add(bitmap);
										} else {
											Bitmap bmp = BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.boy_2);
											bits.add(bmp);
										}
									} else {
										bits.add(BitmapFactory.decodeResource(getResources(), R.drawable.boy_2));
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
									bits.add(BitmapFactory.decodeResource(getResources(), R.drawable.boy_2));
								}
								// Checked after every photo, so the message goes out once, right
								// after the last bitmap is added.
								if (bits.size() == count) {
									Message m = new Message();
									m.what = 2;
									m.obj = bits;
									handler.sendMessage(m);
								}
							}
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and can touch views that
	 * the worker threads cannot.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// Rebuilds the adapter so getView sees bit and list sizes that match and draws the
				// photos.
				bits = (List<Bitmap>) msg.obj;
				adapter = new MsgListAdapter(
						CompanyWorkActivity.this, list, bits);
				work_listview.setAdapter(adapter);
			}
			if (msg.what == 3) {
				Toast.makeText(CompanyWorkActivity.this, "工作安排成功", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 4) {
				Toast.makeText(CompanyWorkActivity.this, "工作安有误", Toast.LENGTH_SHORT).show();
			}

		}
	};

	// 下面是工作安排的代码
	 int day;
	 int month;
	 int year;
	 EditText Work_content_et; // 填写内容

	// 判断
	 boolean isOK;

	// 点击传过来的变量
	// 传递时间
	 String data, data1, time, lg_data_1, lg_data_2;
	// 传递安排类型
	 String id;
	// 时间选择器

	 private final int DATE_DIALOG = 1;
	 private final int TIME_DIALOG = 2;

	// 兼职的时间
	LinearLayout lg_jianzhi_rel_shijian_date; // 兼职日期选择
	LinearLayout lg_jianzhi_rel_shijian_time; // 兼职时间选择
	 private int gs_hour = 0;
	 private int gs_minute = 0;

	/**
	 * Static, so the value survives across instances of this activity while the process lives.
	 */
	private static String lg_timestart = "08:30"; // 兼职开始时间

	 private int gs_hour_1 = 0;
	 private int gs_minute_1 = 0;

	private static String lg_timeend = "18:30"; // 兼职结束时间

	// 正式工的时间
	 private int gs_month = 0;
	 private int gs_day = 0;

	 private int gs_month_1 = 0;
	 private int gs_day_1 = 0;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event opens the company home page with tag "3"; super then handles
		// the key as usual. The header back button calls onBackPressed directly, so it does not
		// pass through this method.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(CompanyWorkActivity.this,
					CompanyHomepageActivity.class); //跳转到企业首页
			intent.putExtra("tag", "3");
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.Work_imge_t:   //添加人员
			// job_id and title come from the intent that started this screen and are passed on to
			// the staff screen.
			Intent intentr = getIntent();
			String title = intentr.getStringExtra("title");
			id = intentr.getStringExtra("job_id");
			Intent intent2 = new Intent(CompanyWorkActivity.this,
					CompanyStaffContentActivity.class);
			intent2.putExtra("titlea", title);
			intent2.putExtra("job_id_a", id);
			// The whole form is sent along so the staff screen can return it with tag "2" and
			// onResume can restore it.
			intent2.putExtra("lg_data_1", lg_data_1);
			intent2.putExtra("lg_data_2", lg_data_2);
			intent2.putExtra("lg_timestart", lg_timestart);
			intent2.putExtra("lg_timeend", lg_timeend);
			intent2.putExtra("content", Work_content_et.getText().toString());
			startActivity(intent2);
			break;
		case R.id.lg_work_btn: // 兼职发布按钮
			// Posting needs at least one person, a job id from CompanyMessageFragmentOne,
			// non-empty content, both range ends and both daily times.
			if (list == null || list.size() <= 0
					|| CompanyMessageFragmentOne.id == null
					|| Work_content_et.getText().toString().equals("")
					|| lg_data_1 == null || lg_data_2 == null
					|| lg_timestart == null || lg_timeend == null) {
				Toast.makeText(CompanyWorkActivity.this, "请补全工作安排资料！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Both values are epoch seconds, so comparing them orders the two chosen moments.
				long lg_start_time = Integer.parseInt(lg_data_1);
				long lg_end_time = Integer.parseInt(lg_data_2);
				if (lg_end_time > lg_start_time) {
					// The upload runs on its own thread, so the next screen opens without waiting;
					// the result toast comes later through the handler.
					MycollectionData();
					Intent intent = new Intent(CompanyWorkActivity.this,
							CompanyWorkContentActivity.class);
					startActivity(intent);
				} else {
					// This runs when the end is not after the start, including the default case
					// where onCreate set both ends equal. The range is reset to the whole day
					// captured in onCreate, from 00:00:00 to 23:59:59.
					int startMonth = month + 1;
					int endMonth = month + 1; //默认+1

					Log.e("11111111111", "日期--" + year + startMonth + day);

					Work_start_timea.setText(year + "-" + startMonth + "-"
							+ day);
					Work_end_timea.setText(year + "-" + endMonth + "-" + day);
					Log.e("工作安排的日期", timestart + "-----" + timeend);
					// The two months are equal, so only the first or the last branch can apply.
					if (startMonth < 10 && endMonth < 10) {
						timestart = year + "-0" + startMonth + "-" + day + " "
								+ "00:00:00";
						timeend = year + "-0" + endMonth + "-" + day + " "
								+ "23:59:59";
					} else if (startMonth < 10 && endMonth >= 10) {
						timestart = year + "-0" + startMonth + "-" + day + " "
								+ "00:00:00";
						timeend = year + "-" + endMonth + "-" + day + " "
								+ "23:59:59";

					} else if (startMonth >= 10 && endMonth < 10) {
						timestart = year + "-" + startMonth + "-" + day + " "
								+ "00:00:00";
						timeend = year + "-0" + endMonth + "-" + day + " "
								+ "23:59:59";

					} else {
						timestart = year + "-" + startMonth + "-" + day + " "
								+ "00:00:00";
						timeend = year + "-" + endMonth + "-" + day + " "
								+ "23:59:59";
					}

					SimpleDateFormat format1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date1;
					Date date2;
					try {
						if (timestart != null && timeend != null) {
							Log.e("工作安排的日期", timestart + "-----" + timeend);
							date1 = format1.parse(timestart);
							date2 = format1.parse(timeend);

							// As in the date picker, the last three digits are dropped to turn
							// milliseconds into seconds.
							lg_data_1 = String.valueOf(date1.getTime());
							lg_data_2 = String.valueOf(date2.getTime());
							lg_data_1 = lg_data_1.substring(0,
									lg_data_1.length() - 3);
							lg_data_2 = lg_data_2.substring(0,
									lg_data_2.length() - 3);
						}
						// Posting happens only when both strings parsed; a ParseException skips
						// both the post and the navigation.
						MycollectionData();
						Intent intent = new Intent(CompanyWorkActivity.this,
								CompanyWorkContentActivity.class);
						startActivity(intent);
						Log.e("同一天发布的时间", lg_data_1 + "----" + lg_data_2);
					} catch (ParseException e1) {

						e1.printStackTrace();
					}

				}
			}
			break;
		}

	}


	 //Dialog的按钮监听器

	private class BtnOnClickListener implements OnClickListener {

		// 对话框的ID
		private int dialogId = 0;

		/**
		 * Stores the dialog id; onClick chooses by the clicked view's id instead.
		 */
		public BtnOnClickListener(int did) {
			dialogId = did;
		}

		@Override
		public void onClick(View view) {
			// Marks which end is being edited, then opens the date dialog, which leads into the
			// hour dialog.
			switch (view.getId()) {
			case R.id.Work_start_timea:
				mark = 2;
				showDialog(DATE_DIALOG);
				break;
			case R.id.Work_end_timea:
				mark = 3;
				showDialog(DATE_DIALOG);
				break;
			}
		}
	}

	// 岗位安排 任务接口 List集合适配器
	class MsgListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Resume> list;
		private Context context;
		List<Bitmap> bit;

		/**
		 * Keeps references rather than copies, so removals from the caller's list show up after
		 * notifyDataSetChanged.
		 */
		public MsgListAdapter(Context context, List<Resume> list,
				List<Bitmap> bit) {
			this.context = context;
			this.bit = bit;
			if (context != null) {
				mInflater = LayoutInflater.from(context);
			}
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows as empty.
			return list == null ? 0 : list.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and looks up the child views only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.viewitem, parent,
						false);

				viewHolder.Work_tv_namea = (TextView) convertView
						.findViewById(R.id.Work_tv_namea);
				viewHolder.Work_imgea = (ImageView) convertView
						.findViewById(R.id.Work_imgea);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (list != null) {
				// Every row gets the placeholder background. The downloaded photo is drawn only
				// while the bitmap count equals the row count, so indexes line up.
				viewHolder.Work_imgea.setBackgroundResource(R.drawable.head);
				viewHolder.Work_tv_namea.setText(list.get(position).getName());
				// Writes the activity's field, which ends up holding the last bound name.
				Work_tv_namea = list.get(position).getName();
				if (bit.size() == list.size() && list.size() > 0) {
					viewHolder.Work_imgea.setImageBitmap(bit.get(position));	
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView Work_imgea;
			TextView Work_tv_namea;
		}
	}

	// 调用接口 进行添加工作安排
	 public void MycollectionData() {
		// The network call runs off the UI thread; results come back to the UI only through the
		// handler.
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					// Each staff uid is sent under an indexed key such as "uid[0]", "uid[1]".
					for (int i = 0; i < list.size(); i++) {
						map.put("uid[" + i + "]", list.get(i).getUid());
					}
					// The start and end are epoch-second strings; job_start and job_end are the
					// padded time texts such as "8:05 ".
					map.put("start_time", lg_data_1);
					map.put("end_time", lg_data_2);
					map.put("job_start", lg_timestart);
					map.put("job_end", lg_timeend);
					map.put("chat_content", Work_content_et.getText()
							.toString());
					map.put("jid", CompanyMessageFragmentOne.id);
					// Posts the form as UTF-8 to the endpoint constant with the access token
					// constant appended.
					String da = HttpClient
							.sendPostRequest(Constant.BUS_JOB_ADDCHAT
									+ Constant.ACCESS_TOKEN, map, "utf-8");
					Log.e("map==>", map.toString());
					// 接下来是返回解析请求的数据
					JSONObject jsonObject = new JSONObject(da);
					String message = jsonObject.getString("message");
					if (message.equals("success")) {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}
					Log.e("da------->", da);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("wdfdfd", e.toString());
				}
			}

		}.start();

	}

}
