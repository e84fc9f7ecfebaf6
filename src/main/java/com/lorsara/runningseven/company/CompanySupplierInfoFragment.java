/*
 * Lists supplier companies and holds the shared loader that the requirement list also uses. load
 * starts a worker thread that reads the JSON reply and parses its data array into string maps. It
 * posts them to a Handler created on the calling thread, and that Handler sets a SimpleAdapter on
 * the ListView. Callers invoke load from onCreateView, so the Handler binds to the main looper and
 * may touch the view.
 */
package com.lorsara.runningseven.company;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.util.HttpClient;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 浏览-供应信息：各企业的名称、简介和地址
 */
public class CompanySupplierInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.company_supplierinfo_fragment, container, false);
		load("https://www.runningseven.example/Api/Open/Index/supplier", (ListView) view.findViewById(R.id.listview_service),
				new String[] { "name", "about", "address" });
		return view;
	}

	/** 取 url 的列表，每行的三个字段显示在 company_require_type_item 中 */
	static void load(final String url, final ListView listView, final String[] keys) {
		// The Handler is created here on the calling thread, so handleMessage runs there and may
		// touch the ListView; the worker thread only sends to it.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// keys[i] fills the i-th view id, so the three keys map in order to the side,
				// content and area views of each row.
				listView.setAdapter(new SimpleAdapter(listView.getContext(), (List<HashMap<String, String>>) msg.obj,
						R.layout.company_require_type_item, keys, new int[] { R.id.require_side, R.id.require_content,
								R.id.require_area }));
			}
		};
		new Thread() {
			public void run() {
				try {
					String da = new JSONObject(HttpClient.sendGetRequest(url, null, null)).getString("data");
					// An empty data string posts nothing, so the list keeps whatever adapter it
					// had. Network or parse errors are only printed.
					if (!da.equals("")) {
						handler.sendMessage(handler.obtainMessage(0, JSON.parseObject(da,
								new TypeReference<List<HashMap<String, String>>>() {
								})));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
