/*
 * Shows resume rows and lets the user filter them by region and age. load() fetches the list on a
 * worker thread and posts it to a handler, which here stores it in list and sets a new
 * ResumeAdapter. reload() rebuilds the query from city, area, minage and maxage after either
 * picker saves. The region picker is three linked wheels over AddressData, and changing a higher
 * wheel resets the ones below. Tapping a row opens the person's details only when
 * Constant.ACCESS_TOKEN is set.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.adapter.ArrayWheelAdapter;
import com.lorsara.runningseven.adapter.OnWheelChangedListener;
import com.lorsara.runningseven.adapter.WheelView;
import com.lorsara.runningseven.bean.Resume;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.DatePopuWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人简历：按地区和年龄筛选的求职者列表
 */
public class ResumeActivity extends Activity implements AdapterView.OnItemClickListener {
	public static final String RESUME_URL = "https://www.runningseven.example/Api/Open/Index/resume";
	private Button selectArea, selectAge;
	private ListView resumeList;
	private List<Resume> list;
	/**
	 * Null means no filter for that key. area is only set together with city, and maxage only
	 * together with minage.
	 */
	private String city, area, minage, maxage;
	private DatePopuWindow agePop;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// May be null when data was an empty string; ResumeAdapter treats null as zero rows.
			list = (List<Resume>) msg.obj;
			resumeList.setAdapter(new ResumeAdapter(ResumeActivity.this, list));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_layout);
		CrashHandler.getInstance().init(getApplicationContext());
		((TextView) findViewById(R.id.title)).setText("个人简历");
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		selectArea = (Button) findViewById(R.id.resume_select_area);
		selectArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectArea();
			}
		});
		selectAge = (Button) findViewById(R.id.resume_select_age);
		selectAge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectAge();
			}
		});
		resumeList = (ListView) findViewById(R.id.resume_list);
		resumeList.setOnItemClickListener(this);
		load(null, handler);
		ExitApplication.getInstance().addActivity(this);
	}

	/** 取简历列表，结果（可能为空表）交给 handler */
	public static void load(final Map<String, String> params, final Handler handler) {
		// The caller supplies the Handler, and params may be null, as in the unfiltered first
		// load.
		new Thread() {
			public void run() {
				try {
					String data = HttpClient.sendGetRequest(RESUME_URL, params, null);
					String da = new JSONObject(data).getString("data");
					Message msg = new Message();
					// An empty data string becomes null instead of being parsed. Errors are only
					// printed, so the handler gets no message and the list keeps its last content.
					msg.obj = da.equals("") ? null : JSON.parseObject(da, new TypeReference<List<Resume>>() {
					});
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void reload() {
		// Starts from an empty map each time, so a filter cleared to null is really dropped from
		// the query.
		Map<String, String> params = new HashMap<String, String>();
		if (city != null) {
			params.put("city", city);
		}
		if (area != null) {
			params.put("area", area);
		}
		// maxage is sent only with minage, because the age picker always sets both together.
		if (minage != null) {
			params.put("minage", minage);
			params.put("maxage", maxage);
		}
		load(params, handler);
	}

	private void selectArea() {
		View view = LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout, null);
		final WheelView country = (WheelView) view.findViewById(R.id.wheelcity_country);
		final WheelView cityWheel = (WheelView) view.findViewById(R.id.wheelcity_city);
		final WheelView ccity = (WheelView) view.findViewById(R.id.wheelcity_ccity);
		country.setViewAdapter(new ArrayWheelAdapter<String>(this, AddressData.PROVINCES));
		// Start on the first province and its first city, so the three wheels agree before any
		// scroll.
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, AddressData.CITIES[0]));
		ccity.setViewAdapter(new ArrayWheelAdapter<String>(this, AddressData.COUNTIES[0][0]));
		country.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(ResumeActivity.this, AddressData.CITIES[newValue]));
				// Resetting to 0 keeps the city index valid for the new province, whose city array
				// may be shorter.
				cityWheel.setCurrentItem(0);
				ccity.setViewAdapter(new ArrayWheelAdapter<String>(ResumeActivity.this, AddressData.COUNTIES[newValue][0]));
				ccity.setCurrentItem(0);
			}
		});
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The county list is taken from the current province together with the new city
				// index.
				ccity.setViewAdapter(new ArrayWheelAdapter<String>(ResumeActivity.this,
						AddressData.COUNTIES[country.getCurrentItem()][newValue]));
				ccity.setCurrentItem(0);
			}
		});
		new MyAlertDialog(this).builder().setTitle("选择地区").setView(view)
				.setNegativeButton("取消", new View.OnClickListener() {
					public void onClick(View v) {
					}
				}).setPositiveButton("保存", new View.OnClickListener() {
					public void onClick(View v) {
						String c = AddressData.CITIES[country.getCurrentItem()][cityWheel.getCurrentItem()];
						String a = AddressData.COUNTIES[country.getCurrentItem()][cityWheel.getCurrentItem()][ccity
								.getCurrentItem()];
						// A city of 未设定 clears both city and area, while a county of 未设定 keeps the
						// city and clears only area.
						city = c.equals("未设定") ? null : c;
						area = city == null || a.equals("未设定") ? null : a;
						// The button shows the narrowest choice: all regions, else the county,
						// else the city.
						selectArea.setText(city == null ? "全部地区" : area == null ? city : area);
						reload();
					}
				}).show();
	}

	private void selectAge() {
		agePop = new DatePopuWindow(this, new View.OnClickListener() {
			public void onClick(View v) {
				minage = agePop.getminage();
				maxage = agePop.getmaxage();
				// Shown as min-max, e.g. 18-25岁, and both values are then sent by reload().
				selectAge.setText(minage + "-" + maxage + "岁");
				agePop.dismiss();
				reload();
			}
		});
		agePop.showAtLocation(resumeList, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a token a MyDialogLoading of type 2 is shown instead of opening details.
		if (Constant.ACCESS_TOKEN == null) {
			new MyDialogLoading(2, this, new MyDialogLoading.OnCustomDialogListener() {
				public void back(String str) {
				}
			}).show();
		} else {
			Intent intent = new Intent(this, PersonInfoShowActivity.class);
			// The tapped row's uid selects whose details PersonInfoShowActivity shows.
			intent.putExtra("uid", list.get(position).getUid());
			startActivity(intent);
		}
	}

	/** 简历行：姓名、年龄、地区、好评率、兼职次数 */
	public static class ResumeAdapter extends BaseAdapter {
		private List<Resume> list;
		private LayoutInflater inflater;

		public ResumeAdapter(Context context, List<Resume> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null list counts as zero rows, so an empty result shows an empty list.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_resume_list_layout, parent, false);
			}
			Resume r = list.get(position);
			// rat_noe counts as the good ratings. The share is good*100/all in whole percent,
			// truncated: 7 good with 2 and 1 others gives 70%. When all is 0 the share is 0%
			// instead of a division. parseInt throws on a non-numeric rating.
			int good = Integer.parseInt(r.getRat_noe());
			int all = good + Integer.parseInt(r.getRat_two()) + Integer.parseInt(r.getRat_three());
			((TextView) convertView.findViewById(R.id.resume_person_name)).setText(r.getName());
			((TextView) convertView.findViewById(R.id.resume_person_age)).setText(r.getAge() + "岁");
			((TextView) convertView.findViewById(R.id.resume_loc)).setText(r.getA_name());
			((TextView) convertView.findViewById(R.id.resume_reputation)).setText("好评率"
					+ (all == 0 ? 0 : good * 100 / all) + "%");
			((TextView) convertView.findViewById(R.id.resume_worktimes)).setText(r.getPart_num());
			return convertView;
		}
	}
}
