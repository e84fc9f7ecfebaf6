/*
 * Lists registration counts per person for one job, optionally narrowed by date and by a name
 * search, and loads each person's photo. personLogin1 runs on create and posts its results as what
 * = 2; the search icon calls personLogin2, which posts what = 1, or what = 3 when nothing matches.
 * Both list cases drop zero-count entries, bind an adapter without photos and call viewImage,
 * which downloads photos and posts what = 30 so the adapter is rebuilt with them. The "adddata"
 * and "search" extras use the literal string "null" to mean absent.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompanyRegisterCheckTwo extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView listview;
	private List<RecentJob> list;
	private EditText signcheck_edt;
	private Button com_sign_search;
	private ImageButton signcheck_imgbtn_serch;
	private RelativeLayout signcheck_rel;
	/**
	 * 1 while the search panel is hidden and 0 while it is shown; the search button flips it.
	 */
	private int mark = 1;
	private ImageButton com_sign_btn;
	private TextView com_sign_title;
	/**
	 * list1 holds the personLogin1 result and list2 the personLogin2 result, each without
	 * zero-count entries; whichever one is passed to viewImage comes back in the what = 30
	 * message.
	 */
	private List<RecentJob> list1;
	private List<RecentJob> list2;
	/**
	 * Backs the adapter that shows photos; it is replaced on every what = 30 message.
	 */
	private List<RecentJob> list_data_1 = new ArrayList<RecentJob>();
	private ImageButton btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		Intent intent1 = getIntent();
		setContentView(R.layout.activity_com_signcheck_one);
		/*
		 * 1.后退按钮的设置
		 */
		com_sign_title = (TextView) findViewById(R.id.com_sign_title);
		com_sign_title.setText("查看登记");
		com_sign_btn = (ImageButton) findViewById(R.id.com_sign_btn);
		com_sign_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CompanyRegisterCheckTwo.this.onBackPressed();
			}
		});

		/*
		 * 2. 设置查询
		 */
		signcheck_edt = (EditText) findViewById(R.id.signcheck_edt);
		com_sign_search = (Button) findViewById(R.id.com_sign_search);
		signcheck_imgbtn_serch = (ImageButton) findViewById(R.id.signcheck_imgbtn_serch);
		// A "mark" extra of any value hides the search button, so the search panel cannot be
		// opened.
		String adddata = intent1.getStringExtra("mark");
		if (adddata != null) {
			com_sign_search.setVisibility(View.INVISIBLE);
		}
		signcheck_rel = (RelativeLayout) findViewById(R.id.signcheck_rel);
		com_sign_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mark == 1) {
					mark = 0;
					signcheck_rel.setVisibility(View.VISIBLE);
				} else {
					mark = 1;
					signcheck_rel.setVisibility(View.GONE);
				}
			}
		});
		listview = (ListView) findViewById(R.id.com_sign_list);
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		listview.setOnItemClickListener(this);
		personLogin1();
		// Empty input is ignored, so no request is made for a blank name.
		signcheck_imgbtn_serch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String edit = signcheck_edt.getText().toString();
				if (!edit.equals("")) {
					personLogin2(edit);
				}
			}
		});
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Bound to the main thread, so every case may update listview directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what = 1 comes from personLogin2. Entries with count "0" are dropped; for example,
			// counts "2", "0", "5" leave two rows.
			case 1:
				List<RecentJob> list = (List<RecentJob>) msg.obj;
				list2 = new ArrayList<RecentJob>();
				Log.e("list的长度", list.size() + "");
				for (int i = 0; i < list.size(); i++) {
					Log.e("循环次数", i + "-----" + list.size());
					if (!list.get(i).getCount().equals("0")) {
						list2.add(list.get(i));
					}
				}
				if (list != null) {
					// bits_2 is empty, so JobAdapter shows no photos until viewImage posts what =
					// 30.
					List<Bitmap> bits_2 = new ArrayList<Bitmap>();
					JobAdapter adapter3 = new JobAdapter(
							CompanyRegisterCheckTwo.this, list2, bits_2);
					listview.setAdapter(adapter3);
					viewImage(list2);
				}
				break;
			// what = 2 comes from personLogin1. A null list is ignored, and if every entry has
			// count "0" the adapter is not replaced, so the previous rows stay.
			case 2:
				list = (List<RecentJob>) msg.obj;
				if (list == null) {
					break;
				}
				list1 = new ArrayList<RecentJob>();
				Log.e("list的长度", list.size() + "");
				for (int i = 0; i < list.size(); i++) {
					Log.e("循环次数", i + "-----" + list.size());
					if (!list.get(i).getCount().equals("0")) {
						list1.add(list.get(i));
					}
				}
				if (list1 != null && list1.size() != 0) {
					List<Bitmap> bits_2 = new ArrayList<Bitmap>();
					JobAdapter adapter2 = new JobAdapter(
							CompanyRegisterCheckTwo.this, list1, bits_2);
					listview.setAdapter(adapter2);
					viewImage(list1);
				}
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "搜索的人名不存在", Toast.LENGTH_SHORT).show();
				break;
			// what = 30 comes from viewImage: index 0 holds the list and index 1 the bitmaps, in
			// the same order.
			case 30:
				List<Object> gs_list = (List<Object>) msg.obj;
				if (list_data_1 != null) {
					list_data_1.clear();
				}
				list_data_1 = (List<RecentJob>) gs_list.get(0);
				List<Bitmap> bit = (List<Bitmap>) gs_list.get(1);
				JobAdapter adapter = new JobAdapter(CompanyRegisterCheckTwo.this,list_data_1, bit);
				listview.setAdapter(adapter);
				break;
			}
		};
	};

	class JobAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private List<RecentJob> list;
		/**
		 * Indexed by the same position as list.
		 */
		private List<Bitmap> bit;

		public JobAdapter(Context context, List<RecentJob> list,
				List<Bitmap> bit) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
			this.bit = bit;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_company_signcheck_icon, parent, false);
				viewHolder.item_comsign_img = (ImageView) convertView
						.findViewById(R.id.item_comsign_img);
				viewHolder.item_comsign_name = (TextView) convertView
						.findViewById(R.id.item_comsign_name);
				viewHolder.item_comsign_icon_one = (TextView) convertView
						.findViewById(R.id.item_comsign_icon_one);
				viewHolder.item_comsign_icon_two = (TextView) convertView
						.findViewById(R.id.item_comsign_icon_two);
				viewHolder.item_comsign_icon_main = (TextView) convertView
						.findViewById(R.id.item_comsign_icon_main);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The cast requires the image view's background to be an AnimationDrawable; it is
			// started on every bind and sits behind the photo.
			AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.item_comsign_img.getBackground();
			animationDrawable.start();
			// Photos are set only when there is exactly one bitmap per entry; for example, three
			// entries with an empty bitmap list show no photos.
			if(bit.size()==list.size()){
				viewHolder.item_comsign_img.setImageBitmap(bit.get(position));
			}
			viewHolder.item_comsign_name.setText(list.get(position).getName());
			viewHolder.item_comsign_icon_main.setText(list.get(position)
					.getCount());
			viewHolder.item_comsign_icon_one.setText("登记");
			return convertView;
		}

		class ViewHolder {
			ImageView item_comsign_img;
			TextView item_comsign_name;
			TextView item_comsign_icon_one;
			TextView item_comsign_icon_main;
			TextView item_comsign_icon_two;
		}

	}

	// 点击事件
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Intent intent1 = getIntent();
		String id_ = intent1.getStringExtra("id");
		intent.putExtra("id", id_);
		// uid comes from the tapped entry itself, through the adapter's getItem.
		intent.putExtra("uid", ((RecentJob) parent.getItemAtPosition(position)).getUid());
		// With no search term, opens the detail screen for the fixed date in "adddata". With a
		// search term, opens CompanyRegisterCheckThree, which lists that person's dates, and no
		// "data" extra is passed.
		if (intent1.getStringExtra("search").equals("null")) {
			intent.putExtra("data", intent1.getStringExtra("adddata"));
			intent.setClass(this, CompanyRegisterDataCheck.class);
		} else {
			intent.setClass(this, CompanyRegisterCheckThree.class);
		}
		startActivity(intent);
	}

	/*
	 * 按日期和搜索条件加载登记列表
	 */
	private void personLogin1() {
		// Always sends jid, and sends add_date and search only when those extras are not the
		// string "null". The result goes to the handler as what = 2, and failures are only logged,
		// so no list appears.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Intent intent = getIntent();
					Map<String, String> params = new HashMap<String, String>();
					params.put("jid", intent.getStringExtra("id"));
					if (!intent.getStringExtra("adddata").equals("null")) {
						params.put("add_date",
								intent.getStringExtra("adddata"));
					}
					if (!intent.getStringExtra("search").equals("null")) {
						params.put("search", intent.getStringExtra("search"));
					}
					String json = HttpClient.sendPostRequest("https://www.app-server.example/Api/Bus/reg/regSearch"+Constant.ACCESS_TOKEN,
							params, "utf-8");
					JSONObject jsonobj = new JSONObject(json);
					String da = jsonobj.getString("data");
					Log.e("~~~~~~~~~~", json);
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					Message msg = new Message();
					msg.what = 2;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("错误", e.toString());
				}
			}
		}).start();
	}

	private void personLogin2(final String searchName) {
		// Uses the same endpoint as personLogin1 but takes search from the typed name instead of
		// the intent's "search" extra.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Intent intent = getIntent();
					String id = intent.getStringExtra("id");
					Map<String, String> params = new HashMap<String, String>();
					params.put("jid", id);
					params.put("search", searchName);
					if (!intent.getStringExtra("adddata").equals("null")) params.put("add_date", intent.getStringExtra("adddata"));
					String json = HttpClient.sendPostRequest(
							"https://www.app-server.example/Api/Bus/reg/regSearch"+Constant.ACCESS_TOKEN, params, "utf-8");
					JSONObject jsonobj = new JSONObject(json);
					String da = jsonobj.getString("data");

					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					Message msg = new Message();
					// The server's "data" is the text "null" when no one matches; that case and
					// any exception both show the not-found toast through what = 3.
					if (da.equals("null")) {
						handler.sendEmptyMessage(3);
					} else {
						Log.e("~~~~~~~~~", json);
						msg.what = 1;
						msg.obj = list;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
					e.printStackTrace();
					Log.e("错误", e.toString());
				}
			}
		}).start();
	}

	/** 计算图片的缩放比例 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Takes the smaller of the rounded height and width ratios and never goes below 1. For
		// example, an 800×600 image requested at 200×200 gives ratios 4 and 3, so 3; a 150×100
		// image needs no scaling and stays 1.
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// The smaller ratio shrinks the image less, so the decoded side with that ratio stays
			// near its requested size.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			System.out.println("inSampleSize====" + inSampleSize);
			if (inSampleSize < 1) {
				inSampleSize = 1;
			}
		}
		return inSampleSize;
	}

	/*
	 * 在后台线程加载头像, 全部加载完后通知 handler
	 */
	public void viewImage(final List<RecentJob> list2) {
		// Photos are fetched one at a time in list order, each from the server host plus the
		// entry's photo path, so bits grows in step with the entries.
		if (list2 != null && !list2.isEmpty()) {
			Log.e("进入了取图片的方法", "进入了取图片的方法");
			// count is compared with bits.size() after each entry, so the message is sent only
			// once every entry has a bitmap.
			final int count = list2.size();
			String path = "http://www.app-server.example/"+list2.get(0).getPhoto();
			if (!TextUtils.isEmpty(path)) {
				new Thread() {
					public void run() {
						List<RecentJob> list1 = list2;
						Bitmap bitmap;
						List<Bitmap> bits = new ArrayList<Bitmap>();
						for (int i = 0; i < list1.size(); i++) {
							String path_list = "http://www.app-server.example/"+list1.get(i).getPhoto();
							try {
								URL url = new URL(path_list);
								HttpURLConnection connection = (HttpURLConnection) url
										.openConnection();
								connection.setRequestMethod("GET");
								// 5 * 1000 ms gives 5 seconds to connect.
								connection.setConnectTimeout(5 * 1000);
								int code = connection.getResponseCode();
								if (code == 200) {
									InputStream inputStream = connection
											.getInputStream();
									BitmapFactory.Options options = new BitmapFactory.Options();
									// RGB_565 uses two bytes per pixel instead of four for
									// ARGB_8888.
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									options.inPurgeable = true;
									bitmap = BitmapFactory.decodeStream(
											inputStream, null, options);
									if (bitmap != null) {
										bits.add(bitmap);
									} else {
										Resources res = CompanyRegisterCheckTwo.this
												.getResources();
										Bitmap bmp = BitmapFactory
												.decodeResource(res,
														R.drawable.fail);
										bits.add(bmp);
									}
								} else {
									Resources res = CompanyRegisterCheckTwo.this
											.getResources();
									Bitmap bmp = BitmapFactory.decodeResource(
											res, R.drawable.fail);
									bits.add(bmp);
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								Resources res = CompanyRegisterCheckTwo.this
										.getResources();
								Bitmap bmp = BitmapFactory.decodeResource(
										res, R.drawable.fail);
								bits.add(bmp);
							}
							// Checked inside the loop, so it fires at the last entry; the list
							// posted is the same one passed in, paired with bits.
							if (bits.size() == count) {
								Log.e("线程里的bits大小", bits.size() + "");
								Message m = new Message();
								m.what = 30;
								List<Object> list_1 = new ArrayList<Object>();
								list_1.add(list2);
								list_1.add(bits);
								m.obj = list_1;
								handler.sendMessage(m);
							}
						}
					};
				}.start();
			}
		}
	}
}
