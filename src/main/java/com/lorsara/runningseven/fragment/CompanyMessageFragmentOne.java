/*
 * Shows a company-side screen whose single pull-to-refresh list switches between a job list and a
 * notice list, both fetched over HTTP on background threads. Each fetch reads the response's
 * "data" field, parses it with FastJson and posts the result to the handler. The handler's message
 * code decides what happens on the UI side: 1 replaces the job list, 4 appends a page, 0 starts
 * photo downloads for notices, 2 shows notices with their photos, and 5 reports that no pages are
 * left. Paging state p and mark is shared by onRefresh, onLoadMore and the page fetch, and
 * lazyLoad starts the first job fetch.
 */
package com.lorsara.runningseven.fragment;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.ListViewSwipeGesture;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.PersonBean;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.companyactivity.CompanyWorkActivity;
import com.lorsara.runningseven.companyactivity.CompanyWorkContentActivity;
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

//企业端里的会员消息界面(两个接口整合在一起)
public class CompanyMessageFragmentOne extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Static, so the last job id picked from a row or a row button is readable outside this
	 * instance; each such click overwrites it.
	 */
	public static String id;
	MsgListAdapter adapter;
	ImageButton btn_back;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	// 头布局
	TextView headerText;
	Button btn_header_right;
	Button memberinfo_company_task, memberinfo_company_notf;
	XListView listview_message;
	List<PersonBean> list;
	// 网络图片
	private List<PersonBean> list1;
	/**
	 * Page number sent as "p" by MycollectionData2; onRefresh resets it to 1 and onLoadMore raises
	 * it before each page fetch.
	 */
	private int p = 1;
	/**
	 * Cleared when a page fetch returns no data, which stops later load-more calls from sending
	 * requests; onRefresh sets it back to true.
	 */
	private Boolean mark = true;

	private List<RecentJob> list_1;
	List<RecentJob> listr;
	PersonBean personBean;
	private int mCurIndex = -1;

	private List<Bitmap> bits = new ArrayList<Bitmap>();// 网络图片集合
	private CustomProgressDialog progressDialog = null;
	/**
	 * Bound to the looper of the thread that creates the fragment, so worker threads hand their
	 * parsed results here and views are touched only in handleMessage.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Code 0: the notice list arrived; it is stored in list1 and its photos are downloaded
			// before anything is shown.
			if (msg.what == 0) {
				list1 = (List<PersonBean>) msg.obj;
				viewImage(list1);
			} else if (msg.what == 2) {
				// Code 2: photos are ready; the new adapter pairs list1 with bits by index.
				bits = (List<Bitmap>) msg.obj;
				MsgListAdapter adapter = new MsgListAdapter(getActivity(), list1, bits);
				listview_message.setAdapter(adapter);
			} else if (msg.what == 1) {
				// Code 1: a full first page of jobs replaces listr, marks the first load as done
				// and closes the progress dialog.
				listr = (List<RecentJob>) msg.obj;
				mHasLoadedOnce = true;
				QyListAdapter adapter = new QyListAdapter(getActivity(), listr);
				listview_message.setAdapter(adapter);
				stopProgressDialog();
			} else if (msg.what == 4) {
				// Code 4: an appended page; each job is added to listr and the list is rebound.
				list_1 = (List<RecentJob>) msg.obj;
				if (listr == null) {
					listr = new ArrayList<RecentJob>();
				}
				for (int i = 0; i < list_1.size(); i++) {
					listr.add(list_1.get(i));
					QyListAdapter adapter = new QyListAdapter(getActivity(), listr);
					listview_message.setAdapter(adapter);
					if (listr.size() > 10) {
						// Jumps to the first row of the last block of ten, e.g. 23 rows gives
						// (23-1)/10 = 2, times 10 = row 20.
						int select = (listr.size() - 1) / 10;
						select = select * 10;
						listview_message.setSelection(select);
					}
				}
			} else if (msg.what == 5) {
				// Code 5 is sent by MycollectionData2 when the server returns no data for the
				// requested page.
				Toast.makeText(getActivity(), "抱歉，没有更多数据", Toast.LENGTH_SHORT).show();
			}
		}
    };
    // 列表的监听
   	ListViewSwipeGesture.TouchCallbacks swipeListener = new ListViewSwipeGesture.TouchCallbacks() {
   		
           public void FullSwipeListView(int position) {
            
           }

           @Override
           public void HalfSwipeListView(int position) {
               list.remove(position);
               adapter.notifyDataSetChanged();
           }

           @Override
           public void OnClickListView(int position) {
              

           }

           @Override
           public void LoadDataForScroll(int count) {
           }

           @Override
           public void onDismiss(ListView listView, int[] reverseSortedPositions) {
           }

       };

	/**
	 * Builds the dialog only when none exists, so repeated calls reuse one instance;
	 * stopProgressDialog nulls it so the next start creates a fresh one.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 实例化布局
		View view = inflater.inflate(R.layout.company_message_fragment, container, false);
		startProgressDialog();
		// 崩溃处理
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getActivity());
			
		// 头布局
		headerText = (TextView) view.findViewById(R.id.title);
		headerText.setText("工作安排列表");
		btn_header_right = (Button) view.findViewById(R.id.btn_header_right);
		btn_header_right.setText("");

		memberinfo_company_task = (Button) view.findViewById(R.id.memberinfo_company_task);
		memberinfo_company_notf = (Button) view.findViewById(R.id.memberinfo_company_notf);
		memberinfo_company_task.setOnClickListener(this);
		memberinfo_company_notf.setOnClickListener(this);

		// 调用监听刷新合加载
		listview_message = (XListView) view.findViewById(R.id.listview_message_com);
		listview_message.setXListViewListener(this);
		// 设置上拉加载存在
		listview_message.setPullLoadEnable(true);

		// Positions are reduced by one before indexing listr, so position 0 of the list view is
		// not treated as a job row; nothing happens while listr is null.
		listview_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (listr != null) {
					id = listr.get(position - 1).getId();
					Intent intent = new Intent(getActivity(), CompanyWorkContentActivity.class);
					intent.putExtra("id", listr.get(position - 1).getId());
					startActivity(intent);
				}
			}
		});
		// lazyLoad only starts the fetch thread, so the dismiss below runs before any job data
		// arrives.
		lazyLoad();

		stopProgressDialog();
		ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}

	/**
	 * Treats cc_time as seconds since the epoch and multiplies by 1000 for Date, formatting in the
	 * device's default time zone; non-numeric or null input throws NumberFormatException from
	 * Long.valueOf.
	 */
	public static String getStrTime(String cc_time) {
		// 时间戳（秒）转时间字符串
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		long lcc_time = Long.valueOf(cc_time);
		String time = sdf.format(new Date(lcc_time * 1000));
		return time;
	};

	/**
	 * 加载图片列表
	 */
	public void viewImage(final List<PersonBean> list) {
		// Downloads each notice's photo in turn on one worker thread, adding one entry per bean
		// (null on a non-200 response or an IOException) so bitmaps line up with beans by index.
		if (list != null && list.size() > 0) {
			int count = list1.size(); 
			String path = "http://www.portal.example/" + list1.get(0).getPhoto();
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(getActivity(), " 路径不为空", Toast.LENGTH_SHORT).show();
			} else {
				new Thread() {
					public void run() {
						List<PersonBean> beans = list;
						List<Bitmap> bits = new ArrayList<Bitmap>();
						for (int i = 0; i < beans.size(); i++) {
							String path = "http://www.portal.example/" + beans.get(i).getPhoto();
							try {
								URL url = new URL(path);
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								conn.setRequestMethod("GET");
								conn.setConnectTimeout(5000);
								if (conn.getResponseCode() == 200) {
									InputStream is = conn.getInputStream();
									// 图片解析
									BitmapFactory.Options ops = new BitmapFactory.Options();
									// RGB_565 stores 2 bytes per pixel instead of the default 4 of
									// ARGB_8888, halving memory at the cost of alpha.
									ops.inPreferredConfig = Bitmap.Config.RGB_565; // 设置内存占用图像颜色量
									Bitmap bitmap = BitmapFactory.decodeStream(is, null, ops);
									bits.add(bitmap);
								} else {
									handler.post(new Runnable() {
										public void run() {
											Toast.makeText(getActivity(), "打开失败", Toast.LENGTH_SHORT).show();
										}
									});
									bits.add(null);
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								bits.add(null);
							}
							// Checked after every photo, so code 2 is sent once, when the entry
							// that makes bits reach count is added.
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
	 * Fetches the first page of jobs with no page parameter and posts it as code 1; any failure is
	 * only logged, leaving the list and the dialog as they were.
	 */
	private void MycollectionData() {
		new Thread() {
			public void run() {
				try {
					String json = HttpClient
							.sendGetRequest("https://www.portal.example/Api/Bus/Job/joblist" + Constant.ACCESS_TOKEN, null, null);
					JSONObject jsonObject = new JSONObject(json);
					String da = jsonObject.getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					Message msg = new Message();
					msg.what = 1;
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
 * Fetches page p on a worker thread that reads p after onLoadMore has already raised it. A JSON
 * null "data", which getString returns as the text "null", clears mark and posts code 5; otherwise
 * the parsed page goes out as code 4.
 */
private void MycollectionData2() {
    	
		new Thread() {
			public void run() {
				try {
					Map<String, String> maps = new HashMap<String, String>();
					 Log.e("~~~~~~~~~", p+"");
					 maps.put("p", p+"");
					
					String json = HttpClient.Get("https://www.portal.example/Api/Bus/Job/joblist" + Constant.ACCESS_TOKEN,
							maps, null);
					JSONObject jsonObject = new JSONObject(json);
					String da = jsonObject.getString("data");
					if ("null".equals(da)) {
						mark=false;
						handler.sendEmptyMessage(5);
					} else {
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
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
    // listview adapter的类
  	class MsgListAdapter extends BaseAdapter {
  		private LayoutInflater mInflater;
  		private Context context;
  		private List<Bitmap> bit;
  		private List<PersonBean> list;

  		/**
  		 * Keeps the caller's lists by reference; the handler builds it with list1 and the
  		 * downloaded bits.
  		 */
  		public MsgListAdapter(Context context, List<PersonBean> list, List<Bitmap> bit) {
  			this.context = context;
  			this.bit = bit;
  			mInflater = LayoutInflater.from(context);
  			this.list = list;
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
  		public View getView(int position, View convertView, ViewGroup parent) {
  			ViewHolder viewHolder;
  			if (convertView == null) {
  				viewHolder = new ViewHolder();
  				convertView = mInflater.inflate(R.layout.comeny_message_listitem, parent, false);

  				viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
  				viewHolder.name = (TextView) convertView.findViewById(R.id.text_name);
  				viewHolder.time = (TextView) convertView.findViewById(R.id.text_time);
  				viewHolder.content = (TextView) convertView.findViewById(R.id.text_content);
  				convertView.setTag(viewHolder);

  			} else {
  				viewHolder = (ViewHolder) convertView.getTag();
  			}
  			// Each row shows the title, chat content and the add time converted from seconds by
  			// getStrTime.
  			String timeb = getStrTime(list.get(position).getAdd_time());
  			viewHolder.name.setText(list.get(position).getTitle());
  			System.out.println("lsiet=======" + list.get(position).getTitle());
  			viewHolder.content.setText(list.get(position).getChat_content());
  			viewHolder.time.setText(timeb);
  			// A photo is set only when there is one bitmap per bean, so a partial set leaves a
  			// recycled row's old image in place.
  			if (bit.size() == list.size()) {
  				viewHolder.img_head.setImageBitmap(bit.get(position));

  			}
  			// Every bound row replaces the fragment's list1 and bits fields with new empty lists;
  			// this adapter keeps its own references, so its rows still draw.
  			list1 = new ArrayList<PersonBean>();
  			bits = new ArrayList<Bitmap>();
  			return convertView;
  		}

  		class ViewHolder {

  			ImageView img_head;
  			TextView name, time, content;
  		}
  	}

  	// 时间字符串转时间戳（秒）
  	public static String getTime(String user_time) {
  		// Parses the text to epoch milliseconds and keeps the first 10 digits as seconds, e.g.
  		// 1500000000000 becomes "1500000000"; returns null when parsing fails.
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
  	 * 企业工作列表的适配器
  	 */
  	class QyListAdapter extends BaseAdapter {
  		private LayoutInflater mInflater;
  		private Context context;
  		private List<RecentJob> list;

  		/**
  		 * Holds listr by reference, so rows appended by the code 4 handler show up on the next
  		 * rebind.
  		 */
  		public QyListAdapter(Context context, List<RecentJob> list) {
  			this.context = context;
  			mInflater = LayoutInflater.from(context); 
  			this.list = list;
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
  		public View getView(final int position, View convertView, ViewGroup parent) {
  			ViewHolder viewHolder;
  			if (convertView == null) {
  				viewHolder = new ViewHolder();
  				convertView = mInflater.inflate(R.layout.company_require_item, parent, false);

  				viewHolder.require_title = (TextView) convertView.findViewById(R.id.require_title);
  				viewHolder.require_num = (TextView) convertView.findViewById(R.id.require_num);
  				viewHolder.require_time = (TextView) convertView.findViewById(R.id.require_time);
  				viewHolder.require_btn = (Button) convertView.findViewById(R.id.require_btn);
  				convertView.setTag(viewHolder);
  			} else {
  				viewHolder = (ViewHolder) convertView.getTag();
  			}
  			// The add time is shown through getStrTime and the job count through getNum.
  			String timea = getStrTime(list.get(position).getAdd_time());
  			viewHolder.require_title.setText(list.get(position).getTitle());
  			System.out.println("lsiet=======" + list.get(position).getTitle());
  			viewHolder.require_num.setText(list.get(position).getNum());
  			viewHolder.require_time.setText(timea);
  			// Each row's button captures its position and opens CompanyWorkActivity with that
  			// job's title, id and tag "1", also storing the id in the static id.
  			viewHolder.require_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent intent = new Intent(getActivity(),CompanyWorkActivity.class);
				    id = list.get(position).getId();
				    intent.putExtra("title", list.get(position).getTitle());
				    intent.putExtra("job_id", list.get(position).getId());
				    intent.putExtra("tag", "1");
				    startActivity(intent); 
				}
			});
			return convertView;
  		}
  		class ViewHolder { 
  			TextView require_title, require_time, require_num; 
  		Button require_btn;
  		}
  	}
	   	// 点击事件
  	@Override
  	public void onClick(View v) {

  		// The task button reloads the job list as code 1; the notice button loads notices as code
  		// 0 and then code 2; each replaces the list's adapter.
  		if (memberinfo_company_task == v) {
  			MycollectionData();
  		} else if (memberinfo_company_notf == v) {
  			collectioncpData();
  		}
  	}

  	/**
  	 * Fetches all notices without paging and posts them as code 0, which starts the photo
  	 * downloads.
  	 */
  	private void collectioncpData() {
  		new Thread() {
  			public void run() {
  				try {
  					// 请求数据
  					String json = HttpClient
							.sendGetRequest("https://www.portal.example/Api/User/Chat/getnotice" + Constant.ACCESS_TOKEN, null, null);
  					JSONObject jsonObject = new JSONObject(json);
  					String da = jsonObject.getString("data");
  		/**
  		 * 解析  第三方开源json FastJson 
  		 */
  					List<PersonBean> list = JSON.parseObject(da, new TypeReference<List<PersonBean>>() {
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
	@Override
	public void onRefresh() {
		// Resets to page 1 and re-enables paging before refetching the first page; onLoad stops
		// the header spinner at once, as the fetch runs asynchronously.
		p=1; 
		mark = true;
		MycollectionData();
		onLoad();
		
	}
	@Override
	public void onLoadMore() { 
		// p advances before the mark check; once mark is false no request is sent and only the
		// footer is reset.
		p = p+1;
		if(mark){
			MycollectionData2();
		}
		onLoad();
	}
	private void onLoad() {
		listview_message.stopRefresh();
		listview_message.stopLoadMore();
		listview_message.setRefreshTime("刚刚");
	}
	@Override
	protected void lazyLoad() {
		// Loads only while visible and before any job list has arrived; mHasLoadedOnce is set by
		// the code 1 handler, so a failed fetch lets a later call try again.
		if (!isVisible || mHasLoadedOnce) {
			return;
		}
		Log.e("企业消息界面的初始化方法", "企业消息界面的初始化方法");
		startProgressDialog();
		MycollectionData();
		
	}
}
