/*
 * Shows one day's sign-in records for a job in a list, then fills in each record's photo. onCreate
 * reads the job id, user id and day from the launching Intent, and personLogin posts them from a
 * worker thread. The parsed records reach the main-thread handler as message 0, which shows the
 * list with an empty bitmap list and starts viewImage. viewImage downloads the photos in order on
 * a second thread into the shared bits list; once that list holds one bitmap per record, it sends
 * message 2 so the adapter is rebuilt with the images. The adapter then posts message 50, which
 * lets a tapped row open its photo, scaled to the screen, in an ImageDialogLoading.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class CompanyDataRegistrationActivity extends Activity implements
		View.OnClickListener {

	private List<SignInEntry> list1;
	/**
	 * Shared between the download thread, which appends to it, and the handler, which receives it
	 * in message 2; its size signals when every photo is present.
	 */
	private List<Bitmap> bits = new ArrayList<Bitmap>();
	/**
	 * Bitmap list received in message 50; it is indexed by the clicked row position, so it must
	 * line up with list1.
	 */
	private List<Bitmap> bit;
	private LinearLayout signcheck_lin_registration;
	private ImageButton btn_back;
	Button btn_header_right;
	TextView headerText;
	private ListView listview;
	/**
	 * Job id from the Intent; being static, it is shared by every instance of this activity and
	 * read by the request thread.
	 */
	private static String id;
	private TextView person_data_title;
	private static String datadata = null;
	private Bitmap bitmap;

	/**
	 * Runs on the main thread and is the only place the ListView is changed; worker threads hand
	 * results here by message code: 0 for records, 2 for the full photo list, 50 to enable clicks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				listview.setVisibility(View.VISIBLE);
				list1 = (List<SignInEntry>) msg.obj;
				if (list1 != null && list1.size() != 0) {
					// An empty bitmap list makes each row start its loading animation until the
					// photos arrive.
					List<Bitmap> bits_2 = new ArrayList<Bitmap>();
					TimelineAdapter adapter2 = new TimelineAdapter(
							CompanyDataRegistrationActivity.this, list1, bits_2);// 里面是指动态信息，就是一个图片和对应的文字
					listview.setAdapter(adapter2);
					viewImage(list1);
				}
			}
			if (msg.what == 50) {
				bit = (List<Bitmap>) msg.obj;
				if (bit != null)
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Stretches the row's photo to the full screen size stored in
							// onCreate, ignoring the photo's aspect ratio.
							bitmap = Bitmap.createScaledBitmap(bit.get(arg2),
									screenW, screenH, true);
							imageDialogLoading = new ImageDialogLoading(
									CompanyDataRegistrationActivity.this,
									bitmap,
									new ImageDialogLoading.OnCustomDialogListeners() {
										public void back(String name) {
										}
									});
							imageDialogLoading.show();
						}
					});
			}
			else if (msg.what == 2) {
				bits = (List<Bitmap>) msg.obj;
				Log.e("bits==>>", bits.size() + "");
				Log.e("list1==>>", list1.size() + "");
				// Rebuilding the adapter with photos makes getView set each row's image and post
				// message 50.
				TimelineAdapter adapter = new TimelineAdapter(
						CompanyDataRegistrationActivity.this, list1, bits);// 里面是指动态信息，就是一个图片和对应的文字
				listview.setAdapter(adapter);

			}
		}

	};

	// 将图片缩放到指定宽高
	private Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		// Width and height scale independently; for example, 200x100 to 400x400 gives 2.0 and 4.0,
		// so the result is distorted unless the two ratios match.
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	/** Dialog **/
	private ImageDialogLoading imageDialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_dataregistration_activity);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("实时签到");
		listview = (ListView) findViewById(R.id.person_data_sign);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Kept in static fields for the row click handler, which scales photos to these sizes.
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		person_data_title = (TextView) findViewById(R.id.person_data_title);
		// The day string is both shown as the title and sent as add_date.
		String data = getIntent().getStringExtra("data");
		person_data_title.setText(data);
		personLogin(data);
		ExitApplication.getInstance().addActivity(this);
	}

	// 屏幕宽高
	public static int screenH = 0;
	public static int screenW = 0;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.lg_image_dialoge:
			// Assumes a row click has already created the dialog before this view can be clicked.
			imageDialogLoading.dismiss();
			break;

		}
	}

	public static final int CAMERA = 1;

	private void personLogin(final String data) {
		// Network I/O must stay off the main thread; results go back only through handler.
		new Thread() {
			public void run() {
				Map<String, String> maps1 = new HashMap<String, String>();
				maps1.put("job_id", id);
				Intent intent = getIntent();
				String uid = intent.getStringExtra("uid");
				maps1.put("user_id", uid);
				maps1.put("add_date", data);
				Log.e("查看签到详细界面", maps1.toString());
				try {
					// The access token is appended straight onto the sign endpoint path.
					String data1 = Constant.ACCESS_TOKEN;
					String url = "https://app.example/Api/Bus/Sign" + data1;
					String data = HttpClient.sendPostRequest(url, maps1,
							"utf-8");
					Log.e("签到详细界面", data + "\n" + url);
					JSONObject json = new JSONObject(data);
					String da1 = json.getString("data");
					// org.json returns the text null for a JSON null, which is how a day without
					// records is detected.
					if (da1.equals("null")) {
						handler.sendEmptyMessage(3);
					} else {
						List<SignInEntry> list = JSON.parseObject(da1,
								new TypeReference<List<SignInEntry>>() {
								});
						Message msg = new Message();
						msg.what = 0;
						msg.obj = list;
						handler.sendMessage(msg);
					}
				} catch (Exception e1) {
					// Any network or parse error is only printed, and the list is left as it is.
					e1.printStackTrace();
				}
			};
		}.start();
	}

	public void viewImage(final List<SignInEntry> list) {
		if (list == null) {
			return;
		}
		// count fixes how many photos must arrive before message 2 is sent.
		final int count = list1.size();
		String path = "http://app.example/" + list1.get(0).getUp_url();
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(this, " 路径不为空", Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				public void run() {
					List<SignInEntry> list1 = list;
					// Photos are fetched one at a time in record order, so each bitmap lands at
					// its record's index.
					for (int i = 0; i < list1.size(); i++) {

						String path1 = "http://app.example/"
								+ list1.get(i).getUp_url();
						try {
							URL url = new URL(path1);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.setRequestMethod("GET");

							// Five-second connect limit; read time is not limited here.
							conn.setConnectTimeout(5 * 1000);
							if (conn.getResponseCode() == 200) {
								InputStream is = conn.getInputStream();
								BitmapFactory.Options options = new BitmapFactory.Options();
								// RGB_565 uses two bytes per pixel instead of four, halving memory
								// per photo.
								options.inPreferredConfig = Bitmap.Config.RGB_565;
								// 以RGB_565格式解码图片
								Bitmap bitmap = BitmapFactory.decodeStream(is,
										null, options);
								if (bitmap != null) {
									bits.add(bitmap);
								} else {
									// The fail image keeps the list aligned with the records when
									// the body cannot be decoded.
									Bitmap bmp = BitmapFactory.decodeResource(
											getResources(), R.drawable.fail);
									bits.add(bmp);

								}
							} else {
								Bitmap bmp = BitmapFactory.decodeResource(
										getResources(), R.drawable.fail);
								bits.add(bmp);
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							// An I/O failure also gets the fail image, so one bad photo does not
							// stop the count.
							Bitmap bmp = BitmapFactory.decodeResource(
									getResources(), R.drawable.fail);
							bits.add(bmp);
						}
						// Checked after each photo, so message 2 goes out when the last one is
						// added.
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

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView showinfor;
		public TextView showarea;
		public ImageView showimage;
		public TextView showtime;

	}

	@SuppressWarnings("unused")
	public class TimelineAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<SignInEntry> list;
		private List<Bitmap> bit;

		private Context context;

		/**
		 * list1: 签到记录集合; bit: 与签到记录对应的图片集合
		 * */
		public TimelineAdapter(Context context, List<SignInEntry> list1,
				List<Bitmap> bit) {
			this.bit = bit;
			this.context = context;
			this.list = list1;

		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the record.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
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
			// With no photos yet, the image view's background must be an AnimationDrawable from
			// the layout; starting it shows loading.
			if (bit == null || bit.size() <= 0) {

				AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.showimage
						.getBackground();
				animationDrawable.start();
			}

			String time = list.get(position).getAdd_time().toString();

			// add_time is in Unix seconds and is multiplied by 1000 for milliseconds; for example,
			// 3600 becomes 01:00 when the device zone is UTC.
			Long time1 = new Long(time);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String date = sdf.format(new java.sql.Date(time1 * 1000L));
			viewHolder.showtime.setText(date);

			String area = list.get(position).getLocation().toString();
			viewHolder.showarea.setText(area);

			String infor = list.get(position).getText_log().toString();
			viewHolder.showinfor.setText(infor);
			// Images are shown only once the photo list is complete; each bound row then posts
			// message 50, so the click listener is set again on every bind.
			if (bit.size() == list.size()) {
				Drawable drawable = new BitmapDrawable(bit.get(position));
				viewHolder.showimage.setBackground(drawable);
				Message msg = new Message();
				msg.what = 50;
				msg.obj = bit;
				handler.sendMessage(msg);
			}
			return convertView;
		}
	}

}
