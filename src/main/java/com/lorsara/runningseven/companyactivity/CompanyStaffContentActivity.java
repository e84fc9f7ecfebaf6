/*
 * Shows the applicants for one job as rows with a photo, a name and a checkbox, and lets the user
 * tick rows, filter them by name and go on to CompanyWorkActivity. onCreate reads the job and
 * schedule extras, then MycollectionData fetches the applicants on a background thread and posts
 * them to handler as message 0. The handler stores them in the static list and calls viewImage,
 * which downloads the photos on another thread and posts message 2 once there is one bitmap per
 * applicant. Only then is MsgListAdapter built and attached. The checked state is kept both in the
 * static isSelected map, keyed by row position, and in each Resume's checked flag; the work button
 * hands the list on through the static list2.
 */
package com.lorsara.runningseven.companyactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.Resume;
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

/**
 * 企业版面试邀请联系人列表
 */

@SuppressWarnings("deprecation")
public class CompanyStaffContentActivity extends Activity implements
		View.OnClickListener {
	TextView staff_title;
	CheckBox staff_cb;
	String content;
	LinearLayout staff_lll;
	RelativeLayout staff_rl_title;
	ImageButton staff_search_btn, btn_back,btn_header_search;
	/**
	 * Maps a row position to its checked state. It is replaced with all-false entries whenever an
	 * MsgListAdapter is built, so positions refer to the rows of the newest adapter.
	 */
	static HashMap<Integer, Boolean> isSelected;
	EditText staff_search_et;
	ListView staff_lv;
	/**
	 * Set from list when the work button is clicked, so the next screen reads the same Resume
	 * objects with their checked flags.
	 */
	public static List<Resume> list2;
	Button work_btn;
	TextView textcs;
	String job_id_b,lg_data_1,lg_data_2,lg_timestart,lg_timeend;
	ImageView Work_imge;
	LinearLayout staffs_search_ll;
	MsgListAdapter	 adapter;
	/**
	 * Replaced by the parsed server response in the handler, and stays empty until message 0
	 * arrives.
	 */
	public static List<Resume> list = new ArrayList<Resume>();
	boolean isShow = true;
	private int checkNum;
	/**
	 * Filled by the photo thread in list order, one bitmap per applicant, then replaced by the
	 * list carried in message 2.
	 */
	private List<Bitmap> bits = new ArrayList<Bitmap>();
	/**
	 * Maps a row index to an applicant name and is filled when message 2 arrives; the name search
	 * looks names up here by their index in list.
	 */
	Map<Integer,String> nameAll  = new HashMap<Integer, String>();



			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_staff_activity);
		btn_header_search=(ImageButton) findViewById(R.id.btn_header_search);
		work_btn = (Button) findViewById(R.id.staff_work_btn);
		staff_lll = (LinearLayout) findViewById(R.id.staff_lll);
		staff_cb = (CheckBox) findViewById(R.id.staff_cb);
		staff_search_btn = (ImageButton) findViewById(R.id.staff_search_btn);
		staff_search_et = (EditText) findViewById(R.id.staff_search_et);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		staff_cb.setOnClickListener(this);
		staff_search_btn.setOnClickListener(this);
		btn_header_search.setOnClickListener(this);
		work_btn.setOnClickListener(this);
		staff_title = (TextView) findViewById(R.id.staff_title);
		Intent intent = this.getIntent();
		content = intent.getStringExtra("content");
		String titleb = intent.getStringExtra("titlea");
		lg_data_1 = intent.getStringExtra("lg_data_1");
		lg_data_2 = intent.getStringExtra("lg_data_2");
		lg_timestart = intent.getStringExtra("lg_timestart");
		lg_timeend = intent.getStringExtra("lg_timeend");
		job_id_b = intent.getStringExtra("job_id_a");
		staff_title.setText(titleb);
		staff_lv = (ListView) findViewById(R.id.staff_lv);
		// The request uses job_id_b, so the extras must be read first; the list view has no
		// adapter until both the data and every photo have arrived.
		MycollectionData();		
		ExitApplication.getInstance().addActivity(this);

	}

	// 调动线程加载图片
	public void viewImage(final List<Resume> list) {
		// A null or empty list starts no download, so no adapter is created in that case.
		if (list != null && list.size() > 0) {
			final int size = list.size();
			String url = "http://www.staffapp.example/"
					+ list.get(0).getPhoto();
			if (TextUtils.isEmpty(url)) {
				Toast.makeText(this, " 路径不为空", Toast.LENGTH_SHORT).show();
			} else {
				// Photos are fetched one after another: photo i is requested only after photo i-1
				// has loaded, failed or timed out.
				new Thread() {
					public void run() {
						List<Resume> listp = list;
						for (int i = 0; i < listp.size(); i++) {
							String url = "http://www.staffapp.example/"
									+ listp.get(i).getPhoto();
							URL url2;
							try {
								url2 = new URL(url);
							
								HttpURLConnection conn = (HttpURLConnection) url2
										.openConnection();
								// 超时响应时间为5秒
								conn.setRequestMethod("GET");
								// The 5000 ms limit covers only connecting; no read timeout is set
								// here.
								conn.setConnectTimeout(5000);
								// 通过输入流获取图片流信息
								if (conn.getResponseCode() == 200) {

									InputStream is = conn.getInputStream();
									// 根据输入流信息获取Bitmap实例
									BitmapFactory.Options options = new BitmapFactory.Options();
									// RGB_565 stores 2 bytes per pixel instead of 4, which halves
									// the memory each photo takes and drops transparency.
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									Bitmap bit = BitmapFactory.decodeStream(is,
											null, options);
									// A body that doesn't decode, a non-200 status and an IO error
									// all add the boy_2 drawable instead, which keeps bits aligned
									// by index with list.
									if (bit != null) {
										bits.add(bit);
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
							// This is checked after each photo. With 3 applicants the message is
							// sent once the third bitmap is added and bits.size() equals 3.
							if (bits.size() == size) {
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
	 * The first Back press (repeat count 0) opens CompanyWorkActivity with the same job and
	 * schedule extras and tag "2", then passes the event to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent intent = new Intent(CompanyStaffContentActivity.this,
					CompanyWorkActivity.class);
			intent.putExtra("contenta", content);
			intent.putExtra("job_id",job_id_b);
			intent.putExtra("tag", "2");
			intent.putExtra("lg_data_1",lg_data_1);
			intent.putExtra("lg_data_2", lg_data_2);
			intent.putExtra("lg_timestart", lg_timestart);
			intent.putExtra("lg_timeend", lg_timeend);
			startActivity(intent);
		}
		
		return super.onKeyDown(keyCode, event);

	}

	// 人员列表Adapter
	public class MsgListAdapter extends BaseAdapter {

		// 相比于简单BaseAdapter,多了一个Tag
		private LayoutInflater mInflater;
		/**
		 * The rows this adapter shows: either the full list or the matches from a name search.
		 */
		private List<Resume> list;
		private Context context;
		List<Bitmap> bit;


		public MsgListAdapter(Context context, List<Resume> list,
			List<Bitmap> bit) {
			this.context = context;
			this.bit = bit;
			if (context != null) {
				mInflater = LayoutInflater.from(context);
			}
			this.list = list;
			// Each new adapter resets the shared static map. Ticks made under an earlier adapter
			// are lost from isSelected but stay in the Resume flags.
			isSelected = new HashMap<Integer, Boolean>();
			initDate();			
		}

		private void initDate() {
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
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

			// 页面构造器
			ViewHolder viewHolder = null;

			// convertView被复用
			if (convertView == null) {

				// 实例化页面构造器
				viewHolder = new ViewHolder();

				// 得到布局文件
				convertView = mInflater.inflate(
						R.layout.person_staff_listitem, parent,
						false);

				// 得到布局文件上的三个控件
				viewHolder.staff_namea = (TextView) convertView
						.findViewById(R.id.staff_namea);
				viewHolder.img_head = (ImageView) convertView
						.findViewById(R.id.staff_img_head);
				viewHolder.staff_cba = (CheckBox) convertView
						.findViewById(R.id.staff_cba);
				// 设置convertView的tag为viewHolder实例化的页面构造器
				convertView.setTag(viewHolder);
			} else {

				// convertView不为空，得到convertView的页面构造器
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (list != null) {
				// 更新页面即可
				viewHolder.img_head.setBackgroundResource(R.drawable.head);
				viewHolder.staff_namea.setText(list.get(position).getName());
				// The old listener is removed before setChecked, so restoring a recycled row's
				// state can't fire the listener of the row it showed before.
				viewHolder.staff_cba.setOnCheckedChangeListener(null);
				viewHolder.staff_cba.setChecked(isSelected.get(position));	
				
				// A filtered list is shorter than bit, so filtered rows show only the default head
				// image.
				if (bit.size() == list.size()) {
					if(list.size()>0){
					viewHolder.img_head.setImageBitmap(bit.get(position));
					}
				}
			}
			// A new listener is made for each bind and captures this row's position, so a tick
			// updates the matching Resume flag and isSelected entry.
			CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener(
					) {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					list.get(position).setCheked(isChecked);
					isSelected.put(position, isChecked);
					
				}
			};
			
	
			viewHolder.staff_cba.setOnCheckedChangeListener(checkListener);
		
			return convertView;
		}

		// 创建一个页面构造器
		class ViewHolder {
			CheckBox staff_cba;
			TextView staff_namea; // 昵称
			ImageView img_head; // 用户图像
		}

	}

	// 获取json字符串数据，绑定handler
	public void MycollectionData() {

		// The network call runs off the main thread, and the result reaches the views only through
		// handler.
		new Thread() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("job_id", job_id_b);
					// Asks for the applicants of job_id_b in state "30"; the access token is
					// appended to the URL.
					map.put("state", "30");
					String collection = HttpClient.Get("https://www.staffapp.example/Api/Bus/Job/applyed"
							+ Constant.ACCESS_TOKEN, map, null);
					// The "data" field is parsed as a JSON array of Resume. Any failure is only
					// logged and no message is sent, so the list stays empty.
					JSONObject json = new JSONObject(collection);
					String da = json.getString("data");
					List<Resume> list = JSON.parseObject(da,
							new TypeReference<List<Resume>>() {
							});
					Message msg = new Message();
					msg.what = 0;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			};
		}.start();
	}

	/**
	 * Message 0 carries the parsed applicants and starts the photo download; message 2 carries the
	 * photos and builds the adapter.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				list = (List<Resume>) msg.obj;
				viewImage(list);
			}

			if (msg.what == 2) {

				// nameAll is keyed by the index in the full list, which the name search relies on.
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						nameAll.put(i, list.get(i).getName());
					}
					bits = (List<Bitmap>) msg.obj;					
					adapter = new MsgListAdapter(
							CompanyStaffContentActivity.this, list, bits);					
					staff_lv.setAdapter(adapter);										
					
				}
			}

		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.staff_work_btn:
			Intent intent = new Intent(CompanyStaffContentActivity.this,
					CompanyWorkActivity.class);
			// The applicants go to the next screen through the static field, while the extras
			// carry the job and schedule values.
			list2 = list;
			
			intent.putExtra("job_id", job_id_b);
			intent.putExtra("contenta", content);
			intent.putExtra("lg_data_1",lg_data_1);
			intent.putExtra("lg_data_2", lg_data_2);
			intent.putExtra("lg_timestart", lg_timestart);
			intent.putExtra("lg_timeend", lg_timeend);
			intent.putExtra("tag", "2");
			startActivity(intent);
			break;
		// Select all or clear all: sets every isSelected entry and every Resume flag to the box's
		// state, then redraws the rows.
		case R.id.staff_cb:
			if (list != null) {
				if (staff_cb.isChecked()) {
					for (int i = 0; i < list.size(); i++) {
						isSelected.put(i, true);
						list.get(i).setCheked(true);
					}
					checkNum = list.size();					
					adapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < list.size(); i++) {
						isSelected.put(i, false);
						list.get(i).setCheked(false);						
					}
					checkNum = list.size();					
					adapter.notifyDataSetChanged();

				}
			}
			break;
		case R.id.staff_search_btn:
			// Keeps the applicants whose name contains the typed text and shows them through a new
			// adapter, which numbers the matches from 0. For example, with names Anna, Ben and
			// Hanna, searching "nna" shows Anna and Hanna as rows 0 and 1. An empty search matches
			// every name.
			String name = staff_search_et.getText().toString();
			if (!name.equals(null)) {
				Intent intenta = new Intent();
				List<Resume> list1 = new ArrayList<Resume>();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {				
							if(nameAll.get(i).contains(name)){
								list1.add(list.get(i));
							intenta.putExtra(i+"", list.get(i));
							}
				
					}
					adapter = new MsgListAdapter(
							CompanyStaffContentActivity.this, list1, bits);
					staff_lv.setAdapter(adapter);	
				}
			}
			break;
		// Each press flips staff_lll between visible and gone, and isShow records which press
		// comes next.
		case R.id.btn_header_search:
			if(isShow){
				staff_lll.setVisibility(View.VISIBLE);
				isShow = false;
			}else{
				staff_lll.setVisibility(View.GONE);
				isShow = true;
			}
			break;
		default:
			break;
		}
	}
}
