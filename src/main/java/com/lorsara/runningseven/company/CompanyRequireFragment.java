/*
 * Shows the part-time requirements posted by companies. The view is inflated, then passed with the
 * requirement endpoint to CompanySupplierInfoFragment.load, which fetches the rows and binds them
 * in the background.
 */
package com.lorsara.runningseven.company;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorsara.runningseven.R;

/**
 * 浏览-企业需求：各企业在招的兼职
 */
public class CompanyRequireFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.company_require_fragment, container, false);
		// The three keys fill the three row views that load binds, in the order given.
		CompanySupplierInfoFragment.load("https://www.runningseven.example/Api/Open/Index/require",
				(ListView) view.findViewById(R.id.listview_companyrequire), new String[] { "bus_name", "title",
						"region_name" });
		return view;
	}
}
