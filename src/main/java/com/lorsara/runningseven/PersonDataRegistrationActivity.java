/*
 * Shows one job's sign-in records for a chosen day as a list, each row with a time, location, text
 * and a downloaded photo. onCreate formats today's date as year-month-day and calls personLogin,
 * which posts the job id and date on a background thread and hands the parsed entries to handler
 * as message 0. The handler fills the list with an adapter that has no photos yet and calls
 * viewImage, which downloads one bitmap per entry and sends message 2 once it holds one per entry.
 * The rebuilt adapter then sends message 50 from getView, which wires item taps to a full-screen
 * image dialog. Tapping the date title opens a date picker that repeats the load for the picked
 * day, and message 3 hides the list when the server returns no data.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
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
import com.lorsara.runningseven.view.ImageDialogLoading;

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

public class PersonDataRegistrationActivity extends Activity implements
		android.view.View.OnClickListener {
	private ListView listview;
	private List<SignInEntry> list1;
	private List<Bitmap> bits = new ArrayList<Bitmap>();
	private List<Bitmap> bitma;
	private TextView person_data_title;
	/**
	 * Static, so every instance of this activity shares it; onCreate sets it from the launching
	 * intent's "id" extra, and each request sends it as job_id.
	 */
	private static String id;
	 TextView headerText;
	/**
	 * The selected day sent to the server, with month and day zero-padded to two digits, so the
	 * seventh of March gives a "-03-07" suffix.
	 */
	private static String datadata = null;
	Button yijianqiandao;
	private ImageButton btn_back;
	 Button btn_header_right;
	public static final int CAMERA = 1;
	/**
	 * Display size in pixels, filled in onCreate; a tapped photo is scaled to exactly these
	 * dimensions.
	 */
	public static int screenW;
	public static int screenH;
	private Bitmap bitmap;
	private Bitmap bit;
	private ImageDialogLoading imageDialogLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_dataregistration_activity);

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());

		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("实时签到");
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listview = (ListView) findViewById(R.id.person_data_sign);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenW = metrics.widthPixels;
		screenH = metrics.heightPixels;
		btn_header_right = (Button)findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		id = getIntent().getStringExtra("id");

		person_data_title = (TextView) findViewById(R.id.person_data_title);

		person_data_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCreateDialog().show();
			}
		});
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so one is added before padding; single-digit months and
		// days get a leading "0" to keep the request date fixed-width.
		int month = calendar.get(calendar.MONTH) + 1;
		String selectmonth = month + "";
		String select_day = calendar.get(calendar.DAY_OF_MONTH) + "";
		if (month < 10) {
			selectmonth = "0" + month;
		}
		if (calendar.get(calendar.DAY_OF_MONTH) < 10) {
			select_day = "0" + calendar.get(calendar.DAY_OF_MONTH);
		}

		datadata = calendar.get(Calendar.YEAR) + "-" + selectmonth + "-"
				+ select_day;
		// The on-screen title uses the unpadded month and day, unlike the request date.
		person_data_title.setText(calendar.get(Calendar.YEAR) + "年" + (month)
				+ "月" + calendar.get(calendar.DAY_OF_MONTH) + "日");

		personLogin(datadata);
		ExitApplication.getInstance().addActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this id is handled: it dismisses the photo dialog created in the message 50 branch;
		// every other id falls through.
		case R.id.lg_image_dialoge:
			imageDialogLoading.dismiss();
			break;

		default:
			break;
		}
	}
	private void personLogin(final String data) {

		// The request runs on its own thread because Android rejects network calls on the main
		// thread; results return to the UI only through handler.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("job_id", id);
				maps.put("date", data);
				try {
					String url = "https://www.signin-service.example/Api/User/Sign/datelist"
							+ Constant.ACCESS_TOKEN;
					// This local shadows the method parameter, which has already been copied into
					// the request map.
					String data = HttpClient.sendPostRequest(url, maps,
							"utf-8");
					JSONObject jsonObject = new JSONObject(data);
					String dataText = jsonObject.getString("data");
					// org.json's getString turns a JSON null into the text "null", so a day with
					// no records ends here as message 3; an exception is only logged and sends
					// nothing, leaving the list as it was.
					if (dataText.equals("null")) {
						handler.sendEmptyMessage(3);
					} else {
						List<SignInEntry> list = JSON.parseObject(dataText,
								new TypeReference<List<SignInEntry>>() {
								});
						Message m = new Message();
						m.what = 0;
						m.obj = list;
						handler.sendMessage(m);
					}

				} catch (Exception e) {
					Log.e("错误是", e.toString());
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; message 0
	 * carries entries, 2 carries the downloaded bitmaps, 50 enables photo taps and 3 reports an
	 * empty day.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				listview.setVisibility(View.VISIBLE);
				list1 = (List<SignInEntry>) msg.obj;
				// An empty list keeps the previous adapter and starts no downloads.
				if (list1 != null && list1.size() != 0) {
					// An empty bitmap list makes each row play its placeholder animation until the
					// photos arrive.
					List<Bitmap> bitss = new ArrayList<Bitmap>();
					TimelineAdapter adapter = new TimelineAdapter(
							PersonDataRegistrationActivity.this, list1, bitss);
					listview.setAdapter(adapter);
					viewImage(list1);
				}

			}
			// getView sends this once the adapter has a bitmap for every entry, and again for each
			// row it binds, so the click listener is simply reinstalled each time.
			if (msg.what == 50) {
				bitma = (List<Bitmap>) msg.obj;
				if (bitma != null) {
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// createScaledBitmap stretches to the exact screen size, so the
							// photo's aspect ratio is not kept.
							bitmap = Bitmap.createScaledBitmap(
									bitma.get(position), screenW, screenH,
									true);
							imageDialogLoading = new ImageDialogLoading(
									PersonDataRegistrationActivity.this,
									PersonDataRegistrationActivity.this.bitmap,
									new ImageDialogLoading.OnCustomDialogListeners() {

										@Override
										public void back(String name) {

										}

									});
							imageDialogLoading.show();
						}
					});
				}

			} else if (msg.what == 2) {
				// The bitmaps are indexed like list1, so position N's photo belongs to entry N.
				bits = (List<Bitmap>) msg.obj;
				TimelineAdapter adapter = new TimelineAdapter(
						PersonDataRegistrationActivity.this, list1, bits);
				listview.setAdapter(adapter);
			} else if (msg.what == 3) {
				Toast.makeText(getApplicationContext(), "这天并没有签到，来签到吧", Toast.LENGTH_SHORT)
						.show();
				listview.setVisibility(View.INVISIBLE);
			}

		};
	};

	/**
	 * Binds sign-in entries to rows; bit is a parallel list whose element at a position is that
	 * entry's photo.
	 */
	public class TimelineAdapter extends BaseAdapter {
		private List<SignInEntry> list;
		private List<Bitmap> bit;
		private Context context;
		private LayoutInflater inflater;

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

			// Returns the position rather than the entry itself.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// New rows are inflated once and their child views cached in a ViewHolder tag;
			// recycled rows reuse the cached views.
			if (convertView == null) {
				inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.per_data_sign_item,
						null);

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
			// With no photos yet, the image's layout background is cast to AnimationDrawable and
			// started as a loading animation.
			if (bit == null || bit.size() <= 0) {
				AnimationDrawable drawable = (AnimationDrawable) viewHolder.showimage
						.getBackground();
				drawable.start();
			}
			// add_time is in seconds, hence the multiply by 1000; for example 90000 becomes
			// 90000000 ms and shows as "01:00" when the device zone is UTC, since SimpleDateFormat
			// uses the default zone.
			String time1 = list.get(position).getAdd_time().toString();
			Long time = new Long(time1);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

			String dateStr = sdf.format(new Date(time * 1000L));

			viewHolder.showtime.setText(dateStr);

			String area = list.get(position).getLocation().toString();
			viewHolder.showarea.setText(area);
			String infor = list.get(position).getText_log().toString();
			viewHolder.showinfor.setText(infor);

			// Photos are drawn only once every entry has one; partial lists keep the placeholder.
			if (bit.size() == list.size()) {
				Drawable draws = new BitmapDrawable(bit.get(position));
				viewHolder.showimage.setBackground(draws);
				Message msg = new Message();
				msg.what = 50;
				msg.obj = bit;
				handler.sendMessage(msg);
			}

			return convertView;
		}
	}

	public class ViewHolder {
		public ImageView showimage;
		public TextView showarea;
		public TextView showinfor;
		public TextView showtime;
	}

	/**
	 * Downloads photos one after another on a single background thread; each entry that reaches
	 * the request adds one bitmap to bits, either the decoded image or the fail drawable for a
	 * non-200 response, an undecodable body or an I/O error.
	 */
	public void viewImage(final List<SignInEntry> list) {
		if (list != null) {

			// The target count is taken from list1 before the thread starts, so completion is
			// judged against the entries shown now.
			final int count = list1.size();
			// 每次加载新一天的记录时重新收集图片
			bits = new ArrayList<Bitmap>();

			String path = "http://www.signin-service.example/" + list1.get(0).getUp_url();
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(this, " 路径不为空", Toast.LENGTH_SHORT).show();
			} else {
				new Thread() {
					public void run() {
						for (int i = 0; i < list.size(); i++) {
							String path = "http://www.signin-service.example/"
									+ list.get(i).getUp_url();
							try {
								URL url = new URL(path);

								HttpURLConnection connection = (HttpURLConnection) url
										.openConnection();
								connection.setRequestMethod("GET");
								// Waits at most 5000 ms to connect.
								connection.setConnectTimeout(5000);
								int code = connection.getResponseCode();
								if (code == 200) {
									InputStream inputStream = connection
											.getInputStream();
									BitmapFactory.Options options = new BitmapFactory.Options();
									// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4,
									// halving memory for a list of photos.
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									Bitmap timeImage = BitmapFactory
											.decodeStream(inputStream, null,
													options);

									if (timeImage != null) {
										bits.add(timeImage);
									} else {
										Bitmap bitmap = BitmapFactory
												.decodeResource(
														getResources(),
														R.drawable.fail);
										bits.add(bitmap);
									}
								} else {
									Bitmap bitmap = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.fail);
									bits.add(bitmap);
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								bits.add(BitmapFactory.decodeResource(getResources(),
										R.drawable.fail));
								e.printStackTrace();
							}
							// 所有图片都已加载时刷新列表
							if (bits.size() == count) {
								Message m = new Message();
								m.what = 2;
								m.obj = bits;
								handler.sendMessage(m);
							}

						}

					};
				}.start();
			}
		}
	}

	/**
	 * The picker opens on today's date rather than the currently selected day; picking a date
	 * updates the title, rebuilds the padded request date and reloads the list.
	 */
	protected Dialog onCreateDialog() {
		Calendar c = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {
				person_data_title.setText(year + "年" + (monthOfYear + 1) + "月"
						+ dayOfMonth + "日");
				String selectmonth = (monthOfYear + 1) + "";
				String select_day = dayOfMonth + "";
				// monthOfYear is zero-based, so January (0) becomes "01"; days below 10 are padded
				// the same way.
				if ((monthOfYear + 1) < 10) {
					selectmonth = "0" + (monthOfYear + 1);
				}

				if ((dayOfMonth) < 10) {
					select_day = "0" + dayOfMonth;
				}
				datadata = year + "-" + selectmonth + "-" + select_day;
				personLogin(datadata);

			}
		};

		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));

		return dialog;
	}

}
