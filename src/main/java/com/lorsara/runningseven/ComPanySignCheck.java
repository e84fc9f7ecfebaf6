/*
 * Shows one day's sign-in records for the job whose id arrives in the launching intent, each row
 * with a time, place, note and downloaded photo. onCreate formats today's date and calls
 * personLogin, whose background thread posts it with the job id and reports back through the
 * handler. Message 0x000 stores the parsed records in list1 and starts viewImage, whose thread
 * downloads one bitmap per record and sends 0x002, which builds a TimelineAdapter. Picking another
 * date in the dialog repeats the same chain, and 0x003 hides the list when the server has no
 * records for that day.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.SignInEntry;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ComPanySignCheck extends Activity implements View.OnClickListener {

	private TextView person_data_title;

	/**
	 * Job id from the launching intent, sent as job_id with every query; static, so it is shared
	 * by all instances.
	 */
	private static String id;

	public static final int CAMERA = 1;

	Button yijianqiandao;

	private ListView listview;

	TextView headerText;
	Button btn_header_right;
	private List<SignInEntry> list1;

	private Bitmap bit;
	private List<Bitmap> bits = new ArrayList<Bitmap>();
	/**
	 * Currently selected day in yyyy-MM-dd form, the form the server query takes.
	 */
	private static String datadata = null;
	/**
	 * Runs on the thread that created the activity, so worker threads hand results here before
	 * views are touched; 0x002 relies on list1 having been set by the earlier 0x000 for the same
	 * query.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x000) {
				listview.setVisibility(View.VISIBLE);
				list1 = (List<SignInEntry>) msg.obj;
				viewImage(list1);

			} else if (msg.what == 0x002) {
				bits = (List<Bitmap>) msg.obj;
				TimelineAdapter adapter = new TimelineAdapter(
						ComPanySignCheck.this, list1, bits);
				listview.setAdapter(adapter);

			}else if(msg.what == 0x003){
				Toast.makeText(getApplicationContext(), "这天并没有签到，来签到吧", Toast.LENGTH_SHORT).show();
				listview.setVisibility(View.INVISIBLE);
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_dataregistration_activity);
		//出错捕获
		CrashHandler crashHandler = CrashHandler.getInstance(); 
		crashHandler.init(getApplicationContext());
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("实时签到");
		listview = (ListView) findViewById(R.id.person_data_sign);
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		
		person_data_title = (TextView) findViewById(R.id.person_data_title);
		person_data_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onCreateDialog().show();
			}

		});
		// Calendar.MONTH counts from 0, hence the +1; single digits get a leading zero, so a
		// Calendar month of 2 and a day of 7 give "03" and "07".
		Calendar c = Calendar.getInstance(); // 获取当前日期
		int month_1 = c.get(Calendar.MONTH) + 1;
		String month = month_1 + "";
		String date = c.get(Calendar.DAY_OF_MONTH) + "";
		if (month_1 <10 ){
			 month = "0"+month;
		}
		if(c.get(Calendar.DAY_OF_MONTH)<10){
			 date = "0"+c.get(Calendar.DAY_OF_MONTH);
		}
		
		datadata = c.get(Calendar.YEAR) + "-" + month + "-" + date;
		// The title shows the unpadded month and day in Chinese date form, while datadata keeps
		// the padded query form.
		person_data_title.setText(c.get(Calendar.YEAR) + "年" + month_1 + "月"
				+ c.get(Calendar.DAY_OF_MONTH) + "日");
		
		personLogin(datadata);

		//最后调用此方法，把activity加入列表中
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Sends the request on a new thread so the network call stays off the main thread; results
	 * reach the UI only through handler messages.
	 */
	private void personLogin(String data) {
		final String data1= data;
		new Thread() {

			@Override
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("job_id", id);
				maps.put("date", data1);

				String json;
				try {
					// The access token is appended directly to the endpoint path.
					json = HttpClient.sendPostRequest("https://www.app.example/Api/User/Sign/datelist"
							+ Constant.ACCESS_TOKEN,maps, "utf-8");
					JSONObject object = new JSONObject(json);
					// org.json's getString turns a JSON null into the text "null", which is how a
					// day without records is recognised.
					String da1 = object.getString("data");
			
					if (da1.equals("null")){
						handler.sendEmptyMessage(0x003);
						
					}else {
					List<SignInEntry> list = JSON.parseObject(da1,
							new TypeReference<List<SignInEntry>>() {
							});
					
					Message msg = new Message();
					msg.what = 0x000;
					msg.obj = list;
					handler.sendMessage(msg);
					}
				}catch (Exception e) {
					Log.e("错误是", e.toString());
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Does nothing for a null list; otherwise downloads each record's up_url image in order on a
	 * new thread, so bitmaps line up with records by index.
	 */
	public void viewImage(final List<SignInEntry> list) {
		if(list!=null){
		final int count = list1.size();
		final String firstUrl = "http://www.app.example/" + list1.get(0).getUp_url();
		new Thread() {
			@Override
			public void run() {
				List<SignInEntry> list1 = list;
				List<Bitmap> bits = new ArrayList<Bitmap>();

				for (int i = 0; i < list1.size(); i++) {
					String path1 = "http://www.app.example/" + list1.get(i).getUp_url();
					URL url;
					try {
						url = new URL(path1);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(5 * 1000);
						int code = conn.getResponseCode();
						if (code == 200) {
							InputStream is = conn.getInputStream();
							BitmapFactory.Options op = new BitmapFactory.Options();
							// RGB_565 uses two bytes per pixel instead of four, halving memory per
							// photo at the cost of transparency.
							op.inPreferredConfig = Bitmap.Config.RGB_565; 
							Bitmap bitmap = BitmapFactory.decodeStream(is, null, op);
							
							bits.add(bitmap);

						} else {
							// A null placeholder keeps the bitmap at each index matching its
							// record even when a download fails.
							bits.add(null);
							// Toasts must be shown from the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ComPanySignCheck.this, "打开失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						bits.add(null);
					}
					// Fires only once every record has an entry, and only if list1 still holds
					// this list; a newer date query replaces list1, so an older download's results
					// are dropped. Example: with 3 records the message is sent after the third
					// attempt.
					if (bits.size() == count && list == ComPanySignCheck.this.list1) {
						Message m = new Message();
						m.what = 0x002;
						m.obj = bits;
						handler.sendMessage(m);
					}

				}

			}
		}.start();
		}
	}

	/**
	 * The picker opens on today's date whatever day is shown; choosing a day updates the title and
	 * reruns the query with the same zero padding as onCreate.
	 */
	protected Dialog onCreateDialog() {
		Calendar cal = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker arg0, int year, int month, int day) {
				person_data_title.setText(year + "年" + (month + 1) + "月" + day
						+ "日");
				String m1 = (month + 1) + "";
				String day1 = day + "";
				if((month+1)<10){
					 m1 = "0"+(month+1);
				}
				if(day<10){
					 day1 = "0"+day;
				}
				
				datadata = year + "-" + m1 + "-"
						+ day1;
				personLogin(datadata);
			}

		};

		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}

	public class TimelineAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<SignInEntry> list;
		/**
		 * Bitmaps by record index, null where a download failed.
		 */
		private List<Bitmap> bit;

		public TimelineAdapter(Context context, List<SignInEntry> list,
				List<Bitmap> bit) {
			this.bit = bit;
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater
						.inflate(R.layout.per_data_sign_item, null);
				viewHolder = new ViewHolder();

				viewHolder.showarea = (TextView) convertView
						.findViewById(R.id.per_data_area_1);
				viewHolder.showinfor = (TextView) convertView
						.findViewById(R.id.per_data_infor_1);
				viewHolder.showimage = (ImageView) convertView
						.findViewById(R.id.per_data_image);
				viewHolder.showtime = (TextView) convertView
						.findViewById(R.id.per_show_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// add_time is in seconds, so it is multiplied by 1000 for Date; e.g. 3600 becomes
			// 3,600,000 ms, formatted as HH:mm in the device's time zone.
			String time = list.get(position).getAdd_time().toString();
			Long time1 = new Long(time).longValue();

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date date = new Date(time1 * 1000);
			String time2 = sdf.format(date);
			viewHolder.showtime.setText(time2);
			String area = list.get(position).getLocation().toString();
			viewHolder.showarea.setText(area);
			String infor = list.get(position).getText_log().toString();
			viewHolder.showinfor.setText(infor);

			// Photos are shown only when there is one bitmap per record; otherwise the image view
			// is left as it was.
			if (this.bit.size() == list.size()) {

				viewHolder.showimage.setImageBitmap(this.bit.get(position));

			}
			// 清空图片资源
			list1 = new ArrayList<SignInEntry>();
			bits = new ArrayList<Bitmap>();
			return convertView;
		}
	}

	/**
	 * Holds one row's views in the convertView tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {

		public TextView showarea;
		public TextView showinfor;
		public ImageView showimage;
		public TextView showtime;

	}

}
