/*
 * Shows a paged list of recent part-time jobs for the device's located city or county, with a
 * job-type filter and a province/city/county picker. onCreate starts a job-type fetch and a Baidu
 * location request at the same time. The location callback posts the city name to the shared
 * handler, which resolves a city id and loads page 1 of jobs for it. Each network call runs on its
 * own thread, parses the JSON "data" field with fastjson, and sends a Message whose what code
 * picks the UI step in handler. The handler runs on the main thread and owns list, adapter, the
 * page counters and the type filter.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.baidu.location.LocationClientOption.LocationMode;
import com.lorsara.runningseven.MyDialogLoading.OnCustomDialogListener;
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
import com.lorsara.runningseven.view.XListView.IXListViewListener;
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
 * Acts as its own click, list-item and pull-to-refresh listener. Every background result comes
 * back through handler, so views are touched only from the main thread.
 */
@SuppressLint("ResourceAsColor")
public class RecentJobActivityGPS extends Activity implements
		OnClickListener, OnItemClickListener ,IXListViewListener {
	private ImageButton backBtn;
	/** 请选择工作 */
	private Button selectType;
	private Button selectArea;
	private Button jobsAround;
	/** 定位到的地区 */
	private Button locCity;
	/**
	 * The adapter shown last. onItemClick reads adapter.list, so a tap resolves against whichever
	 * list was displayed last, either the full list or a type-filtered copy.
	 */
	private JobAdapter adapter;
	private XListView jobList;

	String access_token;
	private ImageButton btn_back;
	private CustomProgressDialog progressDialog = null;
	private View mRootView;
	private String cityTxt;
	/**
	 * Set only by the wheel listeners in dialogm from AddressData ids. Zero means no id was found
	 * for the current pick.
	 */
	private int area_id;
	/**
	 * City name picked on the city wheel. The picker's Save button reads it to choose which lookup
	 * to start.
	 */
	private String city;
	private String district;
	/**
	 * Holds the full located address at first. It is later replaced by the picked county name or
	 * by the district cut out of the address. Case 9 keeps county names that contain it.
	 */
	private String area;
	/**
	 * Full located address. It stays null when location gave none, and the nearby-jobs button then
	 * does nothing.
	 */
	private String address;
	/**
	 * Page counters for county and city paging. When both are 1, handler replaces list instead of
	 * appending to it.
	 */
	private int p_area = 1;
	private int p_city = 1;
	/**
	 * Turns false once a page comes back empty or a request throws. onLoadMore then only shows a
	 * toast until a refresh or a new area pick sets it back to true.
	 */
	private Boolean mark = true;

	/**
	 * City name from the location result, used by the nearby-jobs button to look up counties.
	 */
	private String city_area;
	private List<RecentJob> list_1;
	private List<RecentJob> list_2 = new ArrayList<RecentJob>();

	private List<Area_1> list_area;
	private List<JobType> list_type;
	/**
	 * Null means no type filter. Once a type is picked, every later job load is re-filtered
	 * through message 11.
	 */
	private String job_type_id = null;
	private List<String> list_haoping;
	private String haoping_lv;
	private String city_id;
	/**
	 * When non-null, refresh and load-more page by this county id. Otherwise they page by city_id.
	 * init_cityid clears it.
	 */
	private String area_id_2;
	private OnItemClickListener selectTypeListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}
	};
	// 在开始中设置progressDialog显示
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("拼命加载中...");
		}
		progressDialog.show();
	}

	// 取消progressDialog显示
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Dropping the reference makes the next start build a new dialog instead of reshowing
			// a dismissed one.
			progressDialog =null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before setListener, and the progress dialog is shown before any request,
		// so the handler's stopProgressDialog calls have something to close. The type fetch and
		// the location request run concurrently and report back as messages 2 and 1.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_jobs_layout);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		selectType = (Button) findViewById(R.id.selectType);
		selectArea = (Button) findViewById(R.id.selectArea);
		jobsAround = (Button) findViewById(R.id.selectJob);
		jobList = (XListView) findViewById(R.id.jobList);
		locCity = (Button) findViewById(R.id.locCity);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();

			}
		});
		// Enables pull-up loading so XListView calls onLoadMore.
		jobList.setPullLoadEnable(true);
		jobList.setXListViewListener(this);
		startProgressDialog();
		setListener();
		inittype();
		myLocation(getApplicationContext());
		ExitApplication.getInstance().addActivity(this);
	}
	
	
	/**
	 * Ends both the refresh and load-more animations. It is called right after a request is
	 * started, not when the request finishes, because the requests are asynchronous.
	 */
	private void onLoad() {
		jobList.stopRefresh();
		jobList.stopLoadMore();
		jobList.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Both counters return to 1 so that message 8 replaces list. A known county id takes
		// priority over the city id, and with neither known nothing is reloaded.
		p_area = 1;
		p_city = 1;
		list = null;
		mark = true;
		if(area_id_2!=null){
			init_areaid(area_id_2, 1);
		}else if(city_id!=null){
			init_cityid(city_id, 1);
	 }
	onLoad();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 已登录时返回个人中心
			if ((keyCode == KeyEvent.KEYCODE_BACK)
			          && event.getRepeatCount() == 0) {
				if(Constant.ACCESS_TOKEN!=null){
					Intent intent = new Intent(this,PersonFragmentActivity.class);
					intent.putExtra("tag", "2");
					startActivity(intent);
				}
			}
			
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoadMore() {
		// Advances only the counter of the active query. For example, county paging on page 2 sets
		// p_area to 3 and requests page 3, and handler appends that page because p_area is no
		// longer 1.
		if(mark){
			if(area_id_2!=null){
				p_area++;
				init_areaid(area_id_2, p_area);
			}else if(city_id!=null){
				p_city++;
				init_cityid(city_id, p_city);
			}
		}else{
			Toast.makeText(getApplicationContext(), "抱歉，没有更多兼职", Toast.LENGTH_SHORT).show();
		}
		onLoad();
	}
	
	/**
	 * Runs one location request on the application context. With no location or no address string,
	 * it falls back to initListView, an unfiltered job list sent as message 3. Otherwise it posts
	 * the city name as message 1. The client is stopped only after an address arrives.
	 */
	public void myLocation(Context context) {
		final LocationClient mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				if (location == null)
					initListView();
				else {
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
					// area and address both take the full address string here. area is narrowed
					// later by the picker or by the nearby-jobs button.
					area = location.getAddrStr();
					address = location.getAddrStr();
					city_area=location.getCity();
					if (address == null) {

						initListView();
						return;
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = location.getCity();
					handler.sendMessage(msg);
					mLocClient.stop();
				}

			}
		});
		// Address lookup must be enabled, or getAddrStr returns nothing and the callback always
		// takes the fallback branch. Coordinates are requested in the bd09ll system.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);//设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
	}

	private List<RecentJob> list;

	/**
	 * Fetches the newest jobs with no location parameters and posts them as message 3. The local
	 * list shadows the field. Only the handler writes the field.
	 */
	public void initListView() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String recentJobs = HttpClient
							.sendGetRequest("https://www.jobsite.example/Api/Open/Index/newjob",
									null, null);
					JSONObject json = new JSONObject(recentJobs);
					String da = json.getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					Message msg = new Message();
					msg.what = 3;
					msg.obj = list;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("jobs", "获取json字符串错误：" + e);
				}
			}
		}).start();
	}

	
	/**
	 * Requests page p of jobs for a city and posts them as message 8. Clearing area_id_2 here
	 * makes later refresh and load-more calls page by city. Both branches make the same call. An
	 * empty page or any exception sets mark to false, and after an exception no message is sent.
	 */
	public void init_cityid(final String city_id,final int p) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String recentJobs;
					 Map<String,String> maps = new HashMap<String, String>();
					area_id_2 = null;//获取到了cityid,那么将Areaid设置为空，用户在切换选择区县时方便使用
   				     maps.put("p", p+"");
   				     maps.put("city_id", city_id);
   				     if(p==1){
   				    	 recentJobs = HttpClient
								.sendGetRequest_1("https://www.jobsite.example/Api/Open/Index/newjob",
										maps, null);
   				     }else{
   				    	 recentJobs = HttpClient
								.sendGetRequest_1("https://www.jobsite.example/Api/Open/Index/newjob",
										maps, null);
   				     }

					JSONObject json = new JSONObject(recentJobs);
					String da = json.getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					// An empty page means no more results, so load-more stops asking.
					if(list.size()==0){
						mark = false;
					}
					Message msg = new Message();
					msg.what = 8;
					msg.obj = list;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					mark = false;
					Log.i("jobs", "获取json字符串错误：" + e);
				}
			}
		}).start();
	}
	
	/**
	 * Requests page p of jobs for a county id and posts them as message 8. Page 1 goes through
	 * sendGetRequest_1 and later pages through HttpClient.Get. The caller, case 9, is the one that
	 * records area_id_2.
	 */
	public void init_areaid(final String area_id,final int p) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String recentJobs;
					 Map<String,String> maps = new HashMap<String, String>();
   				     maps.put("area_id", area_id);
   				     maps.put("p", p+"");
   				     if(p==1){
   				       recentJobs = HttpClient
								.sendGetRequest_1("https://www.jobsite.example/Api/Open/Index/newjob",
										maps, null);
   				     }else{
   				    	 recentJobs = HttpClient
									.Get("https://www.jobsite.example/Api/Open/Index/newjob",
											maps, null);
   				     }

					JSONObject json = new JSONObject(recentJobs);
					String da = json.getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					if(list.size()==0){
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
	
	/**
	 * 根据城市名称，获取城市id号
	 * 直辖市使用固定的城市id
	 * @param city
	 */
	public void getcityid(final String city) {
		new Thread(new Runnable() {
			Map<String,String> params=new HashMap<String, String>();
			@Override
			public void run() {
				try {
					String da3;
					if(city.contains("北京")||city.contains("北京市内")){//直辖市使用固定的城市ID
					    da3 ="33";
						Message msg = new Message();
					    msg.what = 7;
					    msg.obj = da3;
						handler.sendMessage(msg);
						return;}
					if(city.contains("上海")||city.contains("上海内")){
					    da3 ="107";
					    Message msg = new Message();
					    msg.what = 7;
					    msg.obj = da3;
						handler.sendMessage(msg);
						return;}
					if(city.contains("重庆")||city.contains("重庆内")){
					    da3 ="270";
					    Message msg = new Message();
					    msg.what = 7;
					    msg.obj = da3;
						handler.sendMessage(msg);
						return;}
					if(city.contains("天津")||city.contains("天津内")){
					    da3 ="35";
					    Message msg = new Message();
					    msg.what = 7;
					    msg.obj = da3;
						handler.sendMessage(msg);
						return;}
					params.put("key", city);
					String data = HttpClient.sendGetRequest_1("https://www.jobsite.example/Api/Open/Area/areainfo",params, null);
					JSONObject json = new JSONObject(data);
					JSONObject json1 = json.getJSONObject("data");
					da3 = json1.getString("id");
					Message msg = new Message();
					msg.what = 7;
					msg.obj = da3;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();	
	} 
	
	
	/**
	 * 根据城市名称获取城市id号，再据此获取区县
	 * @param city
	 */
	public void getcityid_1(final String city) {
		new Thread(new Runnable() {
			Map<String,String> params=new HashMap<String, String>();
			@Override
			public void run() {
				try {
					params.put("key", city);
					String data = HttpClient.sendGetRequest_1("https://www.jobsite.example/Api/Open/Area/areainfo",params, null);
					JSONObject json = new JSONObject(data);
					JSONObject json1 = json.getJSONObject("data");
					String da2 = json1.getString("id");
					Message msg = new Message();
					msg.what = 10;
					msg.obj = da2;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 根据城市ID，获取下属区县列表
	 * @param area_id
	 */
	public void getarea(final String area_id) {
		new Thread(new Runnable() {
			Map<String,String> params=new HashMap<String, String>();
			@Override
			public void run() {
				try {
					params.put("area_id", area_id);
			    	String data = HttpClient.sendGetRequest_1("https://www.jobsite.example/Api/Open/Area/aindex",params, null);
			    	JSONObject json = new JSONObject(data);
					String da = json.getString("data");
					List<Area_1> list_2 = JSON.parseObject(da,
							new TypeReference<List<Area_1>>() {
							});
					Message msg = new Message();
					msg.obj = list_2;
					msg.what = 9;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();	
	}
	
	
	
	/**
	 * Loads the job categories and posts them as message 2, which builds the type dropdown.
	 */
	public void inittype() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String recentJobs = HttpClient
							.sendGetRequest("https://www.jobsite.example/Api/Open/Index/jobType",
									null, null);
					JSONObject json = new JSONObject(recentJobs);
					String da = json.getString("data");
					List<JobType> list = JSON.parseObject(da,
							new TypeReference<List<JobType>>() {
							});
					Message msg = new Message();
					msg.what = 2;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("jobs", "获取json字符串错误：" + e);
				}
			}
		}).start();
	}
	/**
	 * 设置监听事件
	 */
	public void setListener() {
		backBtn.setOnClickListener(this);
		selectType.setOnClickListener(this);
		selectArea.setOnClickListener(this);
		jobsAround.setOnClickListener(this);
		jobList.setOnItemClickListener(this);
	}

	public static final String removeBOM(String data) {  
        if (TextUtils.isEmpty(data)) {  
            return data;  
        }  
              
        if (data.startsWith("\ufeff")) {  
            return data.substring(1);  
        } else {  
            return data;  
        }  
    }  
	
	/**
	 * 下拉框选择Adapter
	 */
	private AbstractSpinerAdapter mAdapter;
	/**
	 * 下拉框Button
	 */
	private ImageButton mBtnDropDown;
	/**
	 * 下拉框PopupWindow
	 */
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Item选项List
	 */
	private List<CustemObject> nameList = new ArrayList<CustemObject>();
	
	/**
	 * Spiner下拉显示View
	 */
	private TextView mTView;
	/**
	 * Main-thread dispatch for every background result, keyed by msg.what. The codes are: 1
	 * located city, 2 job types, 3 newest jobs, 4 type picked, 7 city id, 8 jobs for a city or
	 * county, 9 county list, 10 city id for the county lookup, 11 re-filter by type, 12 a rating
	 * string.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 定位到城市
			case 1:
				// Shows the located city name and starts the city-id lookup, which continues at
				// case 7.
				String city=(String) msg.obj;
				locCity.setText(city);
				city.replace("市", "");
				getcityid(city);
				break;
			case 2: 
				list_type = (List<JobType>) msg.obj;
				// Parallel arrays keep each name and id at the same index, so a dropdown position
				// maps straight to the id at that position.
				String[] name = new String[list_type.size()];
				String[] id = new String[list_type.size()];
				for (int i = 0; i < list_type.size(); i++) {
					name[i] = list_type.get(i).getOff_name();
					id[i] = list_type.get(i).getId();
				}
				setupViews( name, id);
				break;
			case 3:
				// On page 1 of both counters the list is replaced; any later page is appended to
				// the existing list.
				if (p_area == 1 && p_city ==1 ) {
					list = (List<RecentJob>) msg.obj;
				} else {
					list_1 = (List<RecentJob>) msg.obj;
					for(int i=0;i<list_1.size();i++){
						list.add(list_1.get(i));
					}
				}
				if (job_type_id != null) {
					handler.sendEmptyMessage(11);
				} else {
				adapter = new JobAdapter(RecentJobActivityGPS.this,list);
				jobList.setAdapter(adapter);
				if (list.size() > 10) {
					// Scrolls to the start of the last block of ten. For example, 25 items give
					// (24/10)*10 = 20, and 11 items give 10.
					int z = ((list.size() - 1) / 10) * 10;
					jobList.setSelection(z);
				}
				stopProgressDialog();
				}
				stopProgressDialog();
				break;
			// Filters every loaded page by the picked type id. It hides the list when nothing was
			// loaded or nothing matches, and otherwise shows the matches.
			case 4:
				jobList.setVisibility(View.VISIBLE);
				job_type_id = (String) msg.obj;
				list_2 = new ArrayList<RecentJob>();
				if (list==null || list.size()==0) {
					list_2.clear();
					jobList.setVisibility(View.GONE);
					stopProgressDialog();
				} else {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getType().equals(job_type_id)) {
						list_2.add(list.get(i));
						}
					}
					if (list_2.size() > 0) {
						Log.e("分类下有兼职", "分类下有兼职");
						list_haoping = new ArrayList<String>();
						adapter = new JobAdapter(RecentJobActivityGPS.this,list_2);
						jobList.setAdapter(adapter);
						jobList.setVisibility(View.VISIBLE);
						
						if (list.size() > 10) {
							int z = ((list.size() - 1) / 10) * 10;
							jobList.setSelection(z);
						}
						stopProgressDialog();
					} else {
						list_2.clear();
						jobList.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "抱歉，本分类还没有兼职", Toast.LENGTH_SHORT).show();
						stopProgressDialog();
					}
				}
				break;
			// Stores the resolved city id and loads its first page. Later refresh and load-more
			// calls reuse this id.
			case 7:
				city_id=(String) msg.obj;
				init_cityid(city_id, 1);
				break;
			// Same merge as case 3. When a type filter is active, display is handed to case 11 so
			// the new rows are filtered too.
			case 8:
				if (p_area == 1 && p_city ==1) {
					list = (List<RecentJob>) msg.obj;
				} else {
					list_1 = (List<RecentJob>) msg.obj;
					for(int i=0;i<list_1.size();i++){
						list.add(list_1.get(i));
					}
				}
				if (job_type_id != null) {
					handler.sendEmptyMessage(11);
				} else {
					list_haoping = new ArrayList<String>();
				adapter = new JobAdapter(RecentJobActivityGPS.this,list);
				jobList.setAdapter(adapter);
				if (list.size() > 10) {
					int z = ((list.size() - 1) / 10) * 10;
					jobList.setSelection(z);
				}
				stopProgressDialog();
				}
				break;
			// Keeps counties whose name contains area; for example, area "海淀" matches "海淀区". Each
			// match sets the button text, records area_id_2 and loads page 1. If several names
			// match, several loads start and the last match's id stays in area_id_2.
			case 9:
				list_area = (List<Area_1>) msg.obj;
				for(int i=0;i< list_area.size();i++){
					if(list_area.get(i).getName().contains(area)){//包含定位到的区/县
						selectArea.setText(list_area.get(i).getName());//设置区/县名称
						area_id_2 = list_area.get(i).getId();//设置area_id
				     	init_areaid(list_area.get(i).getId(), 1);//根据区域ID，设置list
					}
				}
				break;
			// Passes the city id on to getarea; the county list comes back as case 9.
			case 10:
				String area_id_1=(String) msg.obj;
				getarea(area_id_1);
				 break;
			// Rebuilds the filtered rows from the full list after each load. The scroll position
			// is still based on the size of the full list.
			case 11:
				List<RecentJob> list_3 = new ArrayList<RecentJob>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getType().equals(job_type_id)) {
						list_3.add(list.get(i));
						}
					}
					if(list_3.size()>0){
					list_haoping = new ArrayList<String>();
					adapter = new JobAdapter(RecentJobActivityGPS.this,list_3);
					jobList.setAdapter(adapter);
					jobList.setVisibility(View.VISIBLE);
					if (list.size() > 10) {
						int z = ((list.size() - 1) / 10) * 10;
						jobList.setSelection(z);
					}
				}else{
					list_3.clear();
					jobList.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "抱歉，本分类还没有兼职", Toast.LENGTH_SHORT).show();
				}
				stopProgressDialog();
				break;
			case 12: 
				   /**
				    * 获取好评率
				    */
				   String haoping= (String) msg.obj;
				   // Appends the rating string and redisplays the full list.
				   list_haoping.add(haoping);
					adapter = new JobAdapter(RecentJobActivityGPS.this,list);
					jobList.setAdapter(adapter);
					if (list.size() > 10) {
						int z = ((list.size() - 1) / 10) * 10;
						jobList.setSelection(z);
					}
				
				stopProgressDialog();
				break;
			}
		}
	};

	/**
	 * Turns the job-type names into dropdown items; id is captured for the selection callback.
	 * nameList is appended to, not cleared, so each message 2 adds another set of items.
	 */
	private void setupViews(String[] names, final String[] id) {
		mRootView = findViewById(R.id.recentjob_view);
		for (int i = 0; i < names.length; i++) {
			CustemObject object = new CustemObject();
			object.data = names[i];
			nameList.add(object);
		}
		mAdapter = new CustemSpinerAdapter(this);
		mAdapter.refreshData(nameList, 0);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow
				.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
					public void onItemClick(int pos) {
						startProgressDialog();
						setHero(pos,id);
					}
				});
	}

	/**
	 * 选择兼职分类
	 * 
	 * @param pos
	 */
	private void setHero(int pos, String[] id) {
		// Posts the type id at pos as message 4, then labels the button with the chosen item.
		if (pos >= 0 && pos <= nameList.size()) {
			CustemObject value = nameList.get(pos);
			Message msg=new Message();
			msg.what=4;
			msg.obj=id[pos];
			handler.sendMessage(msg);
			selectType.setText(value.toString());
		}
	}

	/**
	 * mSpinerPopWindow exists only after setupViews has run on message 2. The popup is sized to
	 * the type button's width.
	 */
	private void showSpinWindow() {
		mSpinerPopWindow.setWidth(selectType.getWidth());
		mSpinerPopWindow.showAsDropDown(selectType);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.selectType://分类
			showSpinWindow();
			break;

		// Resets paging before the picker opens so the next result replaces the list. Cancel only
		// closes the progress dialog.
		case R.id.selectArea://地区
			startProgressDialog();
			p_area = 1;
			p_city = 1;
			mark = true;
			View view = dialogm();
			MyAlertDialog dialog1 = new MyAlertDialog(this)
					.builder().setTitle("选择地区").setView(view)
					.setNegativeButton("取消", new OnClickListener() {
						public void onClick(View v) {
							stopProgressDialog();
						}
					});
			 // Picks the route from the selection. For a municipality or when no county is set,
			 // jobs are reloaded by city id. When a county is picked, "市" is stripped and the
			 // county lookup runs. A municipality with a county picked starts both lookups.
			 dialog1.setPositiveButton("保存", new OnClickListener() {
				 @Override
				public void onClick(View v) {
					selectArea.setText(district);
					if(city.equals("未设定")){
						stopProgressDialog();
						Toast.makeText(getApplicationContext(), "请选择城市", Toast.LENGTH_SHORT).show();
					}
					if(city.contains("北京")||city.contains("北京市内")||city.contains("上海")||city.contains("上海内")||
							city.contains("重庆")||city.contains("重庆内")||city.contains("天津")||city.contains("天津内")){
						area_id_2 = null;//获取到了cityid,那么将Areaid设置为空，用户在切换选择区县时方便使用
						getcityid(city);
					}
					if(area.equals("未设定")){//没有选择区/县
						area_id_2 = null;//获取到了cityid,那么将Areaid设置为空，用户在切换选择区县时方便使用
						getcityid(city);
					}else{//选择了区县级别
					   city = city.replace("市", "");
					   getcityid_1(city);
					   
					}
				}
			});
			dialog1.show();
			break;
		case R.id.selectJob:
			// Requires the address to contain "区" after "市". For "…北京市海淀区…" the text between them,
			// "海淀", becomes area, and the county lookup for the located city then selects that
			// county in case 9.
			if (address == null || address.indexOf("区", address.indexOf("市")) < 0) break;
			startProgressDialog();
			mark=true;
			list =null;
			p_area = 1;
			p_city = 1;
			int shi=address.indexOf("市");
			int qu=address.indexOf("区", shi);
			String diqu=address.substring(shi+1, qu);
			city_area=city_area.replace("市", "");
			area=diqu;
            getcityid_1(city_area);
			break;
		default:
			break;
		}
	}

	

	/**
	 * Position 0 is the XListView header, so the row index is arg2 minus 1. Without a token a
	 * login dialog opens instead. Otherwise the job id, hits and rating text are passed to the
	 * detail screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int i = arg2 - 1;
		List<RecentJob> list = adapter.list;
		if (Constant.ACCESS_TOKEN==null) {
			int lg_mark = 1;
			MyDialogLoading dialog = new MyDialogLoading(lg_mark,this,
					new OnCustomDialogListener() {
						@Override
						public void back(String name) {

						}
					});
			dialog.show();

		} else {
            if((list==null)|| (list.size()==0)){}else{
				String id = list.get(i).getId();
				Intent intent = new Intent(this,ReleaseJobContentActivity.class);
				intent.putExtra("id", id);
				if(list.size()>0){
					Log.e("点击之前的好评率", "进入了计算好评率");
					intent.putExtra("hist", list.get(i).getHits());
					String one=list.get(i).getRat_noe();
					String two=list.get(i).getRat_tow();
					String thre=list.get(i).getRat_tree();
					String four=list.get(i).getRat_four();
					float one_1=Float.parseFloat(one);
					float two_1=Float.parseFloat(two);
					float thre_1=Float.parseFloat(thre);
					float four_1=Float.parseFloat(four);
					// For example, counts 6, 2, 1 and 1 give 6/10*100 = 60, so "60%" is passed. A
					// sum that truncates to 0 passes "尚未评价".
					int all=(int)(one_1+two_1+thre_1+four_1);
					if(all>0){
						int haoping = (int) ((one_1 / (one_1 + two_1
								+ thre_1 + four_1)) * 100);
					haoping_lv=String.valueOf(haoping);
					haoping_lv+="%";
					}else{
						haoping_lv = "尚未评价";
					}
					intent.putExtra("haoping_lv", haoping_lv);
				}
				startActivity(intent);
            }
		}
	}
	

	/**
	 * Builds the three-wheel province, city and county picker. Each change recomputes cityTxt and
	 * district and writes city, area or area_id for the Save button. Changing the province refills
	 * the city wheel, and changing the city refills the county wheel. Both refills reset to index
	 * 0.
	 */
	private View dialogm() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.wheelcity_cities_layout, null);

		final WheelView country = (WheelView) contentView
				.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));

		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;
		final WheelView city = (WheelView) contentView
				.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);


    	final WheelView ccity = (WheelView) contentView
				.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(0);

		country.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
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
				

				// The province id is scaled by 10000. A zero result labels the pick "选择地区".
				area_id = AddressData.P_ID[country.getCurrentItem()] * 10000;
				if (area_id == 0) {
					district = "选择地区";
				}
			}
		});

		city.addChangingListener(new OnWheelChangedListener() {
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
				// Qualified with the class name because the local WheelView named city shadows the
				// field.
				RecentJobActivityGPS.this.city = AddressData.CITIES[country.getCurrentItem()][city
						.getCurrentItem()];
				if (district.equals("未设定")) {
					district = AddressData.PROVINCES[country.getCurrentItem()];
				}
				if (area_id == 0) {
					area_id = AddressData.P_ID[country.getCurrentItem()] * 10000;
				}
			}
		});

		ccity.addChangingListener(new OnWheelChangedListener() {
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
				if(district.equals("未设定")){
					district=AddressData.CITIES[country.getCurrentItem()][city
  						.getCurrentItem()];
				}
				area = AddressData.COUNTIES[country.getCurrentItem()][city
						.getCurrentItem()][ccity.getCurrentItem()];
				// Uses the county id. When that is 0, it falls back to the city id scaled by 100.
				area_id = AddressData.C_C_ID[country.getCurrentItem()][city
						.getCurrentItem()][ccity.getCurrentItem()];
				if (area_id == 0) {
					area_id = AddressData.C_ID[country.getCurrentItem()][city
							.getCurrentItem()] * 100;
				}

			}
		});
		// Sets the initial wheel positions when the picker opens.
		country.setCurrentItem(23);
		city.setCurrentItem(1);
		ccity.setCurrentItem(1);
		return contentView;
	}

	/**
	 * Updates the ccity wheel
	 */
	private void updatecCities(WheelView city, String ccities[][][],
			int index, int index2) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				ccities[index][index2]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	/**
	 * Updates the city wheel
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	/**
	 * Adapter for countries
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		// Countries names
		private String countries[] ;

		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context) {
			super(context, R.layout.wheelcity_country_layout, NO_RESOURCE);
			countries=AddressData.PROVINCES;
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
	 * Renders job rows from the list reference it is given. Appends made by the handler to that
	 * same list show up after a redraw.
	 */
	class JobAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<RecentJob> list;
		private Context context;
		public JobAdapter(Context context, List<RecentJob> list) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.list = list;

		}

		@Override
		public int getCount() {
			// A null list is shown as empty instead of failing.
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated once and their child views cached in a ViewHolder tag.
			// Recycled rows skip findViewById.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_recent_job_list, parent, false);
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
				viewHolder.job_status = (TextView) convertView
						.findViewById(R.id.job_status_1);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.jobName.setText(list.get(position).getTitle());

			viewHolder.price.setText("¥\t"+list.get(position).getWages()+ list.get(position).getUnit());
			viewHolder.locName.setText(list.get(position).getRegion_name());
			long nowTime = System.currentTimeMillis();//当前时间
			// add_time is multiplied by 1000 to compare with currentTimeMillis, so it is read as
			// seconds since the epoch.
			long time=nowTime-Long.parseLong(list.get(position).getAdd_time())*1000;
			viewHolder.updateTime
					.setText(TimeParseUtil.timeparse(time));

			// Rows older than 24 hours use TimeParseUtil. Newer ones show whole hours with a floor
			// of one; for example, 5.5 hours is 19,800,000 ms, and dividing by 3,600,000 gives
			// "5小时前".
			if(time>1000*60*60*24){
				viewHolder.updateTime.setText(TimeParseUtil.timeparse(time));
			}else{
				Long time1 = time/(60*60*1000);
				if(time1<1){
					viewHolder.updateTime.setText("1小时前");
				}else{
				viewHolder.updateTime.setText(time1.toString()+"小时前");
			}}
			
			/**
			 * 计算好评率，没有任何评价时显示尚未评价
			 */
			    String  one=list.get(position).getRat_noe();
				String two=list.get(position).getRat_tow();
				String thre=list.get(position).getRat_tree();
				String four=list.get(position).getRat_four();
				float one_1=Float.parseFloat(one);
				float two_1=Float.parseFloat(two);
				float thre_1=Float.parseFloat(thre);
				float four_1=Float.parseFloat(four);
				// The four counts are summed and truncated to int, so a total below 1 shows
				// "尚未评价". Otherwise the share of the first count sets the badge: under 50 chaping,
				// 50 to 69 zhongping, 70 and up haoping. For example, 7, 1, 1 and 1 give 70.
				int all=(int)(one_1+two_1+thre_1+four_1);
				if(all>0){
					int haoping = (int) ((one_1 / (one_1 + two_1
							+ thre_1 + four_1)) * 100);
					// Also writes the activity's haoping_lv field each time a row is drawn.
					haoping_lv=String.valueOf(haoping);
					viewHolder.job_status.setText(haoping+"%");
					if (haoping < 50) {
						viewHolder.job_status_bg.setImageResource(R.drawable.chaping);
					}
					if (haoping < 70 && haoping >= 50) {
						viewHolder.job_status_bg.setImageResource(R.drawable.zhongping);
					}
					if (haoping >= 70) {
						viewHolder.job_status_bg.setImageResource(R.drawable.haoping);
					} 
					
				}else{
					viewHolder.job_status_bg.setImageResource(R.drawable.circle01);
					viewHolder.job_status.setText("尚未评价");
					viewHolder.job_status.setTextSize(12);
					haoping_lv = "没有记录";
				}
				// The distance view is filled with the job's hits value.
				viewHolder.distance.setText(list.get(position).getHits());
			return convertView;
		}

		/**
		 * status and job_status are both bound to job_status_1.
		 */
		class ViewHolder {
			TextView status;
			TextView jobName;
			TextView price;
			TextView locName;
			TextView updateTime;
			TextView distance;
			
			TextView job_status;//好评
			ImageView job_status_bg;
			

		}

	}
}
