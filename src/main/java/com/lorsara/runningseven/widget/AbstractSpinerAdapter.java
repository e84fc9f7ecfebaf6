/*
 * Backs the spinner drop-down with a list of items. refreshData swaps the list and notifies
 * observers, and getView reuses a recycled row when given one.
 */
package com.lorsara.runningseven.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsara.runningseven.R;

import java.util.ArrayList;
import java.util.List;

/** List adapter of the drop-down spinner: one spiner_item_layout row per item, showing item.toString(). */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {
	/**
	 * Receives the position of the chosen row; SpinerPopWindow calls it.
	 */
	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private final Context mContext;
	private List<T> mObjects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<T> objects, int selIndex) {
		// Keeps the caller's list itself, so later changes to it show up after the next notify; a
		// null list makes getCount throw.
		mObjects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_item_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView)).setText(getItem(pos).toString());
		return convertView;
	}
}
