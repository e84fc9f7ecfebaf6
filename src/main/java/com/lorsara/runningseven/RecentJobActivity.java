/*
 * Shows a paged list of recent part-time jobs loaded from a web API, lets the user filter it by
 * job type or by city and district, and opens a job's detail screen on tap. Each network call runs
 * on its own background thread and posts its parsed result to the one handler, whose message codes
 * choose the next step. A city name becomes a city id and a city page; a district goes through an
 * area lookup to an area page; a chosen type filters rows already loaded. The fields list,
 * job_type_id, city_id, area_id_2, the three page counters and mark record which filter is active
 * and how far paging has gone.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorsara.runningseven.adapter.AbstractWheelTextAdapter;
import com.lorsara.runningseven.adapter.ArrayWheelAdapter;
import com.lorsara.runningseven.adapter.OnWheelChangedListener;
import com.lorsara.runningseven.adapter.WheelView;
import com.lorsara.runningseven.bean.Area_1;
import com.lorsara.runningseven.bean.JobType;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.companyactivity.ReleaseJobContentActivity;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.TimeParseUtil;
import com.lorsara.runningseven.view.CustomProgressDialog;
import com.lorsara.runningseven.view.XListView;
import com.lorsara.runningseven.widget.AbstractSpinerAdapter;
import com.lorsara.runningseven.widget.CustemObject;
import com.lorsara.runningseven.widget.CustemSpinerAdapter;
import com.lorsara.runningseven.widget.SpinerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for the header buttons, the row listener for the job list, and the
 * pull-to-refresh and load-more listener of the XListView.
 */
@SuppressLint("ResourceAsColor")
public class RecentJobActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView jobList; // 显示兼职内容的列表

	private JobAdapter adapter; // 列表适配器

	private Button selectType, selectArea, jobsAround;

	private ImageButton backBtn, btn_back;

	private View mRootView;// 级联

	String access_token;
	private CustomProgressDialog progressDialog = null;

	/* 定位地址 */
	private String address, area;

	/* 城市区域 */
	private String city_area;

	/**
	 * Subset of list whose type matches job_type_id; case 4 of the handler rebuilds it each time a
	 * type is picked.
	 */
	private List<RecentJob> list_2 = new ArrayList<RecentJob>();

	/**
	 * All rows loaded so far for the active filter, with pages appended in arrival order;
	 * onRefresh sets it to null until the next first page replaces it.
	 */
	private List<RecentJob> list;
	/**
	 * The page that arrived most recently, held only while it is appended to list.
	 */
	private List<RecentJob> list_1;

	/* 保存关联时的地区id */
	private int area_id;

	/* 保存城市id */
	private String city_id;

	/* 兼职类型id */
	private String job_type_id = null;
	/**
	 * Reset to an empty list before most redraws; case 12 appends to it, so it must have been
	 * created by one of those redraws first.
	 */
	private List<String> list_haoping;
	/**
	 * Id of the area matched in case 9. While it is non-null, refresh and load-more page by area
	 * rather than by city; init_cityid and the area dialog's save clear it.
	 */
	private String area_id_2;
	private List<JobType> list_type;
	private List<Area_1> list_area;

	private Button locCity;

	/**
	 * One page counter per source: p_area for area pages, p_city for city pages, p for the
	 * unfiltered list. Each starts at 1, and onLoadMore raises only the counter of the active
	 * source.
	 */
	private int p_area = 1;
	private int p_city = 1;
	private int p = 1;
	/**
	 * Becomes false once a page comes back empty or a city or area request throws; load-more then
	 * only shows a toast. onRefresh and SelectArea set it back to true.
	 */
	private Boolean mark = true;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage and all its
	 * view updates run there; background threads reach the UI only by sending messages here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Case 1 carries the city name from the location callback; it is shown on the city
				// button and then looked up to get its id.
				String cityName = (String) msg.obj;
				locCity.setText(cityName);
				cityName.replace("市", "");
				getcityid(cityName);
				break;
			case 2:
				list_type = (List<JobType>) msg.obj;
				// Names and ids are copied into parallel arrays in the same order, so a position
				// picked in the type popup maps to the id at that index.
				String[] name = new String[list_type.size()];
				String[] id = new String[list_type.size()];
				for (int i = 0; i < list_type.size(); i++) {
					name[i] = list_type.get(i).getOff_name();
					id[i] = list_type.get(i).getId();
				}
				setupViews(name, id);
				break;
			case 3:
				// Case 3 handles unfiltered pages: page 1 replaces the list and any later page is
				// appended to it.
				if (p == 1) {
					list = (List<RecentJob>) msg.obj;
				} else {
					list_1 = (List<RecentJob>) msg.obj;
					for (int i = 0; i < list_1.size(); i++) {
						list.add(list_1.get(i));
					}
				}
				// 分页时将请求回来的数据追加到原来的list
				if (job_type_id != null) {
					// When a type is already chosen, the grown list is redrawn through case 11 so
					// the type filter is applied to the new rows too.
					handler.sendEmptyMessage(11);
				} else {
					adapter = new JobAdapter(RecentJobActivity.this, list);
					jobList.setAdapter(adapter);
					/* 显示最底部 */
					if (list.size() > 10) {
						// Scrolls to the first row of the last block of ten so the user lands near
						// the appended rows: 25 rows give (25 - 1) / 10 = 2, so row 20 is
						// selected; lists of ten rows or fewer stay at the top.
						int i = (list.size() - 1) / 10;
						jobList.setSelection(i * 10);
					}

					stopProgressDialog();
				}

				// stopProgressDialog nulls the dialog after dismissing it, so this repeated call
				// does nothing when the call above already ran.
				stopProgressDialog();
				break;

			case 4:

				jobList.setVisibility(View.VISIBLE);
				// Case 4 carries the job type id chosen in the popup; it filters the rows already
				// loaded and does not request anything.
				job_type_id = (String) msg.obj;
				list_2 = new ArrayList<RecentJob>();

				if (list == null || list.size() == 0) {
					list_2.clear();
					jobList.setVisibility(View.GONE);
					stopProgressDialog();
				} else {
					for (int i = 0; i < list.size(); i++) {
						// Matches the row's type string against the chosen id with equals; a row
						// whose type is null would throw here.
						if (list.get(i).getType().equals(job_type_id)) {
							list_2.add(list.get(i));
						}
					}
					if (list_2.size() > 0) {
						Log.e("分类下有兼职", "分类下有兼职");
						list_haoping = new ArrayList<String>();
						adapter = new JobAdapter(RecentJobActivity.this, list_2);
						jobList.setAdapter(adapter);
						jobList.setVisibility(View.VISIBLE);
						// The scroll position is worked out from the size of the full list, not
						// from the filtered list that is shown.
						if (list.size() > 10) {
							int i = (list.size() - 1) / 10;
							jobList.setSelection(i * 10);
						}
						stopProgressDialog();
					} else {
						list_2.clear();
						jobList.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "抱歉，本分类还没有兼职",
								Toast.LENGTH_SHORT).show();
						stopProgressDialog();
					}
				}

				break;
			case 7:
				// Case 7 receives a city id from getcityid and always starts again at page 1 of
				// that city.
				city_id = (String) msg.obj;
				init_cityid(city_id, 1);
				break;
			case 8:
				// Case 8 serves both city and area pages; a response counts as a first page only
				// while both counters are still 1, otherwise it is appended.
				if (p_area == 1 && p_city == 1) {
					list = (List<RecentJob>) msg.obj;
				} else {
					list_1 = (List<RecentJob>) msg.obj;
					for (int i = 0; i < list_1.size(); i++) {
						list.add(list_1.get(i));
					}
				}
				if (job_type_id != null) {
					handler.sendEmptyMessage(11);
				} else {
					list_haoping = new ArrayList<String>();

					adapter = new JobAdapter(RecentJobActivity.this, list);
					jobList.setAdapter(adapter);
					if (list.size() > 10) {
						int i = (list.size() - 1) / 10;
						jobList.setSelection(i * 10);
					}
					stopProgressDialog();
				}

				break;
			case 9:
				// Case 9 receives the areas under a region and picks each one whose name contains
				// the stored area text. Every match shows its name, stores its id and requests
				// page 1, so with several matches the last one's id stays.
				list_area = (List<Area_1>) msg.obj;
				for (int i = 0; i < list_area.size(); i++) {

					if (list_area.get(i).getName().contains(area)) {
						selectArea.setText(list_area.get(i).getName());
						area_id_2 = list_area.get(i).getId();
						init_areaid(list_area.get(i).getId(), 1);
					}
				}
				break;
			case 10:
				// Case 10 carries the region id found for the chosen city; the areas under it are
				// fetched next.
				String area_id_3 = (String) msg.obj;
				getarea(area_id_3);
				break;
			case 11:
				// Case 11 filters into a fresh list each time, so list itself stays unfiltered and
				// further pages can still be appended to it.
				List<RecentJob> list_3 = new ArrayList<RecentJob>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getType().equals(job_type_id)) {
						list_3.add(list.get(i));
					}
				}
				if (list_3.size() > 0) {
					list_haoping = new ArrayList<String>();
					adapter = new JobAdapter(RecentJobActivity.this, list_3);
					jobList.setAdapter(adapter);
					jobList.setVisibility(View.VISIBLE);
					if (list.size() > 10) {
						int i = (list.size() - 1) / 10;
						jobList.setSelection(i * 10);
					}
				} else {
					list_3.clear();
					jobList.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "抱歉，本分类还没有兼职",
							Toast.LENGTH_SHORT).show();
				}
				stopProgressDialog();
				break;
			case 12:
				// Case 12 stores one more rating string and redraws the full list.
				String haoping = (String) msg.obj;
				list_haoping.add(haoping);
				// 显示数据
				adapter = new JobAdapter(RecentJobActivity.this, list);
				jobList.setAdapter(adapter);

				if (list.size() > 10) {
					int i = (list.size() - 1) / 10;
					jobList.setSelection(i * 10);
				}
				stopProgressDialog();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_jobs_layout);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// The crash handler is set up before any view is touched.
		crashHandler.init(getApplicationContext());
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		selectType = (Button) findViewById(R.id.selectType);
		selectArea = (Button) findViewById(R.id.selectArea);
		jobsAround = (Button) findViewById(R.id.selectJob);
		jobList = (XListView) findViewById(R.id.jobList);
		locCity = (Button) findViewById(R.id.locCity);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// Pull-up loading is enabled and this activity receives both onRefresh and onLoadMore from
		// the list.
		jobList.setPullLoadEnable(true);
		jobList.setXListViewListener(this);
		// Listeners are attached only after every view above has been found, since setListener
		// uses those fields.
		setListener();
		/* 分类 */
		inittype();

		/* 首次进入页面的时候 */
		initListView2(p);
		ExitApplication.getInstance().addActivity(this);

	}

	/**
	 * Stops both the refresh and the load-more indicators; callers run it right after starting a
	 * request, so the indicator ends before the data arrives.
	 */
	private void onLoad() {
		jobList.stopRefresh();
		jobList.stopLoadMore();
		jobList.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// 下拉，重新初始化分页
		p_area = 1;
		// Every counter and mark are reset and the list is dropped, so the next response for the
		// active source replaces the rows instead of being appended.
		p = 1;
		p_city = 1;
		list = null;
		mark = true;

		// The source is chosen in this order: area, then city, then unfiltered. The unfiltered
		// reload goes through initListView, which sends no page number and leaves mark as it is.
		if (area_id_2 != null) {
			init_areaid(area_id_2, 1);
		} else if (city_id != null) {
			init_cityid(city_id, 1);
		} else {
			initListView();
		}
		onLoad();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a token present, a first back press also opens the person screen with tag "2". The
		// call to super still runs afterwards, so the default back handling is not skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& Constant.ACCESS_TOKEN != null) {
			Intent intent = new Intent(RecentJobActivity.this,
					PersonFragmentActivity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoadMore() {
		// Uses the same source order as onRefresh and raises the counter before the request:
		// p_city going from 1 to 2 asks the city source for its second page.
		if (mark) {
			if (area_id_2 != null) {
				p_area = p_area + 1;
				init_areaid(area_id_2, p_area);
			} else if (city_id != null) {
				p_city = p_city + 1;
				init_cityid(city_id, p_city);
			} else {
				p = p + 1;
				initListView2(p);
			}
		} else {
			Toast.makeText(getApplicationContext(), "抱歉，没有更多兼职",
					Toast.LENGTH_SHORT).show();
		}
		onLoad();

	}

	// 百度定位
	public void myLocation(Context context) {
		// Requests one location in high-accuracy mode with GPS on, address data and bd09ll
		// coordinates. A null result loads the unfiltered list. Otherwise the address goes into
		// area and address, the city into city_area, and the city name is sent as message 1. The
		// client stops after its first result.
		final LocationClient mLocClient = new LocationClient(context); // 声明LocationClient类
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {

					initListView();
					return;
				}
				StringBuffer sb = new StringBuffer(256);
				sb.append(location.getLatitude());
				sb.append(",");
				sb.append(location.getLongitude());
				sb.append(",");
				if (location.getLocType() == BDLocation.TypeGpsLocation) {

					sb.append(location.getAddrStr());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

					sb.append(location.getAddrStr());
				}

				/* 保存定位地址 */
				area = location.getAddrStr();
				address = location.getAddrStr();

				city_area = location.getCity();
				// An address equal to the text "null" also loads the unfiltered list; the city
				// message below is still sent either way.
				if (address.equals("null")) {
					initListView();
				}

				/* 获取城市区域并显示在button上 */
				Message msg = new Message();
				msg.what = 1;
				msg.obj = location.getCity();
				handler.sendMessage(msg);

				mLocClient.stop();

			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
	}

	// 兼职信息列表数据
	public void initListView() {
		// Loads the unfiltered list without a page number, reads the "data" field of the response
		// and parses it with fastjson. The result is sent as message 3, which replaces or appends
		// rows depending on the field p.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String url = "https://www.jobsite.example/Api/Open/Index/newjob";
					String resJson = HttpClient.sendGetRequest(url, null, null);
					String da = new JSONObject(resJson).getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					Message msg = new Message();
					msg.what = 3;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			}
		}).start();
	}

	// 兼职信息列表数据
	public void initListView2(final int p) {
		// Loads page p of the unfiltered list: page 1 is sent with no parameters and later pages
		// with p. An empty page clears mark so paging stops. The parameter hides the field p, and
		// case 3 reads the field to decide between replace and append.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("p", p + "");
					Log.e("p->>", p + "");
					String resJson = null;
					if (p == 1) {
						resJson = HttpClient.sendGetRequest(
								"https://www.jobsite.example/Api/Open/Index/newjob",
								null, null);
					} else {
						resJson = HttpClient.sendGetRequest(
								"https://www.jobsite.example/Api/Open/Index/newjob",
								maps, null);
					}
					String da = new JSONObject(resJson).getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					if (list.size() == 0) {
						mark = false;
					}
					Message msg = new Message();
					msg.what = 3;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			}
		}).start();
	}

	/***********************************************************************/
	public void init_cityid(final String city_id_1, final int p) {
		// Loads page p of the jobs for a city id. Clearing area_id_2 first makes later refresh and
		// load-more page by city. Both branches send the same request, with p and city_id as
		// parameters. An empty page or any failure clears mark.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, String> maps = new HashMap<String, String>();
					area_id_2 = null;
					maps.put("p", p + "");
					maps.put("city_id", city_id_1);
					String resJson = null;
					if (p == 1) {
						resJson = HttpClient.sendGetRequest_1(
								"https://www.jobsite.example/Api/Open/Index/newjob",
								maps, null);
					} else {
						resJson = HttpClient.sendGetRequest_1(
								"https://www.jobsite.example/Api/Open/Index/newjob",
								maps, null);
					}

					String da = new JSONObject(resJson).getString("data");

					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					if (list.size() == 0) {
						mark = false;
					}

					Message msg = new Message();
					msg.what = 8;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mark = false;
					Log.i("wlj", "获取json字符串错误：" + e);
				}
			}
		}).start();
	}

	/************************************************/
	public void init_areaid(final String area_id, final int p) {
		// Loads page p of the jobs for an area id. Page 1 is sent through sendGetRequest_1 and
		// later pages through HttpClient.Get. The result goes out as message 8, and an empty page
		// or a failure clears mark.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("area_id", area_id);
					maps.put("p", p + "");
					String resJson = null;
					if (p == 1) {
						resJson = HttpClient.sendGetRequest_1(
								"https://www.jobsite.example/Api/Open/Index/newjob",
								maps, null);
					} else {
						resJson = HttpClient.Get(
								"https://www.jobsite.example/Api/Open/Index/newjob",
								maps, null);
					}

					String da = new JSONObject(resJson).getString("data");

					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					if (list.size() == 0) {
						mark = false;
					}
					Message msg = new Message();
					msg.what = 8;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mark = false;
				}
			}
		}).start();
	}

	// 根据城市名获取城市id
	public void getcityid(final String city) {
		// Finds the id of a city. Four city names, matched with contains, are mapped to fixed ids
		// with no request. Any other name is sent as "key" to the area-info endpoint and the id is
		// read from data.id. The id is sent as message 7, which loads that city's jobs; on failure
		// only the stack trace is printed and no message follows.
		new Thread(new Runnable() {
			Map<String, String> params = new HashMap<String, String>();

			@Override
			public void run() {

				try {
					String da = null;
					if (city.contains("北京") || city.contains("北京市内")) {
						da = "33";
						Message msg = new Message();
						msg.what = 7;
						msg.obj = da;
						handler.sendMessage(msg);
						return;
					}
					if (city.contains("上海") || city.contains("上海内")) {
						da = "107";
						Message msg = new Message();
						msg.what = 7;
						msg.obj = da;
						handler.sendMessage(msg);
						return;
					}
					if (city.contains("重庆") || city.contains("重庆内")) {
						da = "270";
						Message msg = new Message();
						msg.what = 7;
						msg.obj = da;
						handler.sendMessage(msg);
						return;
					}
					if (city.contains("天津") || city.contains("天津内")) {
						da = "35";
						Message msg = new Message();
						msg.what = 7;
						msg.obj = da;
						handler.sendMessage(msg);
						return;
					}

					params.put("key", city);
					String resJson = HttpClient.sendGetRequest_1(
							"https://www.jobsite.example/Api/Open/Area/areainfo",
							params, null);
					da = new JSONObject(resJson).getJSONObject("data")
							.getString("id");
					// 开始发送请求遍历数据
					Message msg = new Message();
					msg.what = 7;
					msg.obj = da;
					handler.sendMessage(msg);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}).start();
	}

	/*************************************************************************/

	public void getcityid_1(final String city) {
		// Uses the same area-info lookup as getcityid, without the fixed ids, but sends the result
		// as message 10, so the id leads to an area list instead of a city job list.
		new Thread(new Runnable() {
			Map<String, String> params = new HashMap<String, String>();

			@Override
			public void run() {

				try {

					params.put("key", city);
					String resJson = HttpClient.sendGetRequest_1(
							"https://www.jobsite.example/Api/Open/Area/areainfo",
							params, null);
					String da = new JSONObject(resJson).getJSONObject("data")
							.getString("id");
					// 开始发送请求遍历数据
					Message msg = new Message();
					msg.what = 10;
					msg.obj = da;
					handler.sendMessage(msg);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}).start();
	}

	/*****************************************************************************/
	public void getarea(final String area_id_2) {
		// Fetches the areas under the given id and sends them as message 9 for matching against
		// area. The parameter hides the field of the same name and does not change it.
		new Thread(new Runnable() {
			Map<String, String> params = new HashMap<String, String>();

			@Override
			public void run() {

				try {
					params.put("area_id", area_id_2);
					String resJson = HttpClient.sendGetRequest_1(
							"https://www.jobsite.example/Api/Open/Area/aindex", params,
							null);
					String da = new JSONObject(resJson).getString("data");
					List<Area_1> list_1 = JSON.parseObject(da,
							new TypeReference<List<Area_1>>() {
							});
					// 开始发送请求遍历数据
					Message msg = new Message();
					msg.obj = list_1;
					msg.what = 9;
					handler.sendMessage(msg);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}).start();
	}

	/**********************************************************************************/
	public void inittype() {
		// Loads the job types and sends them as message 2, which builds the type popup.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String url = "https://www.jobsite.example/Api/Open/Index/jobType";
					String resJson = HttpClient.sendGetRequest(url, null, null);
					String da = new JSONObject(resJson).getString("data");
					List<JobType> list = JSON.parseObject(da,
							new TypeReference<List<JobType>>() {
							});
					Message msg = new Message();
					msg.what = 2;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("wlj", "获取json字符串错误：" + e);
				}
			}
		}).start();
	}

	/**
	 * 为视图控件绑定监听器
	 */
	public void setListener() {

		backBtn.setOnClickListener(this);
		selectType.setOnClickListener(this);
		selectArea.setOnClickListener(this);
		jobsAround.setOnClickListener(this);
		jobList.setOnItemClickListener(this);
	}

	/**
	 * 移除字符串的BOM前缀
	 */
	public static final String removeBOM(String data) {
		// TextUtils.isEmpty covers both null and "", so either is returned unchanged; only a
		// leading U+FEFF byte-order mark is removed.
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		if (data.startsWith("\ufeff")) {
			return data.substring(1);
		} else {
			return data;
		}

	}

	/*************************************级联菜单*********************************************/
	private List<CustemObject> nameList = new ArrayList<CustemObject>();

	private SpinerPopWindow mSpinerPopWindow;

	private AbstractSpinerAdapter mAdapter;

	private ImageButton mBtnDropDown;

	private TextView mTView;

	private AdapterView.OnItemClickListener selectTypeListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	/**
	 * 初始化级联菜单
	 */
	private void setupViews(String[] names, final String[] id) {
		// Adds one popup row per name, in the same order as the id array. Picking a row shows the
		// progress dialog and passes the row position with that array to setHero.
		mRootView = findViewById(R.id.recentjob_view);
		for (int i = 0; i < names.length; i++) {
			CustemObject mCustemObject = new CustemObject();
			mCustemObject.data = names[i];
			nameList.add(mCustemObject);
		}

		mAdapter = new CustemSpinerAdapter(this);
		mAdapter.refreshData(nameList, 0);

		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow
				.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
					@Override
					public void onItemClick(int pos) {
						startProgressDialog();
						setHero(pos, id);
					}
				});

	}

	/**
	 * 处理级联菜单中选中的分类
	 * 
	 * @param pos
	 * @param id
	 */
	private void setHero(int pos, String[] id) {
		// Sends the id at the picked position as message 4 and shows the picked name on the type
		// button.
		if (pos >= 0 && pos <= nameList.size()) {
			CustemObject value = nameList.get(pos);

			/* 获得了兼职类型的id号 */
			Message msg = new Message();
			msg.what = 4;
			msg.obj = id[pos];
			handler.sendMessage(msg);

			selectType.setText(value.toString());
		}
	}

	/**
	 * 点击弹出popwindow
	 */
	private void showSpinWindow() {
		// The popup takes the type button's width and opens directly below it.
		mSpinerPopWindow.setWidth(selectType.getWidth());
		mSpinerPopWindow.showAsDropDown(selectType);
	}

	/*****************************************级联结束*********************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			RecentJobActivity.this.finish();
			break;
		case R.id.selectType:
			showSpinWindow();
			break;
		case R.id.selectArea:
			SelectArea();
			break;
		case R.id.selectJob:
			// Opens the location-based job list; control then reaches default, which only breaks.
			Intent recentJobsIntent = new Intent(RecentJobActivity.this,
					RecentJobActivityGPS.class);
			startActivity(recentJobsIntent);
		default:
			break;
		}
	}

	/*********************************** 选择区域 *************************************/

	private String city, district, haoping_lv;

	private String cityTxt;

	public void SelectArea() {

		startProgressDialog();
		// Both location page counters and mark are reset so the area chosen next starts again at
		// page 1.
		p_area = 1;
		p_city = 1;
		mark = true;
		final View view = dialogm();
		MyAlertDialog dialog = new MyAlertDialog(RecentJobActivity.this)
				.builder()
				.setTitle("选择地区")
				.setView(view)
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopProgressDialog();

					}
				});
		dialog.setPositiveButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save shows the chosen district. A city that is still "未设定" gets a toast. For the
				// four fixed cities the city id is looked up directly. If area is "未设定" the whole
				// city is loaded by its id. Otherwise the city name, with "市" removed, starts the
				// chain of message 10, message 9 and message 8 that loads jobs for the matching
				// district.
				selectArea.setText(district);
				if (city.equals("未设定")) {
					stopProgressDialog();
					Toast.makeText(getApplicationContext(), "请选择城市",
							Toast.LENGTH_SHORT).show();
				}
				if (city.contains("北京") || city.contains("北京市内")
						|| city.contains("上海") || city.contains("上海内")
						|| city.contains("重庆") || city.contains("重庆内")
						|| city.contains("天津") || city.contains("天津内")) {
					area_id_2 = null;
					getcityid(city);
				}
				if (area.equals("未设定")) {
					area_id_2 = null;
					getcityid(city);
				} else {

					city = city.replace("市", "");
					getcityid_1(city);
				}

			}
		});
		dialog.show();

	}

	/*********************************** 选择区域 *************************************/
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// Moves the clicked position down by one to index the adapter's rows: a click at position
		// 1 opens row 0. It reads the rows of the adapter currently shown, so filtered rows are
		// indexed correctly.
		int positon = arg2 - 1;
		List<RecentJob> list = adapter.list;

		// Without an access token a login dialog opens instead of the detail screen.
		if (Constant.ACCESS_TOKEN == null) {
			int lg_mark = 1;
			MyDialogLoading dialog = new MyDialogLoading(lg_mark,
					RecentJobActivity.this,
					new MyDialogLoading.OnCustomDialogListener() {
						@Override
						public void back(String name) {
						}
					});
			dialog.show();
		} else {
			if (list == null || list.size() == 0) {

			} else {

				String id = list.get(positon).getId();
				Intent intoContentIntent = new Intent(RecentJobActivity.this,
						ReleaseJobContentActivity.class);
				intoContentIntent.putExtra("id", id);
				if (list.size() > 0) {

					Log.e("点击之前的好评率", "进入了计算好评率");
					/* 保存浏览量并传递过去 */
					intoContentIntent.putExtra("hist", list.get(positon)
							.getHits());

					/* 传递评价指标 */
					String rat_rone = list.get(positon).getRat_noe();
					String rat_two = list.get(positon).getRat_tow();
					String rat_thre = list.get(positon).getRat_tree();
					String rat_four = list.get(positon).getRat_four();

					// The four rating counts are parsed as floats, and the rate is the first count
					// over their sum, truncated: counts 3, 1, 0, 0 give 75%. A sum below 1
					// truncates to 0 and counts as not rated. A non-numeric count throws
					// NumberFormatException.
					float rat_1 = Float.parseFloat(rat_rone);
					float rat_2 = Float.parseFloat(rat_two);
					float rat_3 = Float.parseFloat(rat_thre);
					float rat_4 = Float.parseFloat(rat_four);
					int haoping = (int) (rat_1 + rat_2 + rat_3 + rat_4);

					if (haoping > 0) {
						haoping = (int) (rat_1
								/ (rat_1 + rat_2 + rat_3 + rat_4) * 100.0f);

						haoping_lv = haoping + "%";
					} else {
						/* 没有评价 */

						haoping_lv = "尚未评价";
					}
					intoContentIntent.putExtra("haoping_lv", haoping_lv);

				}
				startActivity(intoContentIntent);
			}
		}
	}

	/************************************* 选择区域================== *************************************/

	private View dialogm() {
		// Builds three linked wheels (province, city, county) over the parallel arrays in
		// AddressData. Each change rewrites the shared fields cityTxt, district, city, area and
		// area_id that the save button reads.
		LayoutInflater _inflater = LayoutInflater.from(this);

		View myLoginView = _inflater.inflate(R.layout.wheelcity_cities_layout,
				null);

		// country
		final WheelView country = (WheelView) myLoginView
				.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));

		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;
		final WheelView city = (WheelView) myLoginView
				.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);

		final WheelView ccity = (WheelView) myLoginView
				.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(0);

		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A province change refills the city wheel and moves it back to its first entry.
				updateCities(city, cities, newValue);

				cityTxt = AddressData.PROVINCES[country.getCurrentItem()]
						+ " | "
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ " | "
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];
				district = AddressData.COUNTIES[country.getCurrentItem()][city
						.getCurrentItem()][ccity.getCurrentItem()];
				// The province-level area id is the province's P_ID times 10000; a result of 0
				// means the province has no id, and the district shows a prompt instead.
				area_id = AddressData.P_ID[country.getCurrentItem()] * 10000;// 对应省份的地区id

				if (area_id == 0) {
					district = "选择地区";
				}

			}
		});

		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updatecCities(ccity, ccities, country.getCurrentItem(),
						newValue);

				cityTxt = AddressData.PROVINCES[country.getCurrentItem()]
						+ " | "
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ " | "
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];
				district = AddressData.CITIES[country.getCurrentItem()][city
						.getCurrentItem()];

				// The local WheelView named city hides the field, so the field is reached through
				// RecentJobActivity.this.
				RecentJobActivity.this.city = AddressData.CITIES[country.getCurrentItem()][city
						.getCurrentItem()];
				// A city entry of "未设定" falls back to the province name for display.
				if (district.equals("未设定")) {
					district = AddressData.PROVINCES[country.getCurrentItem()];
				}

				if (area_id == 0) {
					area_id = AddressData.P_ID[country.getCurrentItem()] * 10000;// 对应省份的地区id
				}
			}
		});

		ccity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				cityTxt = AddressData.PROVINCES[country.getCurrentItem()]
						+ " | "
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ " | "
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];
				district = AddressData.COUNTIES[country.getCurrentItem()][city
						.getCurrentItem()][ccity.getCurrentItem()];
				if (district.equals("未设定")) {
					district = AddressData.CITIES[country.getCurrentItem()][city
							.getCurrentItem()];
				}
				area = AddressData.COUNTIES[country.getCurrentItem()][city
						.getCurrentItem()][ccity.getCurrentItem()];
				// Uses the county's own id; when that is 0 it falls back to the city's C_ID times
				// 100.
				area_id = AddressData.C_C_ID[country.getCurrentItem()][city
						.getCurrentItem()][ccity.getCurrentItem()];

				if (area_id == 0) {

					area_id = AddressData.C_ID[country.getCurrentItem()][city
							.getCurrentItem()] * 100;// 找到对应城市

				}
			}
		});

		// The wheels open on fixed starting positions.
		country.setCurrentItem(23);
		city.setCurrentItem(1);
		ccity.setCurrentItem(1);

		return myLoginView;
	}

	/**
	 * Fills the county wheel for province index and city index2 and moves it back to its first
	 * entry.
	 */
	private void updatecCities(WheelView city, String ccities[][][], int index,
			int index2) {

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				ccities[index][index2]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	// 省份选择器
	private class CountryAdapter extends AbstractWheelTextAdapter {
		// 省份名称
		private String countries[] = AddressData.PROVINCES;

		protected CountryAdapter(Context context) {
			super(context, R.layout.wheelcity_country_layout, NO_RESOURCE);

			setItemTextResource(R.id.wheelcity_country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {

			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {

			return countries[index];

		}
	}

	/**
	 * Fills the city wheel for the province at index and moves it back to its first entry.
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);

	}

	/************************************* 选择区域================== *************************************/

	class JobAdapter extends BaseAdapter {

		private List<RecentJob> list;
		private LayoutInflater mInflater;
		private Context context;

		public JobAdapter(Context context, List<RecentJob> list) {
			super();
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows.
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
				final ViewGroup parent) {
			ViewHolder viewHolder = null;

			// A new row is inflated and its views are cached in a ViewHolder tag only when there
			// is no recycled view; recycled rows reuse the cached views.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_recent_job_list,
						parent, false);
				viewHolder.status = (TextView) convertView
						.findViewById(R.id.job_status_1);
				viewHolder.jobName = (TextView) convertView
						.findViewById(R.id.lg_job_name);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.lg_job_distance);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.lg_job_price);
				viewHolder.locName = (TextView) convertView
						.findViewById(R.id.lg_job_loc);
				viewHolder.updateTime = (TextView) convertView
						.findViewById(R.id.lg_job_update_time);

				viewHolder.job_status_bg = (ImageView) convertView
						.findViewById(R.id.job_status_bg_1);
				// status and job_status are bound to the same view id, so both fields point to one
				// TextView.
				viewHolder.job_status = (TextView) convertView
						.findViewById(R.id.job_status_1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.jobName.setText(list.get(position).getTitle());

			viewHolder.price.setText("¥\t" + list.get(position).getWages()
					+ list.get(position).getUnit());

			viewHolder.locName.setText(list.get(position).getRegion_name());

			/* 实时跟系统的当前时间进行操作 */
			long systemTime = System.currentTimeMillis();

			/* 时间戳转化 */
			long kk = Long.parseLong(list.get(position).getAdd_time());
			// add_time is multiplied by 1000 because it is compared with a time in milliseconds;
			// jj is the row's age in milliseconds.
			long jj = systemTime - (kk * 1000);
			viewHolder.updateTime.setText(TimeParseUtil.timeparse(jj));

			// Rows older than a day use TimeParseUtil. Newer rows show whole hours, truncated: 2.5
			// hours gives "2小时前", and anything under an hour shows "1小时前". The text set just above
			// is overwritten in both branches.
			if (jj > 24 * 3600 * 1000) {
				viewHolder.updateTime.setText(TimeParseUtil.timeparse(jj));

			} else {
				Long time = jj / 3600000;
				if (time < 1) {
					viewHolder.updateTime.setText("1小时前");
				} else {
					viewHolder.updateTime.setText(time.toString() + "小时前");
				}
			}

			/* 获取评价指标 */
			String rat_rone = list.get(position).getRat_noe();
			String rat_two = list.get(position).getRat_tow();
			String rat_thre = list.get(position).getRat_tree();
			String rat_four = list.get(position).getRat_four();

			float rat_1 = Float.parseFloat(rat_rone);
			float rat_2 = Float.parseFloat(rat_two);
			float rat_3 = Float.parseFloat(rat_thre);
			float rat_4 = Float.parseFloat(rat_four);
			int haoping = (int) (rat_1 + rat_2 + rat_3 + rat_4);

			if (haoping > 0) {
				// Same rate as in onItemClick. Below 50 shows the bad badge, 50 to 69 the middle
				// badge and 70 or more the good badge: counts 3, 1, 0, 0 give 75 and the good
				// badge. Drawing a row also overwrites the activity's haoping_lv.
				haoping = (int) (rat_1 / (rat_1 + rat_2 + rat_3 + rat_4) * 100.0f);

				haoping_lv = String.valueOf(haoping);
				viewHolder.job_status.setText(haoping + "%");

				if (haoping < 50) {
					viewHolder.job_status_bg.setImageResource(R.drawable.chaping);
				}

				if (haoping < 70 && haoping >= 50) {
					viewHolder.job_status_bg
							.setImageResource(R.drawable.zhongping);
				}
				if (haoping >= 70) {
					viewHolder.job_status_bg.setImageResource(R.drawable.haoping);
				}

			} else {
				viewHolder.job_status_bg.setImageResource(R.drawable.circle01);
				viewHolder.job_status.setText("尚未评价");
				viewHolder.job_status.setTextSize(12.0f);
				haoping_lv = "没有记录";
			}

			/* 距离一栏显示浏览量 */
			viewHolder.distance.setText(list.get(position).getHits());
			return convertView;
		}

		class ViewHolder {
			TextView status;
			TextView jobName;
			TextView distance;
			TextView price;
			TextView locName;
			TextView updateTime;
			ImageView job_status_bg;
			TextView job_status;
		}

	}

	private void startProgressDialog() {
		// The dialog is created only when none exists; touching outside it does not close it.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(RecentJobActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("拼命加载中...");
		}
		progressDialog.show();

	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// The reference is dropped after dismissing, so the next start builds a new dialog and
			// repeated stops do nothing.
			progressDialog = null;
		}

	}
}
