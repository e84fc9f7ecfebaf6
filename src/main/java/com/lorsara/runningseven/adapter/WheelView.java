/*
 * Keeps a current item index plus a pixel offset. Touch gestures feed drag(), which turns movement
 * into a new index and a leftover offset. onDraw paints the rows near the current item from an
 * off-screen layout shifted by that offset. Row height comes from item 0 and stays cached until
 * setViewAdapter resets it, and index changes reach the listeners added with addChangingListener.
 */
package com.lorsara.runningseven.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/** Vertical wheel drawing its adapter's item views around the current item; a drag or fling moves the current item. */
public class WheelView extends View {
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();
	/**
	 * Never attached to a window; it only holds and lays out the row views that onDraw paints.
	 */
	private final LinearLayout itemsLayout;
	private final GestureDetector gestures;
	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem;
	private int itemHeight;
	/**
	 * Pixels the rows are shifted from rest. drag keeps it within half an item height, and lifting
	 * the finger sets it back to 0.
	 */
	private float offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				drag(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				Scroller scroller = new Scroller(getContext());
				// The fling is not animated: the Scroller only computes how far the velocity would
				// carry, and that whole distance is applied in one drag.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
				drag(scroller.getFinalY());
				return true;
			}
		});
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		itemHeight = 0;
		itemsLayout.removeAllViews();
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Requires an adapter. An index equal to the current one or outside 0..count-1 is ignored,
		// without notifying listeners.
		if (index == currentItem || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	private int itemHeight() {
		if (itemHeight == 0) {
			// Item 0's height stands for every row, so the adapter needs at least one item and
			// rows are treated as equal in height.
			View item = viewAdapter.getItem(0, null, itemsLayout);
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = item.getMeasuredHeight();
		}
		return itemHeight;
	}

	private void drag(float distance) {
		int h = itemHeight();
		// E.g. h=40, current 5, offset 0, distance 50: round(1.25)=1, so the target is 4 and the
		// offset is 50-40=10. At an end the target is clamped and the offset is capped at ±h/2:
		// with three items, current 1 and distance 100, the target is 0 and the offset 60 is
		// capped to 20.
		int target = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem - Math.round((offset + distance) / h)));
		offset = Math.max(-h / 2f, Math.min(h / 2f, offset + distance - (currentItem - target) * h));
		setCurrentItem(target);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			offset = 0;
			invalidate();
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = viewAdapter == null ? 0 : itemHeight() * visibleItems;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewAdapter == null) {
			return;
		}
		int h = itemHeight();
		// Rows drawn on each side of the current one. For height 200 and h 40, 200/40/2+1 = 3, so
		// current item 4 draws rows 1 to 7.
		int half = getHeight() / h / 2 + 1;
		int first = Math.max(0, currentItem - half);
		int last = Math.min(viewAdapter.getItemsCount() - 1, currentItem + half);
		for (int i = first; i <= last; i++) {
			View old = itemsLayout.getChildAt(i - first);
			View item = viewAdapter.getItem(i, old, itemsLayout);
			if (item != old) {
				itemsLayout.removeView(old);
				itemsLayout.addView(item, i - first);
			}
		}
		// Drops children left over from a wider earlier range, so the layout holds exactly
		// last-first+1 rows.
		itemsLayout.removeViews(last - first + 1, itemsLayout.getChildCount() - (last - first + 1));
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
		float top = (getHeight() - h) / 2f;
		canvas.save();
		// Puts the current row's top at the centre band, then adds offset. With height 200, h 40,
		// current 4 and first 1, the shift is 80-120 = -40 plus offset.
		canvas.translate(0, top - (currentItem - first) * h + offset);
		itemsLayout.draw(canvas);
		canvas.restore();
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}
}
