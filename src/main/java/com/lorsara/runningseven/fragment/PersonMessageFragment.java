/*
 * Shows a list of notice messages fetched from a server in an XListView and downloads an avatar
 * bitmap for every row on background threads. Each network call runs on a new Thread and posts its
 * result to the single Handler by message code, and only the handler swaps adapters and the shared
 * lists list1, list2 and bits. A refresh resets page to 1 and reloads through collectioncpData
 * (code 0); viewImage2 then fetches that page's images (code 6). Loading more increments page and
 * calls MycollectionData2 (code 4); viewImage then fetches the new page's images (code 2). The
 * mark flag stops paging once a page comes back empty. Every getView posts code 3, which installs
 * the row click listener that opens the detail screen and reports the message as checked.
 */
package com.lorsara.runningseven.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.ListViewSwipeGesture;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.PersonBean;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.companyactivity.PersonWorkDetailsActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.BaseFragment;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.CustomProgressDialog;
import com.lorsara.runningseven.view.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PersonMessageFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Pull gestures on this list call onRefresh and onLoadMore through the listener registered in
	 * onCreateView.
	 */
	XListView listview_message;
	TextView headerText;
	Button btn_header_right;
	private RadioButton login_message;
	/**
	 * One-based page number sent as "p" by MycollectionData2; onRefresh resets it to 1 and
	 * onLoadMore increments it before requesting.
	 */
	private int page = 1;
	private ImageButton btn_back;
	private RadioButton login_homepage;
	private RadioButton login_my;

	private RadioButton login_contact_us;

	/**
	 * True while further pages may exist; it is cleared when a page returns "null" data or an
	 * empty list, and set again by code 0 and onResume.
	 */
	private Boolean mark = true;

	/**
	 * Holds the position of the last tapped row, set in the code 3 click listener; onResume
	 * reloads when it is not -1 and then resets it.
	 */
	public static int message_mark = -1;

	/**
	 * Set by code 6 after the first page and its images are shown; lazyLoad skips loading once it
	 * is true.
	 */
	private boolean mHasLoadedOnce;

	Button memberinfo_company_task, memberinfo_company_notf;
	PersonBean personBean;
	public static String id;
	/**
	 * Rows of the paged list: code 3 and code 10 replace it, code 4 appends to it and a half swipe
	 * removes from it.
	 */
	private List<PersonBean> list1;
	List<PersonBean> list_1;
	private List<PersonBean> list2;
	List<RecentJob> listr;
	/**
	 * Bitmaps kept in the same order as list1; code 2 appends to it and code 6 replaces it.
	 */
	private List<Bitmap> bits = new ArrayList<Bitmap>();
	MsgListAdapter adapter;

	private CustomProgressDialog progressDialog = null;

	@SuppressWarnings("static-access")
	private void startProgressDialog() {
		// The dialog is created once and reused until stopProgressDialog nulls it, so repeated
		// starts show the same dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.onWindowFocusChanged(false);
			progressDialog.setMessage("初始化界面中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CrashHandler crashHandler = CrashHandler.getInstance();// 日志管理保存
		crashHandler.init(getActivity());
		View view = inflater.inflate(R.layout.person_message, container, false);
		headerText = (TextView) view.findViewById(R.id.title); // 标题
		headerText.setText("消息");

		btn_header_right = (Button) view.findViewById(R.id.btn_header_right);
		btn_header_right.setText("");

		memberinfo_company_task = (Button) view
				.findViewById(R.id.lg_memberinfo_company_task);
		memberinfo_company_notf = (Button) view
				.findViewById(R.id.lg_memberinfo_company_notf);
		memberinfo_company_task.setOnClickListener(this);
		memberinfo_company_notf.setOnClickListener(this);
		listview_message = (XListView) view
				.findViewById(R.id.lg_listview_message_com);
		listview_message.setXListViewListener(this);
		listview_message.setPullLoadEnable(true);
		// These radio buttons are looked up in the hosting activity's layout, not in the inflated
		// fragment view.
		login_message = (RadioButton) getActivity().findViewById(
				R.id.login_message);
		login_my = (RadioButton) getActivity().findViewById(R.id.login_my);
		login_message = (RadioButton) getActivity().findViewById(
				R.id.login_message);
		login_contact_us = (RadioButton) getActivity().findViewById(
				R.id.login_contact_us);

		// Starts the first load right away if the fragment is already visible and has not loaded
		// yet.
		this.lazyLoad();

		ExitApplication.getInstance().addActivity(getActivity());

		return view;
	}

	public static String getStrTime(String cc_time) {
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

		// cc_time is taken as seconds since the epoch and scaled to milliseconds; for example
		// "86400" becomes 86400000 ms, which formats as 1970年01月02日 in a UTC zone. A non-numeric
		// or null string makes Long.valueOf throw NumberFormatException.
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));

		return re_StrTime;

	}

	/**
	 * 查看图片
	 */
	public void viewImage(List<PersonBean> list) {
		// Downloads every row photo one after another on a new thread, in list order. A non-200
		// reply, an undecodable body or an IOException adds the fail drawable, so one bitmap lines
		// up with each row. The whole batch is posted as code 2 once it holds count bitmaps.
		// list.get(0) needs a non-empty list, and code 4 only calls this after checking the size.
		if (list != null) {

			// count is captured before the thread starts, so completion is measured against the
			// list size at call time.
			int count = list.size();
			String path = "http://www.jobsite.example/" + list.get(0).getPhoto();
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(getActivity(), " 路径不为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 加载图片
				// 子线程中加载图片
				new Thread() {
					@Override
					public void run() {
						List<Bitmap> newBits = new ArrayList<Bitmap>();// 定一个Bitmap的集合

						for (int i = 0; i < list.size(); i++) {

							String qimg = "http://www.jobsite.example/"
									+ list.get(i).getPhoto();// 得到图片路径
							try {
								URL url = new URL(qimg);
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								conn.setRequestMethod("GET");
								// Only a connect timeout of 5000 ms is set; reading the response
								// has no timeout set here.
								conn.setConnectTimeout(5000);

								int code = conn.getResponseCode();
								if (code == 200) {
									InputStream is = conn.getInputStream();
									BitmapFactory.Options option = new BitmapFactory.Options();
									// RGB_565 stores 2 bytes per pixel instead of the 4 of
									// ARGB_8888, which halves the bitmap memory but drops alpha.
									option.inPreferredConfig = Bitmap.Config.RGB_565;
									Bitmap bitmap = BitmapFactory
											.decodeStream(is, null, option);

									if (bitmap != null) {
										newBits.add(bitmap);
									} else {
										Bitmap bmp = BitmapFactory
												.decodeResource(getResources(),
														R.drawable.fail);
										newBits.add(bmp);

									}
								} else {
									Bitmap bmp = BitmapFactory.decodeResource(
											getResources(), R.drawable.fail);
									newBits.add(bmp);
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								newBits.add(BitmapFactory.decodeResource(getResources(), R.drawable.fail));
							}
							// The check runs inside the loop, so for a list of 3 rows the message
							// is posted after the third bitmap is added.
							if (newBits.size() == count) {
								Message m = new Message();
								m.what = 2;
								// This logs the size of the field list1, not of the list passed
								// in.
								Log.e("list===pp", list1.size() + "");

								m.obj = newBits;
								handler.sendMessage(m);
							}
						}

					}
				}.start();

			}

		}
	}

	/**
	 * 查看图片2
	 */
	private void viewImage2(List<PersonBean> list) {

		// Works like viewImage but posts code 6, and an undecodable body becomes the head drawable
		// instead of fail. count and the first photo path come from the field list2, while the
		// thread loops over the parameter. Code 0 passes list2 itself, so both are the same list
		// there.
		if (list != null) {

			int count = list2.size();
			String path = "http://www.jobsite.example/" + list2.get(0).getPhoto();
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(getActivity(), " 路径不为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 加载图片
				// 子线程中加载图片
				new Thread() {
					@Override
					public void run() {
						// The local list2 shadows the field inside the thread and refers to the
						// method parameter.
						List<PersonBean> list2 = list;
						List<Bitmap> newBits = new ArrayList<Bitmap>();// 定一个Bitmap的集合

						for (int i = 0; i < list2.size(); i++) {

							String qimg = "http://www.jobsite.example/"
									+ list2.get(i).getPhoto();// 得到图片路径
							try {
								URL url = new URL(qimg);
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								conn.setRequestMethod("GET");
								conn.setConnectTimeout(5000);

								int code = conn.getResponseCode();
								if (code == 200) {
									InputStream is = conn.getInputStream();
									BitmapFactory.Options option = new BitmapFactory.Options();
									option.inPreferredConfig = Bitmap.Config.RGB_565;
									Bitmap bitmap = BitmapFactory
											.decodeStream(is, null, option);

									if (bitmap != null) {
										newBits.add(bitmap);
									} else {
										Bitmap bmp = BitmapFactory
												.decodeResource(getResources(),
														R.drawable.head);
										newBits.add(bmp);

									}
								} else {
									Bitmap bmp = BitmapFactory.decodeResource(
											getResources(), R.drawable.fail);
									newBits.add(bmp);
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								newBits.add(BitmapFactory.decodeResource(getResources(), R.drawable.fail));
							}
							if (newBits.size() == count) {
								Message m = new Message();
								m.what = 6;
								m.obj = newBits;
								handler.sendMessage(m);
							}
						}

					}
				}.start();

			}

		}
	}

	/**
	 * Sends the message id to the check endpoint on a background thread. On a "success" reply it
	 * decrements the shared Constant.chat_num counter that initmessage fills. Failures are only
	 * printed and logged.
	 */
	private void check_message(final String id) {

		new Thread() {

			@Override
			public void run() {

				try {
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("id", id);

					String url = Constant.USER_CHECK_WORK
							+ Constant.ACCESS_TOKEN;
					String collection = HttpClient.Get(url, maps, null);

					JSONObject jsonObject = new JSONObject(collection);
					String msg = jsonObject.getString("message");
					if (msg.equals("success")) {
						Constant.chat_num--;
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);

				}

			}

		}.start();

	}

	/**
	 * Parses a year-month-day-hour-minute string and keeps the first 10 digits of the millisecond
	 * value as seconds; for example 1500000000000 ms yields "1500000000". This relies on the
	 * millisecond string having 13 digits. It returns null when parsing fails.
	 */
	public static String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			String str = String.valueOf(l);
			re_time = str.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;

	}

	/**
	 * Dispatches on msg.what. Codes 5, 31, 4, 50 and 10 are checked by independent ifs; codes 0,
	 * 3, 2 and 6 form one else-if chain.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				collectioncpData();
			}
			// Code 31 is sent when the first-page request returns an empty data string.
			if (msg.what == 31) {
				Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}
			// Appends the new page to the field list1 and rebinds with an empty bitmap list, so
			// every row shows the loading animation. It then downloads images only for the new
			// page, and code 2 appends them to bits.
			if (msg.what == 4) { // 下拉加载更多请求成功
				// This local list1 shadows the field, so the field is reached through
				// PersonMessageFragment.this.
				List<PersonBean> list1 = new ArrayList<PersonBean>();
				list1 = (List<PersonBean>) msg.obj;

				for (int i = 0; list1 != null && i < list1.size(); i++) {
					PersonMessageFragment.this.list1.add(list1.get(i));
				}

				Log.e("list1==bb", PersonMessageFragment.this.list1.size() + "");
				if (list1 != null) {
					if (list1.size() != 0) {

						List<Bitmap> newBits = new ArrayList<Bitmap>();
						MsgListAdapter adapter = new MsgListAdapter(
								getActivity(),
								PersonMessageFragment.this.list1, newBits);
						listview_message.setAdapter(adapter);
						viewImage(list1);
					}
				}
				// A null or empty page stops further paging and shows the "no more data" toast
				// through code 50.
				if (list1 == null || list1.size() == 0) { // 这一页没有数据
					mark = false;
					handler.sendEmptyMessage(50);
				}

			}
			if (msg.what == 50) { // 下拉加载更多请求成功，但是暂无更多数据
				Toast.makeText(getActivity(), "抱歉，没有更多数据",
						Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}

			// First page: list2 becomes the payload and is bound with no bitmaps, then viewImage2
			// fetches its images. fastjson yields null for a "null" data string, which the null
			// check below skips.
			if (msg.what == 0) { // 请求成功
				mark = true;
				list2 = new ArrayList<PersonBean>();
				list2 = (List<PersonBean>) msg.obj;

				if (list2 != null) {
					if (list2.size() != 0) {
						List<Bitmap> newBits = new ArrayList<Bitmap>();
						MsgListAdapter adapter = new MsgListAdapter(
								getActivity(), list2, newBits);
						listview_message.setAdapter(adapter);
						viewImage2(list2);
					}
				}

			} else if (msg.what == 3) {
				list1 = (List<PersonBean>) msg.obj;

				if (list1 != null) {

					listview_message
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {

									// 列表头部占一项
									int position = arg2 - 1;

									Intent intent = new Intent(getActivity(),
											PersonWorkDetailsActivity.class);
									intent.putExtra("content", list1
											.get(position).getChat_content());
									intent.putExtra("starttime", list1.get(
											position).getStart_time());
									intent.putExtra("endtime", list1
											.get(position).getEnd_time());
									intent.putExtra("addtime", list1
											.get(position).getAdd_time());
									intent.putExtra("job_start", list1.get(
											position).getJob_start());
									intent.putExtra("job_end", list1
											.get(position).getJob_end());
									intent.putExtra("cid", list1.get(position)
											.getCid());
									// Remembers the tap so onResume reloads the list after the
									// detail screen closes.
									message_mark = position;
									check_message(list1.get(position).getId());
									startActivity(intent);

								}
							});

				}
			} else if (msg.what == 2) {
				// 更新界面
				List<Bitmap> bits_1 = new ArrayList<Bitmap>();

				bits_1 = (List<Bitmap>) msg.obj;

				if (bits_1 != null) {

					if (bits_1.size() != 0) {

						Log.e("bits_1>>", bits_1.size() + "");
						for (int i = 0; i < bits_1.size(); i++) {
							PersonMessageFragment.this.bits.add(bits_1.get(i));// 把bits_1加入Bitmap的集合
						}

					}

				}

				if (list1.size() == bits.size()) {
					adapter = new MsgListAdapter(getActivity(), list1, bits);
					listview_message.setAdapter(adapter);

				}

				// listview滑动到末尾
				if (list1.size() > 10) {
					// Scrolls to the first row of the latest block of ten; for 20 rows (19 / 10) *
					// 10 gives 10, and for 25 rows it gives 20.
					int position = (list1.size() - 1) / 10;
					int mark = position * 10;
					listview_message.setSelection(mark);
				}
				stopProgressDialog();
			} else if (msg.what == 6) { // 更新界面
				Log.e("list2==aa", list2.size() + "");
				List<Bitmap> bits_2 = new ArrayList<Bitmap>();
				bits = new ArrayList<Bitmap>();
				bits_2 = (List<Bitmap>) msg.obj;
				for (int i = 0; i < bits_2.size(); i++) {
					bits.add(bits_2.get(i));// 把bits_2加入Bitmap的集合
				}
				Log.e("bits:::>>", bits.size() + "");
				adapter = new MsgListAdapter(getActivity(), list2, bits_2);
				listview_message.setAdapter(adapter);
				mHasLoadedOnce = true;
				stopProgressDialog();
			}

			// Clears the previous list1 object before replacing it with the payload from
			// collectioncpData1; the payload is bound with the existing bits.
			if (msg.what == 10) { // 更新界面

				if (list1 != null) {
					list1.clear();
				}
				list1 = (List<PersonBean>) msg.obj;

				adapter = new MsgListAdapter(getActivity(), list1, bits);
				listview_message.setAdapter(adapter);

				stopProgressDialog();
			}

		}
	};

	ListViewSwipeGesture.TouchCallbacks swipeListener = new ListViewSwipeGesture.TouchCallbacks() {
		@Override
		public void FullSwipeListView(int position) {

		}

		@Override
		public void LoadDataForScroll(int count) {
		}

		// A half swipe removes the row from list1 and refreshes the current adapter; the other
		// callbacks do nothing.
		@Override
		public void HalfSwipeListView(int position) {
			list1.remove(position);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void OnClickListView(final int position) {

		}

		@Override
		public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		}
	};

	/**
	 * Binds title, chat content and formatted add time for each row. The avatar is taken from bit
	 * only when bit has one bitmap per row; otherwise the placeholder's background animation runs.
	 */
	class MsgListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<PersonBean> list;
		private Context context;
		private List<Bitmap> bit;

		@SuppressWarnings("static-access")
		public MsgListAdapter(Context context, List<PersonBean> list,
				List<Bitmap> bit) {
			this.context = context;
			this.bit = bit;
			if (context != null)
				this.mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows.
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

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.person_message_listitem, parent, false);
				viewHolder.img_head = (ImageView) convertView
						.findViewById(R.id.person_img_head);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.person_text_name);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.person_text_time);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.person_text_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Casting the background requires the row layout to give person_img_head an
			// AnimationDrawable background; any other drawable throws ClassCastException.
			if (bit != null) {

				if (bit.size() <= 0) {

					// 准备数据过程中，显示动画
					AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.img_head
							.getBackground();
					animationDrawable.start();
				}

			} else {
				// 准备数据过程中，显示动画
				AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.img_head
						.getBackground();
				animationDrawable.start();
			}

			String timeb = getStrTime(list.get(position).getAdd_time());

			viewHolder.name.setText(list.get(position).getTitle());
			viewHolder.content.setText(list.get(position).getChat_content());
			viewHolder.time.setText(timeb);

			// Images replace the animated placeholder only when the counts match; for example 10
			// rows with 0 bitmaps keep the animation.
			if (bit.size() == list.size()) {
				Drawable drawable = new BitmapDrawable(bit.get(position));
				viewHolder.img_head.setBackground(drawable);
			}
			// A state of "0" gets the tinted background and any other value gets a transparent
			// one; a null state throws here.
			if (list.get(position).getState().equals("0")) {
				convertView.setBackgroundColor(Color.parseColor("#A39480"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#00000000"));
			}
			// Posting code 3 on each bind keeps list1 and the click handler tied to this adapter's
			// list.
			Message msg = new Message();
			msg.what = 3;
			msg.obj = list;
			handler.sendMessage(msg);

			return convertView;

		}

		class ViewHolder {
			ImageView img_head;
			TextView name;
			TextView time;
			TextView content;

		}

	}

	@Override
	public void onClick(View arg0) {

		// Both buttons reload the first page in the same way.
		if (memberinfo_company_task == arg0) {
			collectioncpData();

		} else if (memberinfo_company_notf == arg0) {

			collectioncpData();

		}

	}

	/**
	 * 后台请求数据
	 * */
	private void collectioncpData() {
		// Fetches the notice list without a page parameter. An empty data string posts code 31;
		// otherwise the JSON array is parsed into PersonBean objects and posted as code 0. On any
		// exception the dialog is dismissed from this worker thread and the error is logged.
		new Thread() {
			@Override
			public void run() {
				try {

					String url = "https://www.jobsite.example/Api/User/Chat/getnotice"
							+ Constant.ACCESS_TOKEN;
					String collection = HttpClient.sendGetRequest(url, null,
							null);

					JSONObject jsonObject = new JSONObject(collection);
					String da = jsonObject.getString("data");
					// org.json's getString throws for a missing key and returns the text "null"
					// for a JSON null, so da is never null here.
					if (da != null && da.equals("")) {
						handler.sendEmptyMessage(31);
					} else {
						List<PersonBean> list;
						list = JSON.parseObject(da,
								new TypeReference<List<PersonBean>>() {
								}); // 字符串数组转集合

						Message msg = new Message();
						msg.what = 0;
						msg.obj = list;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();

					stopProgressDialog();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			}
		}.start();

	}

	/**
	 * 后台请求数据
	 * */
	private void MycollectionData2() {
		// Requests the page held in page, sent as "p". org.json turns a JSON null data value into
		// the string "null", and that case stops paging through code 50. Any other value is parsed
		// and posted as code 4.
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> maps = new HashMap<String, String>();
					Log.e("~~~~~~~~~", page + "");
					maps.put("p", page + "");

					String url = "https://www.jobsite.example/Api/User/Chat/getnotice"
							+ Constant.ACCESS_TOKEN;

					String collection = HttpClient.Get(url, maps, null);
					Log.e("collection==>.", collection);

					JSONObject jsonObject = new JSONObject(collection);

					String da = jsonObject.getString("data");
					if ("null".equals(da)) {
						mark = false;
						handler.sendEmptyMessage(50);
					} else {
						List<PersonBean> list = JSON.parseObject(da,
								new TypeReference<List<PersonBean>>() {
								});// 集合的json字符串转集合
						Message msg = new Message();
						msg.what = 4;
						msg.obj = list;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();

					stopProgressDialog();
					Log.i("wlj", "获取json字符串错误：" + e);

				}

			}

		}.start();

	}

	private void collectioncpData1() {
		// Fetches the first page like collectioncpData, but with no empty-data check, and posts it
		// as code 10.
		new Thread() {
			@Override
			public void run() {

				try {

					String url = "https://www.jobsite.example/Api/User/Chat/getnotice"
							+ Constant.ACCESS_TOKEN;
					String collection = HttpClient.sendGetRequest(url, null,
							null);
					JSONObject jsonObject = new JSONObject(collection);
					String da = jsonObject.getString("data");
					List<PersonBean> list;
					list = JSON.parseObject(da,
							new TypeReference<List<PersonBean>>() {
							}); // 字符串数组转集合

					Message msg = new Message();
					msg.what = 10;
					msg.obj = list;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					stopProgressDialog();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			}
		}.start();

	}

	/**
	 * Row taps are handled by the listener that code 3 installs, not by this method.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Loads three unread counters into the static Constant fields on a background thread. A
	 * non-numeric value makes Integer.valueOf throw, which is caught and logged.
	 */
	public void initmessage() {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> maps = new HashMap<String, String>();

					String url = Constant.USER_MESSAGE + Constant.ACCESS_TOKEN;
					String data = HttpClient.sendGetRequest(url, null, null);
					JSONObject da1 = new JSONObject(data);
					String aj_num = da1.getString("aj_num");
					String com_num = da1.getString("com_num");
					String chat_num = da1.getString("chat_num");
					Constant.aj_num = Integer.valueOf(aj_num);
					Constant.com_num = Integer.valueOf(com_num);
					Constant.chat_num = Integer.valueOf(chat_num);

				} catch (Exception e) {
					Log.e("报错", e.toString());
					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	public void onResume() {
		// The dialog is stopped right after collectioncpData returns, because that call only
		// starts its thread.
		if (message_mark != -1) {
			mark = true;
			startProgressDialog();
			Log.e("个人消息的onResume方法", "个人消息的onResume方法");
			collectioncpData();
			message_mark = -1;
			stopProgressDialog();

		}

		super.onResume();
	}

	/**
	 * onLoad runs right away, so the refresh header closes before the reply arrives.
	 */
	@Override
	public void onRefresh() {
		startProgressDialog();
		page = 1;
		collectioncpData();
		onLoad();

	}

	@Override
	public void onLoadMore() {
		startProgressDialog();
		Log.e("p-->", page + "");
		// Once mark is false, no request is made and code 50 shows the "no more data" toast and
		// dismisses the dialog.
		if (mark) {
			page++;
			MycollectionData2();// 请求下一页数据
		} else if (!mark) {
			startProgressDialog();
			handler.sendEmptyMessage(50);
		}
		onLoad();

	}

	private void onLoad() {
		// Closes both the pull-to-refresh header and the load-more footer, and sets the refresh
		// time label.
		listview_message.stopRefresh();
		listview_message.stopLoadMore();
		listview_message.setRefreshTime("刚刚");
	}

	/**
	 * 如果fragment的ui对用户可见，并且没有加载过数据，则加载数据
	 */
	@Override
	protected void lazyLoad() {
		// 如果fragment的ui对用户可见，并且没有加载过数据
		if (isVisible && !mHasLoadedOnce) {
			// isVisible comes from BaseFragment; after mHasLoadedOnce is set, later visibility
			// changes do not reload.
			startProgressDialog();
			collectioncpData();
		}

	}
}
