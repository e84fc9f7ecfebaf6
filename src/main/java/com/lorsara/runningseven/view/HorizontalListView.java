/*
 * Lays out all adapter items in one row and scrolls by shifting them. A drag adds its distance to
 * mOffset and requests layout. onLayout rebuilds the children when the data changed, measures
 * them, clamps mOffset and places each child from the left edge minus the offset. A tap is
 * reported for the child under the finger.
 */
package com.lorsara.runningseven.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** AdapterView laying its rows out side by side, scrolled by dragging. */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private boolean mDataChanged;
	private int mOffset;
	private final GestureDetector mGesture;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// distanceX is the previous x minus the current one, so dragging left gives a
				// positive dx and moves the content left.
				mOffset += (int) dx;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Child i is adapter item i because onLayout adds one child per item, in
						// order.
						return performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// adapter must not be null. Calling onChanged directly forces a full rebuild at the next
		// layout.
		mAdapter.registerDataSetObserver(mObserver);
		mOffset = 0;
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				addViewInLayout(child, -1, child.getLayoutParams(), true);
			}
			mDataChanged = false;
		}
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY), 0, lp.height));
			width += child.getMeasuredWidth();
		}
		// With items 900 wide in a 600-wide view, mOffset stays within 0 to 300; content narrower
		// than the view pins it at 0.
		mOffset = Math.max(0, Math.min(mOffset, width - (r - l)));
		int left = -mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The non-short-circuit | lets the detector see every event, even when a child handled it.
		return super.dispatchTouchEvent(ev) | mGesture.onTouchEvent(ev);
	}
}
