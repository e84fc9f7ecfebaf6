/*
 * Turns item text supplied by subclasses into row views for a wheel. getItem builds or reuses a
 * row, finds its TextView and fills it from getItemText. When the row layout is NO_RESOURCE, it
 * builds a centred one-line TextView in code.
 */
package com.lorsara.runningseven.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Wheel adapter putting getItemText(index) into a row of itemResource (or a plain TextView); its items are fixed, so it keeps no observers. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/**
	 * Zero as itemResource means build a TextView in code. Zero as itemTextResource means the row
	 * itself is the TextView.
	 */
	public static final int NO_RESOURCE = 0;
	private final Context context;
	private final int itemResourceId;
	private int itemTextResourceId;
	/**
	 * Size for TextViews built in code, in the scaled-pixel unit that TextView.setTextSize uses.
	 * It affects only rows created after it is set.
	 */
	private int textSize = 24;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = itemResourceId == NO_RESOURCE ? newTextView() : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		}
		// A recycled row still shows its old text until the next line overwrites it, so text is
		// set on every call.
		TextView text = (TextView) (itemTextResourceId == NO_RESOURCE ? convertView : convertView.findViewById(itemTextResourceId));
		text.setText(getItemText(index));
		return convertView;
	}

	private TextView newTextView() {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(textSize);
		text.setLines(1);
		text.setPadding(0, 15, 0, 15);
		return text;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
