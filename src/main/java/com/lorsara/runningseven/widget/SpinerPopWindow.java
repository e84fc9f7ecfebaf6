/*
 * Popup holding a list. The caller sets its adapter and a selection listener, and a row click
 * first dismisses the popup, then passes the row position on.
 */
package com.lorsara.runningseven.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorsara.runningseven.R;

/** Drop-down list of a spinner; a row click dismisses it and reports the row's position. */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private final ListView mListView;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Transparent background; the popup is focusable so its list takes input while shown.
		setBackgroundDrawable(new ColorDrawable(0));
		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
	}

	public void setAdatper(AbstractSpinerAdapter<?> adapter) {
		mListView.setAdapter(adapter);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		dismiss();
		// setItemListener must be called before any row is clicked, because the listener isn't
		// null-checked.
		mItemSelectListener.onItemClick(pos);
	}
}
