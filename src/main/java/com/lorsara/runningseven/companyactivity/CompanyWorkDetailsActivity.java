/*
 * Shows one work arrangement passed in through the launching Intent, loads the users tied to it
 * with their photos, and lets the arrangement text be edited and posted back. onCreate fills the
 * views from Intent extras and starts MycollectionData, whose background thread parses the user
 * list and sends message 0 to the handler. The handler stores each user id in list_content and
 * calls viewImage, which downloads one bitmap per user and sends message 2 once every image is in,
 * so the adapter can pair names and images by position. Confirming an edit, from the button or
 * from back after an edit, runs updata, which posts the ids, times and text and finishes through
 * message 3 or 4.
 */
package com.lorsara.runningseven.companyactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.lorsara.runningseven.fragment.CompanyMessageFragmentOne;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.CustomProgressDialog;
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

/**
 * 
 * 用工企业安排详情
 * 
 */
public class CompanyWorkDetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so one dialog is shared by every instance; it is created lazily against the current
	 * activity and nulled on stop so the next start builds a fresh one.
	 */
	private static CustomProgressDialog progressDialog = null;
	TextView headerText;
	Button btn_header_right;
	HorizontalListView Details_listview;
	TextView details_start_time;
	TextView details_end_time;
	TextView lg_details_start_time;
	TextView lg_details_end_time;
	EditText details_content;
	ImageView Work_imge;
	ImageView Work_imge_tj;
	TextView Work_tv_namea;
	private ImageButton btn_back;
	String content;
	String addtime;
	String starttime;
	String endtime;
	String job_start;
	String job_end;
	List<Resume> listresume = new ArrayList<Resume>();
	Resume resume;
	Button work_btn;
	String cid;
	List<RecentJob> listcontent;
	String name;
	String uid;
	/**
	 * User ids in the order the server listed them; appended to by message 0 and read by updata to
	 * build the uid[i] form keys.
	 */
	private List<String> list_content = new ArrayList<String>();
	List<String> list_uid;
	/**
	 * Bitmaps in the same order as listcontent, appended to by the download thread; its size
	 * reaching the user count is what triggers the adapter.
	 */
	private List<Bitmap> bits = new ArrayList<Bitmap>();
	private InputMethodManager imm = null;// 定义软件盘
	/**
	 * Stays -1 until the edit button sets it to 1; onKeyDown uses it to choose between finishing
	 * at once and asking whether to submit.
	 */
	private int mark = -1;
	private Button com_work_updata;
	private Button com_work_queding;

	/**
	 * 显示进度对话框
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("拼命加载中...");
		}
		progressDialog.show();
	}

	/**
	 * 隐藏进度对话框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Created during field initialisation on the main thread, so every message below is handled
	 * there: 0 user list loaded, 2 all images ready, 3 update succeeded, 4 update failed or text
	 * unchanged.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				listcontent = (List<RecentJob>) msg.obj;
				if (listcontent != null && listcontent.size() > 0) {
					for (int i = 0; i < listcontent.size(); i++) {
						list_content.add(listcontent.get(i).getId());
					}
				}
				// Called even for a null or empty list; viewImage then does nothing and no adapter
				// is set.
				viewImage(listcontent);

			}

			if (msg.what == 2) {
				bits = (List<Bitmap>) msg.obj;
				// The adapter is only attached here, after the images, so names never show before
				// their pictures are ready.
				MsgListAdapter adapter = new MsgListAdapter(CompanyWorkDetailsActivity.this, listcontent, bits);
				Details_listview.setAdapter(adapter);
			}
			// 数据修改失败或内容未修改
			if (msg.what == 4) {

				// The caller already received RESULT_OK from the confirm dialog before updata ran,
				// so this finish returns that result even though nothing was saved.
				finish();
			}
			// 数据修改成功
			if (msg.what == 3) {
				finish();
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_work_details_activity);
		com_work_updata = (Button) findViewById(R.id.com_work_updata);
		com_work_queding = (Button) findViewById(R.id.com_work_queding);
		com_work_updata.setOnClickListener(this);
		com_work_queding.setOnClickListener(this);
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("安排详情");
		details_start_time = (TextView) findViewById(R.id.details_start_time);
		details_end_time = (TextView) findViewById(R.id.details_end_time);
		lg_details_start_time = (TextView) findViewById(R.id.lg_details_start_time);
		lg_details_end_time = (TextView) findViewById(R.id.lg_details_end_time);
		details_content = (EditText) findViewById(R.id.details_content);
		Work_tv_namea = (TextView) findViewById(R.id.Work_tv_namea);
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
		// starttime and endtime must be numeric strings of seconds since the epoch; getStrTime
		// parses them, and a missing or non-numeric extra makes Long.valueOf throw
		// NumberFormatException.
		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		addtime = intent.getStringExtra("addtime");
		starttime = intent.getStringExtra("starttime");
		endtime = intent.getStringExtra("endtime");
		job_start = intent.getStringExtra("job_start");
		job_end = intent.getStringExtra("job_end");
		cid = intent.getStringExtra("cid");
		name = intent.getStringExtra("name");
		Details_listview = (HorizontalListView) findViewById(R.id.Details_listview);
		details_content.setText(content);
		details_content.requestFocus();
		// The text starts read-only; only the edit button makes it focusable again.
		details_content.setFocusable(false);
		details_content.setFocusableInTouchMode(false);
		String statme = getStrTime(starttime);
		String edtme = getStrTime(endtime);
		lg_details_end_time.setText(job_end);
		lg_details_start_time.setText(job_start);
		details_start_time.setText(statme);
		details_end_time.setText(edtme);
		MycollectionData();
		ExitApplication.getInstance().addActivity(this);
	}

	// 消息联系人群数据
	public void MycollectionData() {
		new Thread() {
			@Override
			public void run() {
				try {

					Map<String, String> map = new HashMap<String, String>();
					map.put("cid", cid);
					// Runs on a worker thread because network calls are not allowed on the main
					// thread; cid is sent as the only query parameter.
					String collection = HttpClient.Get("https://www.jobsite.example/Api/Bus/Chat/getuserlist" + Constant.ACCESS_TOKEN, map, null);
					JSONObject jsonO = new JSONObject(collection);
					// The response must have a "data" field holding a JSON array of RecentJob
					// objects; any failure here is only logged, no message is sent, and the list
					// and images stay empty.
					String da = jsonO.getString("data");
					List<RecentJob> list = JSON.parseObject(da, new TypeReference<List<RecentJob>>() {
					});
					Message msg = new Message();
					msg.what = 0;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {

					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			}
		}.start();
	}

	/**
	 * 接收图片
	 */
	public void viewImage(final List<RecentJob> list) {
		if (list != null && list.size() > 0) {
			// The user count is captured once; the thread reports only when bits reaches exactly
			// this many entries.
			final int count = listcontent.size();
			final String path = "http://www.jobsite.example/" + listcontent.get(0).getPhoto();

			if (TextUtils.isEmpty(path)) {
				Toast.makeText(this, " 路径不为空", Toast.LENGTH_SHORT).show();
			} else {
				new Thread() {
					@Override
					public void run() {
						List<RecentJob> listcontent = list;
						for (int i = 0; i < listcontent.size(); i++) {
							String path = "http://www.jobsite.example/" + listcontent.get(i).getPhoto();
							try {
								URL url = new URL(path);
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								conn.setRequestMethod("GET");
								conn.setConnectTimeout(5000);
								// Every user gets exactly one bitmap, with the default drawable
								// standing in on a non-200 response, so bits stays aligned with
								// listcontent by index.
								if (conn.getResponseCode() == 200) {
									InputStream is = conn.getInputStream();
									BitmapFactory.Options options2 = new BitmapFactory.Options();
									// RGB_565 stores 2 bytes per pixel instead of 4, so a 100x100
									// photo takes 20,000 bytes rather than 40,000.
									options2.inPreferredConfig = Bitmap.Config.RGB_565;
									Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, options2);
									// decodeStream returns null for data it cannot decode, which
									// also falls back to the default drawable.
									if (bitmap1 != null) {
										bits.add(bitmap1);

									} else {
										Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.boy_2);
										bits.add(bmp);
									}
								} else {
									bits.add(BitmapFactory.decodeResource(getResources(), R.drawable.boy_2));
								}

							} catch (MalformedURLException e1) {
								e1.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								bits.add(BitmapFactory.decodeResource(getResources(), R.drawable.boy_2));
							}
							// Checked after each user, so with three users the message goes out
							// right after the third bitmap is added.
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

	// 将日期转换成日期字符串
	public static String getStrTime(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		/* 此处传进来的是字符串，需要转化成long类型 */
		long lcc_time = Long.valueOf(cc_time);
		// Seconds are turned into milliseconds; for example "86400" becomes 86,400,000 ms,
		// formatted as 1970年01月02日 when the default zone is UTC.
		String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

	/**
	 * Binds each RecentJob name and the bitmap at the same index into an item of the horizontal
	 * list.
	 */
	class MsgListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private List<RecentJob> list;
		List<Bitmap> bit;

		public MsgListAdapter(Context context, List<RecentJob> list, List<Bitmap> bit) {

			this.context = context;
			this.list = list;
			this.bit = bit;
			if (context != null) {
				mInflater = LayoutInflater.from(context);
			}

		}

		@Override
		public int getCount() {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.viewitem, parent, false);
				viewHolder.Work_tv_namea = (TextView) convertView.findViewById(R.id.Work_tv_namea);
				viewHolder.Work_imgea = (ImageView) convertView.findViewById(R.id.Work_imgea);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Reset on every bind because recycled item views keep what their last position set.
			viewHolder.Work_imgea.setBackgroundResource(R.drawable.head);
			if (list != null) {

				// The bitmap is only used when there is one per user, otherwise only the
				// background drawable shows.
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

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.com_work_updata:
			// Editing clears the old text entirely, so the user types the new arrangement from
			// scratch.
			mark = 1;
			details_content.setFocusableInTouchMode(true);
			details_content.setFocusable(true);
			details_content.requestFocus();
			details_content.setText("");
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(details_content, 0);
			break;
		// imm is only set by the edit button, so confirming without editing skips hiding the
		// keyboard.
		case R.id.com_work_queding:
			details_content.setFocusable(false);
			details_content.setFocusableInTouchMode(false);
			if (imm != null) {
				imm.hideSoftInputFromWindow(details_content.getWindowToken(), 0); // 隐藏软键盘
			}
			new AlertDialog.Builder(this).setTitle("提示").setMessage("是否确定修改").setIcon(R.drawable.alertdialog_left_selector).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// RESULT_OK is set before the request starts, so the caller gets it whether
					// the update succeeds, fails or is skipped.
					CompanyWorkDetailsActivity.this.setResult(RESULT_OK);
					updata();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					CompanyWorkDetailsActivity.this.finish();
				}
			}).show();

			break;
		default:
			break;
		}
	}

	/**
	 * Returns true for every key, so no key event reaches the default handling; only a first back
	 * press, not a repeat, acts.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (mark == -1) {
				finish();
			} else {
				// The cancel button stops this dialog; the confirm path leaves it showing until
				// onDestroy stops it.
				startProgressDialog();
				new AlertDialog.Builder(this).setTitle("提示").setMessage("是否确定修改").setIcon(R.drawable.alertdialog_left_selector).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						CompanyWorkDetailsActivity.this.setResult(RESULT_OK);
						updata();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						CompanyWorkDetailsActivity.this.finish();
						stopProgressDialog();
					}
				}).show();
			}
		}
		return true;
	}

	// 修改安排
	public void updata() {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					Intent intent = getIntent();
					/** 用户的IDs */
					for (int i = 0; i < list_content.size(); i++) {
						// Ids become indexed form keys; two users give uid[0] and uid[1].
						map.put("uid[" + i + "]", list_content.get(i));
					}
					/** 开始时间 */
					map.put("start_time", intent.getStringExtra("starttime"));
					/** 结束时间 */
					map.put("end_time", intent.getStringExtra("endtime"));
					/** 开始时间描述 */
					map.put("job_start", intent.getStringExtra("job_start"));
					/** 结束时间描述 */
					map.put("job_end", intent.getStringExtra("job_end"));
					/** 内容 */
					map.put("chat_content", details_content.getText().toString());
					// jid comes from a static field of CompanyMessageFragmentOne, so it holds
					// whatever that fragment last stored there.
					map.put("jid", CompanyMessageFragmentOne.id);
					map.put("cid", cid);

					// 内容未修改时不提交
					if (intent.getStringExtra("content") != null && intent.getStringExtra("content").equals(details_content.getText().toString())) {
						handler.sendEmptyMessage(4);
						return;
					}
					String da = HttpClient.sendPostRequest(Constant.BUS_JOB_ADDCHAT + Constant.ACCESS_TOKEN, map, "utf-8");
					Log.e("map==>", map.toString());
					JSONObject jsonO = new JSONObject(da);
					String message = jsonO.getString("message");
					// Only an exact "success" message counts as saved; anything else finishes
					// through message 4.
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

	@Override
	protected void onDestroy() {
		// Dismisses the shared dialog so it is not left attached to this activity's window.
		stopProgressDialog();
		super.onDestroy();
	}

}
