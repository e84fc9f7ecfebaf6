/*
 * Shows the company user's saved resumes in a pull-to-refresh list, loading data on background
 * threads and handing the results to the main thread through one Handler keyed by message codes.
 * collectioncData fetches the first page and posts code 1. collectioncData2 fetches page p and
 * posts code 2 to append it, or posts code 3 and clears mark when the server returns empty data.
 * After each list arrives the adapter is rebuilt without photos; viewImage then downloads every
 * photo and posts code 30, which rebuilds the adapter again with the bitmaps.
 */
package com.lorsara.runningseven.companyactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.MyDialogLoading;
import com.lorsara.runningseven.PersonInfoShowActivity;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.Resume;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.CustomProgressDialog;
import com.lorsara.runningseven.view.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CompanyMyCollectActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private RadioButton collectPerson;
	private RadioButton collectCompany;
	private TextView pageTitle;
	private ImageButton backBtn;
	private Button rightBtn;
	private XListView mListView;
	private ImageButton btn_back;
	private ResumeAdapter resumeAdapter;
	/**
	 * Static, so one dialog is shared by every instance; stopProgressDialog nulls it, so the next
	 * start builds a fresh one bound to the current activity.
	 */
	private static CustomProgressDialog progressDialog = null;
	/**
	 * Holds only the most recent code 2 page until its entries are copied into list.
	 */
	private List<Resume> list_1;// 第二次加载的list
	/**
	 * Page number sent as the p parameter; reset to 1 on refresh and raised by one on every
	 * load-more pull.
	 */
	private int p = 1;
	/**
	 * Stays true until a page comes back with empty data; while false, onLoadMore skips the
	 * request. It is written on the fetch thread and read on the main thread.
	 */
	private Boolean mark = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_my_collect_layout);

		// 设置公共头部
		pageTitle = (TextView) findViewById(R.id.title);
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		rightBtn = (Button) findViewById(R.id.btn_header_right);
		pageTitle.setText("我的收藏");
		rightBtn.setVisibility(View.GONE);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		collectPerson = (RadioButton) findViewById(R.id.collect_person);
		collectCompany = (RadioButton) findViewById(R.id.collect_company);
		
		//初始化列表控件
		mListView = (XListView) findViewById(R.id.my_collect_list);
		mListView.setOnItemClickListener(this);
		// 设置xListView的监听者
		mListView.setXListViewListener(this);
		// The first page is requested here and again in onResume, which runs right after onCreate
		// on a fresh start.
		mListView.setPullLoadEnable(true);
		collectioncData();

		ExitApplication.getInstance().addActivity(this);

	}

	/**
	 * Rows currently shown: replaced by code 1, extended by code 2, and indexed by onItemClick and
	 * by the code 30 scroll step.
	 */
	List<Resume> list = null;

	/**
	 * Runs on the main thread; the fetch and image threads never touch views and only post
	 * messages here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 1) {
					list = (List<Resume>) msg.obj;
					// A null or empty first page hides the list instead of showing an empty
					// adapter.
					if (list == null || list.size() == 0) {
						mListView.setVisibility(View.GONE);
						stopProgressDialog();
					} else {
						// The adapter gets an empty bitmap list so rows render at once with the
						// loading animation; viewImage supplies the photos later.
						List<Bitmap> bits_2 = new ArrayList<Bitmap>();
						ResumeAdapter adapter2 = new ResumeAdapter(CompanyMyCollectActivity.this, list, bits_2);
						mListView.setAdapter(adapter2);
						viewImage(list);
						stopProgressDialog();
					}
				}
				if(msg.what == 3){
					Toast.makeText(CompanyMyCollectActivity.this, "抱歉，没有更多数据", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == 30) {
					List<Bitmap> bits = new ArrayList<Bitmap>();
					bits = (List<Bitmap>) msg.obj;
					ResumeAdapter adapter = new ResumeAdapter(CompanyMyCollectActivity.this, list, bits);
					mListView.setAdapter(adapter);
					// 定位到加载更多部分的第一条
					if (list.size() > 10) {
						// Scrolls to the start of the last block of ten rows. With 25 rows, (24 /
						// 10) * 10 = 20; with 20 rows, (19 / 10) * 10 = 10. With ten or fewer rows
						// there is no scroll.
						int select = ((list.size() - 1) / 10) * 10;
						mListView.setSelection(select);
					}
					stopProgressDialog();
				}
				if (msg.what == 2) {
					list_1 = (List<Resume>) msg.obj;
					// If code 2 arrives before any first page, the appended page becomes the whole
					// list.
					if (list == null) {
						list = new ArrayList<Resume>();
					}
					for (int i = 0; i < list_1.size(); i++) {
						list.add(list_1.get(i));
					}

					if (list == null || list.size() == 0) {
					} else {
						List<Bitmap> bits_2 = new ArrayList<Bitmap>();
						ResumeAdapter adapter2 = new ResumeAdapter(CompanyMyCollectActivity.this, list, bits_2);
						mListView.setAdapter(adapter2);
						stopProgressDialog();
						// Photos for the whole merged list are downloaded again, not just the new
						// page.
						viewImage(list);
					}
				}
			}
		}
	};

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("拼命加载中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public static int chat_id;
	public static int phone_id;
	public static int delete_id;

	/**
	 * Sends no page parameter. An empty data string posts a null list, which the handler treats as
	 * no rows. If message is not success or any step throws, nothing is posted and the list and
	 * dialog stay as they were.
	 */
	private void collectioncData() {// 获取我的收藏
		new Thread() {
			public void run() {
				String collectioncUrl = null;
				// This local list shadows the field; the field is only set on the main thread from
				// the message.
				List<Resume> list = null;
				try {
					collectioncUrl = HttpClient.sendGetRequest("https://www.app-host.example/Api/Bus/Collect" + Constant.ACCESS_TOKEN, null, null);
					JSONObject data = new JSONObject(collectioncUrl);
					Log.e("从数据库取到data的值->", data + "");
					if (data.getString("message").equals("success")) {
						String da = data.getString("data");

						if (da.equals("")) {
							Message msg = new Message();
							msg.obj = list;
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Log.e("从数据库取到的值->", da);
							list = JSON.parseObject(da, new TypeReference<List<Resume>>() {
							});
							Message msg = new Message();
							msg.obj = list;
							msg.what = 1;
							handler.sendMessage(msg);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			};
		}.start();
	}
	/**
	 * Hits the same endpoint through HttpClient.Get with a p entry in the map. Empty data marks
	 * the end of the list; otherwise the page is posted as code 2 for appending.
	 */
	private void collectioncData2() {// 获取我的收藏刷新或则加载更多
		new Thread() {
			public void run() {
				String authUrl = null;
				List<Resume> list = null;
				try {
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("p", p + "");
					// 请求页码
					authUrl = HttpClient.Get("https://www.app-host.example/Api/Bus/Collect" + Constant.ACCESS_TOKEN, maps, null);
					JSONObject data = new JSONObject(authUrl);
					Log.e("从数据库取到data的值->", data + "");
					if (data.getString("message").equals("success")) {
						String da = data.getString("data");

						if (da.equals("")) { 
							mark = false;
							handler.sendEmptyMessage(3);
						} else {
							Log.e("从数据库取到2的值->", da);
							list = JSON.parseObject(da, new TypeReference<List<Resume>>() {
							});
							Message msg = new Message();
							msg.obj = list;
							msg.what = 2;
							handler.sendMessage(msg);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			};
		}.start();
	}

	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no access token, MyDialogLoading is shown with lg_mark 2 and an empty callback
		// instead of opening the resume.
		if(Constant.ACCESS_TOKEN==null){
			int lg_mark = 2;
			MyDialogLoading dialog = new MyDialogLoading(lg_mark, this, new MyDialogLoading.OnCustomDialogListener() {
				@Override
				public void back(String str) {
				}
			});
			dialog.show();
		}else{
			Intent intent = new Intent(CompanyMyCollectActivity.this, PersonInfoShowActivity.class);
			// The position is shifted down by one before indexing list, so list view position 1
			// opens the first resume.
			intent.putExtra("uid", list.get(position-1).getUid() );
			intent.putExtra("mark", "1");
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("进入了函数", "aaaa");
		collectioncData();
	}
	
	/**
	 * Downloads each resume's photo in list order on one background thread. Once there is one
	 * bitmap per resume, it posts them all as code 30, so bitmap index matches row index. A
	 * non-200 response, an undecodable stream or an IO error each put the fail drawable in that
	 * slot.
	 */
	public void viewImage(final List<Resume> resumes) { // 加载图片的方法
		if (resumes != null) {
			Log.e("进入了取图片的方法", "进入了取图片的方法");
			final int count = resumes.size();
			String path = "http://www.app-host.example/" + resumes.get(0).getPhoto();
			if (!TextUtils.isEmpty(path)) {
				new Thread() {
					public void run() {
						List<Resume> items = resumes;
						List<Bitmap> bits = new ArrayList<Bitmap>();
						for (int i = 0; i < items.size(); i++) {
							String path = "http://www.app-host.example/" + items.get(i).getPhoto();
							URL url;
							try {
								url = new URL(path);
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								conn.setRequestMethod("GET");
								// Five-second connect timeout per photo; the downloads run one
								// after another.
								conn.setConnectTimeout(5000);
								if (conn.getResponseCode() == 200) {
									InputStream is = conn.getInputStream();
									BitmapFactory.Options options = new BitmapFactory.Options();
									// RGB_565 stores two bytes per pixel instead of four, halving
									// the memory of each decoded photo.
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
									if (bitmap != null) {
										bits.add(bitmap);
									} else {
										Bitmap bmp = BitmapFactory.decodeResource(getResources(),
												R.drawable.fail);
										bits.add(bmp);
									}
								} else {
									Bitmap bmp = BitmapFactory.decodeResource(getResources(),
											R.drawable.fail);
									bits.add(bmp);
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								bits.add(BitmapFactory.decodeResource(getResources(), R.drawable.fail));
							}
							// Checked inside the loop, so the message goes out right after the
							// last slot is filled.
							if (bits.size() == count) {
								Log.e("线程里的bits大小", bits.size() + "");
								Message m = new Message();
								m.what = 30;
								m.obj = bits;
								handler.sendMessage(m);

							}
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Renders one resume per row. bit is either empty while rows are still loading, or holds one
	 * bitmap per resume in list order.
	 */
	class ResumeAdapter extends BaseAdapter {
		private List<Resume> list;
		private LayoutInflater mInflater;
		private Context context;
		private List<Bitmap> bit;

		public ResumeAdapter(Context context, List<Resume> list, List<Bitmap> bit) {
			this.context = context;
			this.list = list;
			this.bit = bit;
			if (context != null) {
				mInflater = LayoutInflater.from(context);
			}
		}

		@Override
		public int getCount() {
			return null != list ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_resume_list_layout, parent, false);
				viewHolder.head = (ImageView) convertView.findViewById(R.id.resume_head);
				viewHolder.lg_resume_worktimes_bg = (ImageView) convertView.findViewById(R.id.lg_resume_worktimes_bg);
				viewHolder.name = (TextView) convertView.findViewById(R.id.resume_person_name);
				viewHolder.age = (TextView) convertView.findViewById(R.id.resume_person_age);
				viewHolder.career = (TextView) convertView.findViewById(R.id.resume_person_career);
				viewHolder.loc = (TextView) convertView.findViewById(R.id.resume_loc);
				viewHolder.reputation = (TextView) convertView.findViewById(R.id.resume_reputation);
				viewHolder.workTimes = (TextView) convertView.findViewById(R.id.resume_worktimes);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (bit == null || bit.size() <= 0) {
				// With no bitmaps yet, the head's background is cast to an animation and started
				// as a placeholder.
				AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.head.getBackground();
				// 开始执行动画
				animationDrawable.start();
			}
			// Photos are applied only when the counts match, so a bitmap is never shown on the
			// wrong row.
			if (bit.size() == list.size()) {
				Drawable drawable = new BitmapDrawable(bit.get(position));
				viewHolder.head.setBackgroundDrawable(drawable);
			}
			viewHolder.name.setText(list.get(position).getName());
			viewHolder.age.setText(list.get(position).getAge());
			viewHolder.loc.setText(list.get(position).getA_name());
			viewHolder.workTimes.setText(list.get(position).getPart_num() == null ? "0" : list.get(position)
					.getPart_num());
			// A missing part_num counts as 0. The flag tiers are under 5, 5 to 9, 10 to 19, 20 to
			// 49, and 50 or more; for example, 12 selects flag_3.
			String numa = list.get(position).getPart_num() == null ? "0" : list.get(position).getPart_num();
			int num = Integer.parseInt(numa);
			if (num < 5) {
				viewHolder.lg_resume_worktimes_bg.setBackgroundResource(R.drawable.flag_1);
			} else if (num >= 5 && num < 10) {
				viewHolder.lg_resume_worktimes_bg.setBackgroundResource(R.drawable.flag_2);
			} else if (num >= 10 && num < 20) {
				viewHolder.lg_resume_worktimes_bg.setBackgroundResource(R.drawable.flag_3);
			} else if (num >= 20 && num < 50) {
				viewHolder.lg_resume_worktimes_bg.setBackgroundResource(R.drawable.flag_4);
			} else if (num >= 50) {
				viewHolder.lg_resume_worktimes_bg.setBackgroundResource(R.drawable.flag_5);
			}

			countGoodEva(list.get(position).getRat_noe(), list.get(position).getRat_two(), list.get(position)
					.getRat_three(), viewHolder);

			// Only the exact string "女" selects the female icon; any other value shows the male
			// one.
			if (list.get(position).getSex().equals("女")) {
				fixSexIcon(R.drawable.sex_female, viewHolder);
			} else {
				fixSexIcon(R.drawable.sex_male, viewHolder);
			}
			return convertView;
		}

		/**
		 * Turns the three rating counts, with null read as 0, into a whole-number share of good
		 * ones: 2 good, 1 so-so and 0 bad give 200 / 3 = 66%. A zero total skips the division and
		 * shows 0.
		 */
		public void countGoodEva(String goodEva, String sosoEva, String badEva, ViewHolder viewHolder) {
			int good = Integer.parseInt(goodEva == null ? "0" : goodEva);
			int soso = Integer.parseInt(sosoEva == null ? "0" : sosoEva);
			int bad = Integer.parseInt(badEva == null ? "0" : badEva);
			if (((soso + bad + good) != 0)) {
				int goodRate = good * 100 / (soso + bad + good);
				viewHolder.reputation.setText("好评率" + goodRate + "%");
			} else {
				viewHolder.reputation.setText("好评率0");
			}
		}

		public void fixSexIcon(int rid, ViewHolder viewHolder) {
			Drawable male = getResources().getDrawable(rid);
			// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
			male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
			viewHolder.name.setCompoundDrawables(null, null, male, null);
		}

		class ViewHolder {
			ImageView head;
			ImageView lg_resume_worktimes_bg;
			TextView name;
			TextView age;
			TextView career;
			TextView loc;
			TextView reputation;
			TextView workTimes;
		}
	}

	@Override
	public void onRefresh() {
		startProgressDialog();
		// Refresh returns to page 1 and turns paging back on, then reuses the first-page request
		// rather than collectioncData2.
		p =1;
		mark = true;
		collectioncData();
		// The header and footer indicators stop at once, without waiting for the request thread.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// p is raised even when mark is false, so it keeps counting past the end until a refresh
		// resets it.
		p=p+1;
		if(mark){
		collectioncData2();
     	}
		onLoad();

	}

	/**
	 * Stops both pull indicators and labels the last refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");

	}

}
