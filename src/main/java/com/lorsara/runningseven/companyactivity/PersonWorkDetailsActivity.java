/*
 * Shows the details of one work arrangement passed in through the launching Intent, then fetches
 * the people linked to it and a photo for each. onCreate fills the text views from Intent extras
 * and calls MycollectionData, whose background thread requests the user list for cid and posts the
 * parsed entries to handler with what 0. The handler stores them in listcontent and calls
 * viewImage, which downloads each photo on another thread and posts the bitmap list with what 2
 * once one bitmap exists per entry. The handler then binds listcontent and bits to the horizontal
 * list through MsgListAdapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.bean.Resume;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.HorizontalListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PersonWorkDetailsActivity extends Activity {
	private ImageButton btn_back;
	TextView headerText,details_start_time,details_end_time,lg_details_start_time,lg_details_end_time,details_content,
			Work_tv_namea;


	ImageView Work_imge,Work_imge_tj;
	HorizontalListView Details_listview;
	Button btn_header_right,work_btn;
	Resume resume;
	List<Resume> listresume = new ArrayList<Resume>();
	/**
	 * Copied from Intent extras in onCreate; starttime and endtime hold Unix seconds as decimal
	 * strings and go through getStrTime, the rest are shown as given.
	 */
	String addtime, content, starttime, endtime,job_start,job_end,uid,cid,name;
	/**
	 * Set on the main thread when handler receives what 0; viewImage reads its size as the number
	 * of bitmaps to wait for.
	 */
	List<RecentJob> listcontent;
	List<String> list_uid;
	/**
	 * Filled by the download thread in entry order, then reassigned to the same list when handler
	 * receives what 2.
	 */
	private List<Bitmap> bits = new ArrayList<Bitmap>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_work_details_activity);
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("工作安排");
		details_start_time = (TextView) findViewById(R.id.details_start_time);
		details_end_time = (TextView) findViewById(R.id.details_end_time);
		lg_details_start_time = (TextView) findViewById(R.id.lg_details_start_time);
		lg_details_end_time = (TextView) findViewById(R.id.lg_details_end_time);
		details_content = (TextView) findViewById(R.id.details_content);
		Work_tv_namea = (TextView) findViewById(R.id.Work_tv_namea);
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		addtime = intent.getStringExtra("addtime");
		starttime = intent.getStringExtra("starttime");
		endtime = intent.getStringExtra("endtime");
		job_start = intent.getStringExtra("job_start");
		job_end = intent.getStringExtra("job_end");
		cid=intent.getStringExtra("cid");
		name=intent.getStringExtra("name");
		Details_listview=(HorizontalListView)findViewById(R.id.Details_listview);
		details_content.setText(content);

		// getStrTime throws if either extra is missing or not a number, because it parses the
		// string with Long.valueOf.
		String statme = getStrTime(starttime);
		String edtme = getStrTime(endtime);
		lg_details_end_time.setText(job_end);
		lg_details_start_time.setText(job_start);
		details_start_time.setText(statme);
		details_end_time.setText(edtme);

		// Must come after cid is read from the Intent, because the request thread puts cid into
		// the query map.
		MycollectionData();
		ExitApplication.getInstance().addActivity(this);

	}

	public void MycollectionData() {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("cid",cid);
					// The response is parsed as a JSON object whose data field holds an array of
					// RecentJob records; a network or parse failure is caught below, and then
					// handler is never messaged.
					String collection = HttpClient.Get("https://www.app-server.example/Api/Bus/Chat/getuserlist"+ Constant.ACCESS_TOKEN, map, null);
					Log.e("collection=======>", collection);
					JSONObject obj = new JSONObject(collection);
					String da = obj.getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					// Only the finished list crosses to the UI thread, so the views are never
					// touched from this thread.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = list;
					PersonWorkDetailsActivity.this.handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("dev", "获取json字符串错误：" + e);
				}
			}
		}.start();

	}
	public void viewImage(final List<RecentJob> list) {
		if (list != null && !list.isEmpty()) {
			// listcontent was just set by handler to the same list, so size equals the number of
			// entries and of downloads.
			final int size = listcontent.size();
			final String path = "http://www.app-server.example/"+ listcontent.get(0).getPhoto();
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(PersonWorkDetailsActivity.this, " 路径不为空",Toast.LENGTH_SHORT).show();
			} else {
				new Thread() {

					@Override
					public void run() {
						List<RecentJob> listcontent=list;
						// Photos are fetched one after another, each from the server base plus the
						// entry's photo path, with a 5000 ms connect timeout.
						for (int i = 0; i < listcontent.size(); i++) {
							final String path = "http://www.app-server.example/"+ listcontent.get(i).getPhoto();
							URL url = null;
							Bitmap bit = null;
							try {
								url = new URL(path);
								HttpURLConnection conn = null;
								conn = (HttpURLConnection) url.openConnection();
								conn.setRequestMethod("GET");
								conn.setConnectTimeout(5000);
								// Only an HTTP 200 response is decoded; any other code, an
								// exception or an undecodable stream leaves bit null.
								if (conn.getResponseCode() == 200) {
									InputStream is = conn.getInputStream();
									BitmapFactory.Options opts = new BitmapFactory.Options();
									// RGB_565 stores two bytes per pixel, against four for
									// ARGB_8888.
									opts.inPreferredConfig = Bitmap.Config.RGB_565;// 让此位图的内存更小
									bit = BitmapFactory.decodeStream(is, null,opts);// 使用BitmapFactory工厂把输入流转成图片
								}
								} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Adding a placeholder on failure keeps bits aligned with entry
							// positions, so adapter position i shows entry i's photo or the
							// default.
							if (bit != null) {
								bits.add(bit);
							} else {
								Bitmap b2 = BitmapFactory.decodeResource(PersonWorkDetailsActivity.this.getResources(),
										R.drawable.boy_2);
								bits.add(b2);
							}
							// all images loaded: hand them to the UI thread
							if (bits.size() == size) {
								// For 3 entries this runs once, after the third bitmap is added
								// and bits.size() reaches 3.
								Message m = new Message();
								m.what = 2;
								m.obj = bits;
								PersonWorkDetailsActivity.this.handler.sendMessage(m);
							}
						}
					};
				}.start();
			}
		}
	}
	/**
	 * Created on the activity's main thread, so both list updates and setAdapter run there; what 0
	 * carries parsed entries, what 2 the bitmap list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				listcontent = (List<RecentJob>) msg.obj;
				viewImage(listcontent);
			}
			if (msg.what == 2) {
				bits = (List<Bitmap>) msg.obj;
				// A new adapter is built on each what 2 message, replacing any earlier one.
				MsgListAdapter adapter = new MsgListAdapter(PersonWorkDetailsActivity.this,listcontent, bits);
				Details_listview.setAdapter(adapter);
			}
		}
	};
	/**
	 * Binds each RecentJob to a viewitem row showing its name and photo; the bitmap list is read
	 * at the same position as the entry.
	 */
	class MsgListAdapter extends BaseAdapter {
		private Context context;
		private List<RecentJob> list;
		List<Bitmap> bit;
		private LayoutInflater mInflater;

		public MsgListAdapter(Context context, List<RecentJob> list,List<Bitmap> bit) {
			this.context = context;
			this.list = list;
			this.bit = bit;
			if (this.context != null) {
				mInflater = LayoutInflater.from(this.context);
			}
		}
		@Override
		public int getCount() {
			// A null list yields no rows instead of a NullPointerException.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views carry their ViewHolder in the tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.viewitem, parent,
						false);
				viewHolder.Work_tv_namea = (TextView) convertView.findViewById(R.id.Work_tv_namea);
				viewHolder.Work_imgea = (ImageView) convertView
						.findViewById(R.id.Work_imgea);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Reset on every bind so recycled rows always show the head drawable as background.
			viewHolder.Work_imgea.setBackgroundResource(R.drawable.head);
			if(list!=null){
				// Bitmaps are set only when there is exactly one per entry; otherwise the image
				// view keeps whatever it held before.
				if (bit.size() == list.size() && list.size() > 0) {
					viewHolder.Work_imgea.setImageBitmap(bit.get(position));
				}
				viewHolder.Work_tv_namea.setText(list.get(position).getName());
			}
			return convertView;
		}
		 class ViewHolder {
			TextView Work_tv_namea;
			ImageView Work_imgea;
		}
	}
	/**
	 * Turns a Unix timestamp in seconds, given as a decimal string, into a date in the pattern's
	 * year, month and day form, using the default time zone; for example "86400" becomes
	 * 86,400,000 ms, which is 1970-01-02 in UTC. A null or non-numeric string throws
	 * NumberFormatException.
	 */
	public static String getStrTime(String cc_time) {
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		long lcc_time = Long.valueOf(cc_time);
		// Multiplied by 1000 because Date takes milliseconds while the input is in seconds.
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

}
