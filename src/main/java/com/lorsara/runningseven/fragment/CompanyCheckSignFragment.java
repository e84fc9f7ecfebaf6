/*
 * Shows a paged list of jobs from a web API in a pull-to-refresh XListView, and opens a detail
 * screen for a tapped row. Background threads fetch a page, parse the response's "data" field into
 * RecentJob lists with fastjson, and post them to the handler, which builds or extends the list
 * and sets a new JobAdapter. A refresh resets the page and reloads page one. Load-more fetches the
 * next page until the server answers with "null" data. The list field is shared by the handler,
 * which fills it, and onItemClick, which reads it.
 */
package com.lorsara.runningseven.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.CompanySignCheckOne;
import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompanyCheckSignFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private TextView title;

	private XListView com_checksign;
	private List<RecentJob> list;
	private List<RecentJob> list_1;

	/**
	 * Page number sent as parameter "p" by personLogin2; it starts at 1, so the first load-more
	 * requests page 2.
	 */
	private int p = 1;
	/**
	 * Set to false once a page comes back as "null"; load-more then sends no more requests until
	 * onRefresh sets it back to true.
	 */
	private Boolean mark = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getActivity());

		View view = inflater.inflate(R.layout.company_checksign_fragment,
				container, false);
		com_checksign = (XListView) view.findViewById(R.id.com_checksign);
		com_checksign.setOnItemClickListener(this);
		title = (TextView) view.findViewById(R.id.title);
		title.setText("签到查收");

		com_checksign.setXListViewListener(this);
		com_checksign.setPullLoadEnable(true);
		personLogin();

		ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Requests the first page without a page parameter and posts message 1, which replaces the
	 * whole list. An exception is only printed, so the list on screen stays as it was.
	 */
	private void personLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String ret = null;
					String da;
					ret = HttpClient.sendGetRequest(
							"https://www.jobsite.example/Api/Bus/Job"
									+ Constant.ACCESS_TOKEN, null, null);
					JSONObject jsonObject1 = new JSONObject(ret);
					da = jsonObject1.getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					Message message = new Message();
					message.what = 1;
					message.obj = list;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Requests page p and either appends the result (message 2) or, when data is the text "null",
	 * stops paging and shows a toast (message 3). The mark flag is written on this background
	 * thread and read in onLoadMore on another thread.
	 */
	private void personLogin2() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				String ret = null;
				String da;
				try {
					maps.put("p", p + "");
					ret = HttpClient.Get(
							"https://www.jobsite.example/Api/Bus/Job"
									+ Constant.ACCESS_TOKEN, maps, null);
					JSONObject jsonObject1 = new JSONObject(ret);
					da = jsonObject1.getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					if ("null".equals(da)) {
						mark = false;
						handler.sendEmptyMessage(3);
					} else {
						Message message = new Message();
						message.what = 2;
						message.obj = list;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("gs", "获取json字符串错误：" + e);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops results that arrive after the fragment is detached, since getActivity() would
			// no longer give a usable context.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case 1:
				if (msg != null) {
					list = (List<RecentJob>) msg.obj;
					JobAdapter adapter = new JobAdapter(getActivity(), list);
					com_checksign.setAdapter(adapter);
				}
				break;
			case 2:
				list_1 = (List<RecentJob>) msg.obj;
				if (list == null) {
					list = new ArrayList<RecentJob>();
				}
				// Each fetched item is appended in order, and the adapter is rebuilt over the
				// growing list.
				for (int i = 0; i < list_1.size(); i++) {
					list.add(list_1.get(i));
					JobAdapter adapter = new JobAdapter(getActivity(), list);
					com_checksign.setAdapter(adapter);
					if (list.size() > 10) {
						// jump to the start of the last page of ten
						int select = (list.size() - 1) / 10;
						select = select * 10;
						com_checksign.setSelection(select);
					}
				}
				break;
			case 3:
				Toast.makeText(getActivity(), "抱歉，没有更多数据", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List view positions are one ahead of list indices, so the row at position 1 opens list
		// item 0.
		String aid = list.get(position - 1).getId();

		Intent i = new Intent(getActivity(), CompanySignCheckOne.class);
		i.putExtra("id", aid);
		startActivity(i);
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 and re-enabling paging lets load-more start again after the end was
		// reached.
		p = 1;
		mark = true;
		personLogin();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// p is incremented even when mark is false.
		p++;
		if (mark) {
			personLogin2();
		}
		onLoad();
	}

	/**
	 * Called right after a request starts, so the refresh and load-more indicators stop before the
	 * response arrives.
	 */
	private void onLoad() {
		com_checksign.stopRefresh();
		com_checksign.stopLoadMore();
		com_checksign.setRefreshTime("刚刚");
	}

	/**
	 * Renders one row per RecentJob, showing its region, business name, title and wages. It reuses
	 * recycled row views through a ViewHolder.
	 */
	class JobAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<RecentJob> list;
		private Context context;

		public JobAdapter(Context context, List<RecentJob> list) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows no rows instead of throwing.
			return (list == null ? 0 : list.size());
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
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// holder stored in the view's tag.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.company_checksign_item, parent, false);
				viewHolder.text_area_check = (TextView) convertView
						.findViewById(R.id.text_area_check);
				viewHolder.text_comname_check = (TextView) convertView
						.findViewById(R.id.text_comname_check);
				viewHolder.text_jobname_check = (TextView) convertView
						.findViewById(R.id.text_jobname_check);
				viewHolder.text_money_check = (TextView) convertView
						.findViewById(R.id.text_money_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.text_area_check
					.setText(list.get(position).getRegion_name());
			viewHolder.text_comname_check.setText(list.get(position)
					.getBus_name());
			viewHolder.text_jobname_check.setText(list.get(position).getTitle());
			viewHolder.text_money_check.setText(list.get(position).getWages());
			return convertView;
		}

		class ViewHolder {
			TextView text_area_check;
			TextView text_comname_check;
			TextView text_jobname_check;
			TextView text_money_check;

		}
	}
}
