/*
 * Shows two lists of evaluations in one pull-to-refresh XListView. Comments from the forComment
 * endpoint appear on start and under the second button; comments from the myComment endpoint
 * appear under the first button. Each fetch runs on a new thread, parses the JSON "data" string
 * into CommentBean lists with fastjson and posts the result to the handler under a message code.
 * The handler installs a fresh adapter, then calls a viewImage variant that downloads one avatar
 * per row on another thread and posts the bitmaps back under a second code. clickmark decides
 * which list refresh and load-more act on, while p/p1 and mark/mark1 track paging for each list
 * separately.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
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
import com.lorsara.runningseven.bean.CommentBean;
import com.lorsara.runningseven.companyactivity.CompanyHomepageActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CompanyEvaluationActivity extends Activity implements
View.OnClickListener, XListView.IXListViewListener {
	/**
	 * 自定义标题
	 */
	TextView headerText;
	/**
	 * 自定义标题右边
	 */
	Button btn_header_right;
	/**
	 * 头部左边
	 */
	ImageButton btn_back;
	/**
	 * 个人对我
	 */
	Button btn_companylogin1;
	/**
	 * 我对个人
	 */
	Button btn_register;
	/**
	 * 评价列表
	 */
	private XListView listview_evaluation;
	/**
	 * Label text for a row's rating, written by getView for each row it binds.
	 */
	String rating;
	/**
	 * Page number for the forComment list; reset to 1 by onRefresh and incremented by onLoadMore
	 * before each next-page request reads it.
	 */
	private int p = 1;
	/**
	 * Page number for the myComment list, kept the same way as p.
	 */
	private int p1 = 1;
	/**
	 * "2" means the forComment list is shown, which matches the first load in onCreate; "1" means
	 * the myComment list is shown.
	 */
	private String clickmark = "2";
	/**
	 * True while more forComment pages may exist; a page that returns empty data sets it false,
	 * and a fresh first page (message 0) sets it true again.
	 */
	private Boolean mark = true;
	/**
	 * Same paging flag for the myComment list; reset by message 1 and cleared when a page comes
	 * back empty.
	 */
	private Boolean mark1 = true;
	HomepageListAdapter adapter;
	/**
	 * forComment rows; null until the first page arrives or when the server returned an empty data
	 * string.
	 */
	List<CommentBean> list;
	/**
	 * myComment rows, handled like list.
	 */
	List<CommentBean> list1;
	/**
	 * Avatars for list in row order; getView draws them only while this list is exactly as long as
	 * the row list.
	 */
	private List<Bitmap> bits = new ArrayList<Bitmap>();
	/**
	 * Avatars for list1, kept index-aligned with it the same way.
	 */
	private List<Bitmap> bits1 = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_ecaluation_activity);
		// Registers the crash handler before any view work so failures during setup are also
		// caught.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// 获取头部
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("查看评价");
		// 获取头部右边按钮
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		// 返回
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CompanyEvaluationActivity.this.onBackPressed();
			}
		});
		btn_companylogin1 = (Button) findViewById(R.id.btn_companylogin1);
		btn_companylogin1.setText("个人对我");
		btn_register = (Button) findViewById(R.id.btn_register1);
		btn_register.setText("我对个人");
		btn_companylogin1.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		listview_evaluation = (XListView) findViewById(R.id.listview_ecaluation);
		// Routes pull-down to onRefresh and pull-up to onLoadMore.
		listview_evaluation.setXListViewListener(this);
		listview_evaluation.setPullLoadEnable(true);
		// Starts the first forComment fetch, so the default clickmark "2" is already backed by
		// data.
		MycollectionData();
		// Registers this activity with ExitApplication.
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Created with the activity, so it runs on the main thread; every worker thread here returns
	 * its results through it. Codes: 0/1 first pages, 4/5 appended pages, 20/30 replacing avatar
	 * sets, 2/3 appended avatar sets, 50 no more data, 11 message counts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				if (msg.what == 0) {
					// A new first page reopens load-more for this list.
					mark = true;
					list = new ArrayList<CommentBean>();
					// msg.obj is null when the server's data string was empty, which routes to the
					// hide branch below.
					list = (List<CommentBean>) msg.obj;
					if (list != null && list.size() != 0) {
						// The adapter first gets an empty bitmap list, so every row starts its
						// loading animation until message 20 brings the avatars.
						List<Bitmap> bits = new ArrayList<Bitmap>();
						HomepageListAdapter adapter = new HomepageListAdapter(
								CompanyEvaluationActivity.this, list, bits);
						listview_evaluation.setAdapter(adapter);
						// Downloads avatars for the whole first page; the result returns as
						// message 20.
						viewImage(list);
					} else {
						listview_evaluation.setVisibility(View.INVISIBLE);

					}

				}
				if (msg.what == 1) {
					mark1 = true;
					list1 = new ArrayList<CommentBean>();
					list1 = (List<CommentBean>) msg.obj;
					if (list1 != null && list1.size() != 0) {
						List<Bitmap> bits1 = new ArrayList<Bitmap>();
						HomepageListAdapter adapter = new HomepageListAdapter(
								CompanyEvaluationActivity.this, list1, bits1);
						listview_evaluation.setAdapter(adapter);
						// Avatars for list1's first page return as message 30.
						viewImage1(list1);

					} else {
						listview_evaluation.setVisibility(View.INVISIBLE);

					}

				}
				if (msg.what == 50) {
					Toast.makeText(CompanyEvaluationActivity.this, "抱歉，没有更多数据", Toast.LENGTH_SHORT).show();

				}
				// Avatars for an appended forComment page are added to the field bits so indexes
				// keep matching list: a first page of 10 rows with 10 bitmaps plus a page of 5
				// gives 15 and 15.
				if (msg.what == 2) {
					HomepageListAdapter myadapter;
					if (list != null) {
						List<Bitmap> bits = new ArrayList<Bitmap>();
						bits = (List<Bitmap>) msg.obj;
						if (bits != null && bits.size() != 0) {
							Log.e("bits_1>>", bits.size() + "");
							for (int i = 0; i < bits.size(); i++) {
								CompanyEvaluationActivity.this.bits
										.add(bits.get(i));
							}

						}

						myadapter = new HomepageListAdapter(
								CompanyEvaluationActivity.this, list,
								CompanyEvaluationActivity.this.bits);
						listview_evaluation.setAdapter(myadapter);
						listview_evaluation.setVisibility(View.VISIBLE);

					} else {
						listview_evaluation.setVisibility(View.INVISIBLE);

					}

				}

				// Avatars for the first forComment page replace the field bits wholesale, dropping
				// bitmaps from earlier pages.
				if (msg.what == 20) {
					HomepageListAdapter myadapter;
					if (list != null) {
						bits = new ArrayList<Bitmap>();
						bits = (List<Bitmap>) msg.obj;

						Log.e("21bits==.>>", bits.size() + "");
						Log.e("21list==.>>", list.size() + "");
						myadapter = new HomepageListAdapter(
								CompanyEvaluationActivity.this, list, bits);
						listview_evaluation.setAdapter(myadapter);
						listview_evaluation.setVisibility(View.VISIBLE);

					} else {
						listview_evaluation.setVisibility(View.INVISIBLE);

					}

				}
				// Same replacement for the myComment list's first-page avatars.
				if (msg.what == 30) {
					if (list1 != null) {
						bits1 = new ArrayList<Bitmap>();
						bits1 = (List<Bitmap>) msg.obj;
						HomepageListAdapter adapter = new HomepageListAdapter(
								CompanyEvaluationActivity.this, list1, bits1);
						listview_evaluation.setAdapter(adapter);
						listview_evaluation.setVisibility(View.VISIBLE);
					} else {
						listview_evaluation.setVisibility(View.INVISIBLE);

					}

				}
				// Appends a later forComment page to list, shows it with an empty bitmap list, and
				// passes only the new rows to viewImage3 so its bitmap count equals the page size.
				if (msg.what == 4) {
					List<CommentBean> list_1 = new ArrayList<CommentBean>();
					list_1 = (List<CommentBean>) msg.obj;
					// list may be null when the first page came back empty, so it is created
					// before appending.
					if (list == null) {
						list = new ArrayList<CommentBean>();
					}
					for (int i = 0; i < list_1.size(); i++) {

						list.add(list_1.get(i));

					}
					Log.e("list==bb", list.size() + "");
					if (list != null && list.size() != 0) {
						List<Bitmap> bits = new ArrayList<Bitmap>();
						HomepageListAdapter adapter = new HomepageListAdapter(
								CompanyEvaluationActivity.this, list, bits);
						listview_evaluation.setAdapter(adapter);
						viewImage3(list_1);
					}
				}
				// Same append flow for the myComment list, with viewImage4 loading the new page's
				// avatars.
				if (msg.what == 5) {
					List<CommentBean> list_1 = new ArrayList<CommentBean>();
					list_1 = (List<CommentBean>) msg.obj;
					if (list1 == null) {
						list1 = new ArrayList<CommentBean>();
					}
					for (int i = 0; i < list_1.size(); i++) {

						list1.add(list_1.get(i));

					}
					Log.e("list1==bb", list1.size() + "");
					if (list1 != null && list1.size() != 0) {

						List<Bitmap> bits = new ArrayList<Bitmap>();
						HomepageListAdapter adapter = new HomepageListAdapter(
								CompanyEvaluationActivity.this, list1, bits);
						listview_evaluation.setAdapter(adapter);
						viewImage4(list_1);
					}

				}
				// Avatars for an appended myComment page are added to bits1 to stay aligned with
				// list1.
				if (msg.what == 3) {
					HomepageListAdapter myadapter;
					if (list1 != null) {
						List<Bitmap> bits_1 = new ArrayList<Bitmap>();
						bits_1 = (List<Bitmap>) msg.obj;
						if (bits_1 != null && bits_1.size() != 0) {
							Log.e("bits_1>>", bits_1.size() + "");
							for (int i = 0; i < bits_1.size(); i++) {
								bits1.add(bits_1.get(i));
							}

						}

						Log.e("list1==>>", list1.size() + "");
						Log.e("bits1==>>", bits1.size() + "");
						myadapter = new HomepageListAdapter(
								CompanyEvaluationActivity.this, list1, bits1);
						listview_evaluation.setAdapter(myadapter);
						listview_evaluation.setVisibility(View.VISIBLE);
					} else {
						listview_evaluation.setVisibility(View.INVISIBLE);

					}

				}
				// Counts from init_message: each map holds one key-to-count entry. Earlier totals
				// are cleared when job_id_msg is non-empty, then the counts are summed into
				// CompanyHomepageActivity.main_message and the keys are collected. For example,
				// [{a:"2"},{b:"3"}] gives main_message 5 and job_id_msg [a, b].
				if (msg.what == 11) {
					List<Map<String, String>> list1 = (List<Map<String, String>>) msg.obj;
					if (CompanyHomepageActivity.job_id_msg != null
							&& CompanyHomepageActivity.job_id_msg.size() > 0) {
						Log.e("进入了清空List算法", "进入了清空List算法"
								+ CompanyHomepageActivity.main_message + "");
						CompanyHomepageActivity.job_id_msg.clear();
						CompanyHomepageActivity.main_message = 0;

					}
					if (list1 != null && list1.size() > 0) {
						for (int i = 0; i < list1.size(); i++) {
							Map<String, String> maps = list1.get(i);
							Set<Map.Entry<String, String>> set = maps
									.entrySet();
							Iterator<Map.Entry<String, String>> i1 = set
									.iterator();
							// 每个map只取第一对“键-值”：getKey()是键，getValue()是值
							Map.Entry<String, String> mapentry = i1.next();
							// Integer.valueOf throws NumberFormatException if a value is not a
							// decimal integer.
							CompanyHomepageActivity.main_message += Integer
									.valueOf(mapentry.getValue());
							CompanyHomepageActivity.job_id_msg
									.add(mapentry.getKey());

						}
						Log.e("评价评价", CompanyHomepageActivity.job_id_msg
								.size() + "\n"
								+ CompanyHomepageActivity.main_message + "");
					}

				}
			}
		};
	};

	/**
	 * Downloads the avatar of each row in order on a worker thread and posts the finished set as
	 * message 20. A body that fails to decode falls back to boy_2; a non-200 response or an
	 * IOException falls back to head.
	 */
	public void viewImage(List<CommentBean> list) {
		if (list != null) {
			final int count = list.size();
			// list.get(0) throws on an empty list; the handler calls this only after checking that
			// the list has rows.
			String path = "http://www.jobsite.example/" + list.get(0).getPhoto();
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(CompanyEvaluationActivity.this, " 路径不为空", Toast.LENGTH_SHORT)
				.show();
			} else {
				// 网络请求需要时间，不能放在主线程中运行
				// 所以我们创建一个子线程来运行
				new Thread() {
					// 重写run方法，下面的代码会在子线程中运行
					@Override
					public void run() {
						List<CommentBean> lists = list;
						List<Bitmap> bits = new ArrayList<Bitmap>();

						for (int i = 0; i < lists.size(); i++) {
							String path = "http://www.jobsite.example/"
									+ lists.get(i).getPhoto();
							try {
								// 1、首先我们打开一条到达该图片的网络链接
								HttpURLConnection connection = (HttpURLConnection) new URL(
										path).openConnection();
								// 2、然后设置连接请求方式
								connection.setRequestMethod("GET");
								// 3、设置超时时间
								connection.setConnectTimeout(5000);
								// 4、获取返回的状态码
								int code = connection.getResponseCode();
								if (code == 200) {
									/*
									 * 5、因为获取到图片是以输入流的形式获取到的，所以我们要使用输入流来获取数据
									 */
									InputStream is = connection
											.getInputStream();
									BitmapFactory.Options options = new BitmapFactory.Options();

									// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888,
									// halving the memory of each avatar.
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									options.inPurgeable = true;

									Bitmap bitmap = BitmapFactory
											.decodeStream(is, null, options);
									if (bitmap != null) {
										bits.add(bitmap);
									} else {
										Bitmap bitmap1 = BitmapFactory
												.decodeResource(
														getResources(),
														R.drawable.boy_2);
										bits.add(bitmap1);
									}
								} else {
									Bitmap bitmap = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.head);
									bits.add(bitmap);
								}

							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								bits.add(BitmapFactory.decodeResource(getResources(), R.drawable.head));
							}
							// 图片全部取到后，通过消息机制传回主线程更新UI
							if (bits.size() == count) {
								Message m = new Message();
								m.what = 20;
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
	 * 根据原图与期望压缩图计算压缩比例
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 原始图片的宽和高
		int height = options.outHeight;
		// Reads the source size from options, so options must come from a bounds-only decode
		// (inJustDecodeBounds) done beforehand.
		int width = options.outWidth;

		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 算出宽和高的比例
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值， 这样可以保证最终图片的宽和高 一定都会大于等于目标（ImageView）的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			System.out.println("inSampleSize====" + inSampleSize);
			// 保险起见 最小比例为1
			if (inSampleSize < 1) {
				// Example: height 400 against 200 but width 50 against 200 gives ratios 2 and 0;
				// the minimum 0 is raised to 1.
				inSampleSize = 1;
			}
		}

		return inSampleSize;
	}

	/**
	 * Same download loop for the first myComment page, using head for every fallback and posting
	 * the set as message 30, which replaces bits1.
	 */
	public void viewImage1(List<CommentBean> list) {
		if (list != null) {
			final int count = list.size();
			String path1 = "http://www.jobsite.example/" + list.get(0).getPhoto();
			if (TextUtils.isEmpty(path1)) {
				Toast.makeText(CompanyEvaluationActivity.this, " 路径不为空", Toast.LENGTH_SHORT)
				.show();
			} else {
				new Thread() {
					@Override
					public void run() {
						List<CommentBean> lists = list;
						List<Bitmap> bits1 = new ArrayList<Bitmap>();

						for (int i = 0; i < lists.size(); i++) {
							String path1 = "http://www.jobsite.example/"
									+ lists.get(i).getPhoto();
							try {
								HttpURLConnection connection = (HttpURLConnection) new URL(
										path1).openConnection();
								connection.setRequestMethod("GET");
								connection.setConnectTimeout(5000);
								int code = connection.getResponseCode();
								if (code == 200) {
									InputStream is = connection
											.getInputStream();
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									Bitmap bitmap = BitmapFactory.decodeStream(
											is, null, options);
									if (bitmap != null) {
										bits1.add(bitmap);
									} else {
										Bitmap bitmap1 = BitmapFactory
												.decodeResource(
														getResources(),
														R.drawable.head);
										bits1.add(bitmap1);
									}
								} else {
									bits1.add(BitmapFactory.decodeResource(getResources(), R.drawable.head));
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								bits1.add(BitmapFactory.decodeResource(getResources(), R.drawable.head));
							}

							if (bits1.size() == count) {
								Message m = new Message();
								m.what = 30;
								m.obj = bits1;
								handler.sendMessage(m);
							}
						}

					}
				}.start();
			}

		}
	}

	/**
	 * Download loop for an appended forComment page; it posts message 2 so the handler appends the
	 * result to bits.
	 */
	public void viewImage3(List<CommentBean> list) {
		if (list != null) {
			final int count = list.size();
			String path1 = "http://www.jobsite.example/" + list.get(0).getPhoto();
			if (TextUtils.isEmpty(path1)) {
				Toast.makeText(CompanyEvaluationActivity.this, " 路径不为空", Toast.LENGTH_SHORT)
				.show();
			} else {
				new Thread() {
					@Override
					public void run() {
						List<CommentBean> lists = list;
						List<Bitmap> bits = new ArrayList<Bitmap>();

						for (int i = 0; i < lists.size(); i++) {
							String path1 = "http://www.jobsite.example/"
									+ lists.get(i).getPhoto();
							try {
								HttpURLConnection connection = (HttpURLConnection) new URL(
										path1).openConnection();
								connection.setRequestMethod("GET");
								connection.setConnectTimeout(5000);
								int code = connection.getResponseCode();
								if (code == 200) {
									InputStream is = connection
											.getInputStream();
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									options.inPurgeable = true;
									Bitmap bitmap = BitmapFactory.decodeStream(
											is, null, options);
									if (bitmap != null) {
										bits.add(bitmap);
									} else {
										Bitmap bitmap1 = BitmapFactory
												.decodeResource(
														getResources(),
														R.drawable.head);
										bits.add(bitmap1);
									}
								} else {
									Bitmap bitmap = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.head);
									bits.add(bitmap);
								}

							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								bits.add(BitmapFactory.decodeResource(getResources(), R.drawable.head));
							}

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

	/**
	 * Download loop for an appended myComment page; a non-200 response or an IOException falls
	 * back to the fail drawable, and the set is posted as message 3.
	 */
	public void viewImage4(List<CommentBean> list) {
		if (list != null) {
			final int count = list.size();
			String path1 = "http://www.jobsite.example/" + list.get(0).getPhoto();
			if (TextUtils.isEmpty(path1)) {
				Toast.makeText(CompanyEvaluationActivity.this, " 路径不为空", Toast.LENGTH_SHORT)
				.show();
			} else {
				new Thread() {
					@Override
					public void run() {
						List<CommentBean> lists = list;
						List<Bitmap> bits = new ArrayList<Bitmap>();

						for (int i = 0; i < lists.size(); i++) {
							String path1 = "http://www.jobsite.example/"
									+ lists.get(i).getPhoto();
							try {
								HttpURLConnection connection = (HttpURLConnection) new URL(
										path1).openConnection();
								connection.setRequestMethod("GET");
								connection.setConnectTimeout(5000);
								int code = connection.getResponseCode();
								if (code == 200) {
									InputStream is = connection
											.getInputStream();
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									options.inPurgeable = true;
									Bitmap bitmap = BitmapFactory.decodeStream(
											is, null, options);
									if (bitmap != null) {
										bits.add(bitmap);
									} else {
										Bitmap bitmap1 = BitmapFactory
												.decodeResource(
														getResources(),
														R.drawable.head);
										bits.add(bitmap1);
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
								e.printStackTrace();
								bits.add(BitmapFactory.decodeResource(getResources(), R.drawable.fail));
							}

							if (bits.size() == count) {
								Message m = new Message();
								m.what = 3;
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
	 * Fetches the first forComment page without a page parameter. A reply only reaches the handler
	 * when "message" is "success"; otherwise, or on any exception, nothing is posted and the
	 * current list stays.
	 */
	private void MycollectionData() {
		new Thread() {

			@Override
			public void run() {
				String collection = null;

				try {
					// The access token is appended directly to the endpoint path.
					String URl = "https://www.jobsite.example/Api/Bus/Indiv/forComment" + Constant.ACCESS_TOKEN;
					collection = HttpClient.sendGetRequest(URl, null, null);
					Log.e("collection==>.", collection);
					JSONObject data = new JSONObject(collection);
					if (data.getString("message").equals("success")) {
						String da = data.getString("data");
						Log.e("collection<<----->", da);

						// An empty data string is posted as a null list, which makes the handler
						// hide the view.
						if (da.equals("")) {
							list = null;
							Message msg = new Message();
							msg.what = 0;
							msg.obj = list;
							handler.sendMessage(msg);
						} else {
							List<CommentBean> list = JSON.parseObject(da,
									new TypeReference<List<CommentBean>>() {
									});
							Message msg = new Message();
							msg.what = 0;
							msg.obj = list;
							handler.sendMessage(msg);

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);

				}
			}
		}.start();

	}

	@Override
	public void onClick(View arg0) {
		// Switches to the myComment list, reusing list1 and bits1 if they are already loaded and
		// fetching them otherwise; the page counters are left unchanged.
		if ((btn_companylogin1) == arg0) {
			clickmark = "1";
			if (list1 != null) {
				HomepageListAdapter adapter = new HomepageListAdapter(
						CompanyEvaluationActivity.this, list1, bits1);
				listview_evaluation.setVisibility(View.VISIBLE);
				listview_evaluation.setAdapter(adapter);
			} else {
				collectioncpData();
			}

		}
		// Switches back to the forComment list the same way.
		if ((btn_register) == arg0) {
			clickmark = "2";
			if (list != null) {
				HomepageListAdapter adapter = new HomepageListAdapter(
						CompanyEvaluationActivity.this, list, bits);
				listview_evaluation.setVisibility(View.VISIBLE);
				listview_evaluation.setAdapter(adapter);
			} else {
				MycollectionData();

			}
		}
	}

	/**
	 * Fetches page p of the forComment list. Unlike the first-page fetch, it does not check
	 * "message". An empty data string closes paging and shows the no-more-data toast; a non-empty
	 * page is posted as message 4 for appending.
	 */
	private void MycollectionData2() {
		new Thread() {
			@Override
			public void run() {
				String collection = null;

				try {
					Map<String,String> maps=new HashMap<String,String>();
					Log.e("~~~~~~~~~", p+"");
					maps.put("p", p+"");
					String url = "https://www.jobsite.example/Api/Bus/Indiv/forComment" + Constant.ACCESS_TOKEN;
					// p was already incremented by onLoadMore on the main thread before this
					// thread reads it.
					collection = HttpClient.Get(url, maps, null);
					Log.e("collection==>.", collection);
					JSONObject data = new JSONObject(collection);
						String da = data.getString("data");

						if (da.equals("")) {
							mark = false;
							handler.sendEmptyMessage(50);

						} else {
							List<CommentBean> list = JSON.parseObject(da,
									new TypeReference<List<CommentBean>>() {
									});

							Message msg = new Message();
							msg.what = 4;
							msg.obj = list;
							handler.sendMessage(msg);
						}

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);

				}
			}
		}.start();
	}

	/**
	 * Fetches the first myComment page and posts it as message 1, with a null list when data is
	 * empty; nothing is posted unless "message" is "success".
	 */
	private void collectioncpData() {
		new Thread() {
			@Override
			public void run() {
				String collection = null;
				try {
					String url = "https://www.jobsite.example/Api/Bus/Indiv/myComment"+ Constant.ACCESS_TOKEN;
					collection = HttpClient.sendGetRequest(url, null, null);
					JSONObject data = new JSONObject(collection);
					if (data.getString("message").equals("success")) {

						String da = data.getString("data");
						Log.e("qqqqcollection=-=->>", da);
						if (da.equals("")) {
							list1 = null;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = list1;
							handler.sendMessage(msg);
						} else {
							List<CommentBean> list = JSON.parseObject(da,
									new TypeReference<List<CommentBean>>() {
									});
							Message msg = new Message();
							msg.what = 1;
							msg.obj = list;
							handler.sendMessage(msg);

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);

				}

			}
		}.start();

	}

	/**
	 * Fetches page p1 of the myComment list; an empty page sets mark1 false and shows the toast,
	 * otherwise the page is posted as message 5.
	 */
	private void collectioncpData2() {
		new Thread() {
			@Override
			public void run() {
				String collection = null;
				try {
					Map<String,String> maps=new HashMap<String,String>();
					Log.e("~~~~~~~~~11", p1+"");
					maps.put("p", p1+"");
					String url = "https://www.jobsite.example/Api/Bus/Indiv/myComment"+ Constant.ACCESS_TOKEN;
					collection = HttpClient.Get(url, maps, null);
					Log.e("collection==>.", collection);
					JSONObject data = new JSONObject(collection);
						String da = data.getString("data");

						if (da.equals("")) {
							mark1 = false;
							handler.sendEmptyMessage(50);

						} else {
							List<CommentBean> list_1 = JSON.parseObject(da,
									new TypeReference<List<CommentBean>>() {
									});

							Message msg = new Message();
							msg.what = 5;
							msg.obj = list_1;
							handler.sendMessage(msg);
						}


				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);

				}
			}
		}.start();

	}

	@Override
	public void onRefresh() {
		// Only the list currently shown is reloaded; the other list keeps its data and page
		// counter.
		if (clickmark.equals("2")) {
			p = 1;
			MycollectionData();
		}
		if (clickmark.equals("1")) {
			p1 = 1;
			collectioncpData();
		}

		// Called right away, so the refresh header closes before the request returns.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Example: after the first page p is 1, and a pull-up with mark true requests page 2; once
		// a page comes back empty, later pulls only show the toast.
		if (clickmark.equals("2")) {
			if (mark == true) {
				p++;
				MycollectionData2();
			} else if (mark == false) {
				handler.sendEmptyMessage(50);
			}
		}
		if (clickmark.equals("1")) {
			if (mark1 == true) {
				p1++;
				collectioncpData2();
			} else if (mark1 == false) {
				handler.sendEmptyMessage(50);
			}
		}

		onLoad();
	}

	/**
	 * Ends both the pull-down and pull-up indicators and stamps the header's last-refresh text.
	 */
	private void onLoad() {
		listview_evaluation.stopRefresh();
		listview_evaluation.stopLoadMore();
		listview_evaluation.setRefreshTime("刚刚");
	}

	/**
	 * Binds CommentBean rows to person_ecaluation_listitem. An avatar is drawn only when the
	 * bitmap list is as long as the row list; with no bitmaps at all, the row's background loading
	 * animation is started instead.
	 */
	class HomepageListAdapter extends BaseAdapter {
		Context context;
		List<CommentBean> list;
		List<Bitmap> bit;

		public HomepageListAdapter(Context context, List<CommentBean> list,
				List<Bitmap> bit) {
			this.context = context;
			this.list = list;
			this.bit = bit;
			if (context != null)
				mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null row list gives an empty view instead of an exception.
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

		/**
		 * Holds the views found when a row is inflated, so a recycled row reuses them through its
		 * tag instead of looking them up again.
		 */
		class ViewHolder {
			ImageView img_head;
			TextView textview1, textview2, textview3, textview4;
			TextView text_companyname_job;
			TextView per_pingjia_title;
			TextView per_pingjia_wage;
			TextView text_employment;
			TextView text_ecaluation;

		}

		private LayoutInflater mInflater;

		/**
		 * setBackground needs API 16, hence the lint suppression.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final CommentBean commentbean = list.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						CompanyEvaluationActivity.this).inflate(
						R.layout.person_ecaluation_listitem, parent, false);
				viewHolder.img_head = (ImageView) convertView
						.findViewById(R.id.imageView1);
				viewHolder.textview1 = (TextView) convertView
						.findViewById(R.id.text_companyname);
				viewHolder.textview2 = (TextView) convertView
						.findViewById(R.id.text_ecaluation);
				viewHolder.text_companyname_job = (TextView) convertView
						.findViewById(R.id.text_companyname_job);

				viewHolder.textview3 = (TextView) convertView
						.findViewById(R.id.text_good);
				viewHolder.per_pingjia_title = (TextView) convertView.findViewById(R.id.per_pingjia_title);
				viewHolder.per_pingjia_wage = (TextView) convertView.findViewById(R.id.per_pingjia_wage);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Log.e("listd==>>", list.size() + "");
			Log.e("bitd==>>", bit.size() + "");
			// 头像还没加载时播放背景里的加载动画
			if (bit == null || bit.size() <= 0) {
				// The cast assumes imageView1's background in the item layout is an
				// AnimationDrawable.
				AnimationDrawable animationDrawable =  (AnimationDrawable) viewHolder.img_head.getBackground();
				animationDrawable.start();
			}
			viewHolder.textview1.setText(commentbean.getName());
			viewHolder.text_companyname_job.setText(commentbean.getTitle());
			viewHolder.textview2.setText("评价:");
			viewHolder.per_pingjia_title.setText(commentbean.getContent());
			Log.v("this", "commentbean.getRating()----"
					+ commentbean.getRating().toString());
			// Rating codes "1" to "4" select the four label strings.
			if (commentbean.getRating().toString().equals("1")) {
				rating = "好评";
			} else if (commentbean.getRating().toString().equals("2")) {
				rating = "中评";
			} else if (commentbean.getRating().toString().equals("3")) {
				rating = "差评";
			} else if (commentbean.getRating().toString().equals("4")) {
				rating = "失约(违约)";
			}

			viewHolder.textview3.setText(rating);
			// Equal sizes guarantee that position is a valid index into bit as well.
			if (list != null && bit.size() == list.size()) {
				if (list != null && list.size() > 0) {

					Drawable drawable = new BitmapDrawable(bit.get(position));
					// Replaces the animation background with the avatar.
					viewHolder.img_head.setBackground(drawable);
				}
			}

			return convertView;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press (no key repeat) with a token present, CompanyHomepageActivity is
		// opened with tag "1", and the event still goes to the default handling. The header back
		// button calls onBackPressed directly, so it does not pass through here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0
				&& (Constant.ACCESS_TOKEN != null)) {

			Intent intent = new Intent(CompanyEvaluationActivity.this,
					CompanyHomepageActivity.class);
			intent.putExtra("tag", "1");
			startActivity(intent);

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches message counts on a worker thread and posts them as message 11. aj_num and com_num
	 * each hold a JSON object encoded as a string, and each key/value pair becomes a single-entry
	 * map, with aj_num entries first. If either field is missing, getString throws and nothing is
	 * posted.
	 */
	public void init_message() {
		new Thread() {
			@Override
			public void run() {
				String data = null;
				try {
					String url = Constant.COMPANY_MESSAGE + Constant.ACCESS_TOKEN;
					data = HttpClient.sendGetRequest_1(url,
							null, null);
					JSONObject obj = new JSONObject(data);
					List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
					// An empty string means this group contributes no entries.
					if (!obj.getString("aj_num").equals("")){
						JSONObject aj = new JSONObject(obj.getString("aj_num"));

						Iterator<String> it = aj.keys();
						while (it.hasNext()) {
							String key = it.next();
							String value = aj.getString(key);
							Map<String, String> maps = new HashMap<String, String>();
							maps.put(key, value);
							list1.add(maps);
						}
					}
					if (!obj.getString("com_num").equals("")) {

						JSONObject aj = new JSONObject(obj.getString("com_num"));
						Iterator<String> it = aj.keys();
						while (it.hasNext()) {
							String key = it.next();
							String value = aj.getString(key);
							Map<String, String> maps = new HashMap<String, String>();
							maps.put(key, value);
							list1.add(maps);

						}
					}
					android.os.Message msg = new android.os.Message();
					msg.obj = list1;
					msg.what = 11;
					handler.sendMessage(msg);

				} catch (Exception e) {
					Log.e("报错", e.toString());
					e.printStackTrace();

				}

			}
		}.start();

	}
}
