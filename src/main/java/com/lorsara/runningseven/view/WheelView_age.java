/*
 * Draws a vertical picker: the current item sits between two lines at the centre, with its
 * neighbours above and below, all shifted by offset. Each touch move adds to offset and steps
 * currentItem by one item per itemHeight dragged, keeping the rest within half an item. On
 * release, the leftover offset goes to the Scroller, which computeScroll reads back each frame
 * until it reaches zero. An adapter must be set before the view draws or is touched.
 */
package com.lorsara.runningseven.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** Text wheel over a WheelAdapter_age: draws the items around the current one; a vertical drag moves it, release snaps back with the interpolator. */
public class WheelView_age extends View {
	private static final int VISIBLE_ITEMS = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private WheelAdapter_age adapter;
	private int currentItem;
	private boolean cyclic;
	private float offset, lastY;
	private Scroller scroller;

	public WheelView_age(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		// Each row is twice the text size: 18sp at scaled density 2 gives 36px text and 72px rows.
		itemHeight = (int) (paint.getTextSize() * 2);
		scroller = new Scroller(context);
	}

	public void setAdapter(WheelAdapter_age adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCurrentItem(int index) {
		currentItem = index;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller = new Scroller(getContext(), interpolator);
	}

	public String getCurrentItemValue() {
		return adapter.getItem(currentItem);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows of height, 360px for 72px rows, limited by the parent's spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any snap in progress so the drag continues from the current offset.
			scroller.forceFinished(true);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int count = adapter.getItemsCount();
			offset += event.getY() - lastY;
			lastY = event.getY();
			// A downward drag gives positive steps, which move to earlier items.
			int steps = Math.round(offset / itemHeight);
			if (!cyclic) {
				// Without cycling, steps is clamped so that currentItem - steps stays within 0 to
				// count - 1; at item 0, only zero or negative steps pass.
				steps = Math.max(currentItem - count + 1, Math.min(currentItem, steps));
			}
			// The double modulo keeps negative results in range: currentItem 1, steps 3 and count
			// 10 give (-2 % 10 + 10) % 10 = 8.
			currentItem = ((currentItem - steps) % count + count) % count;
			// Removes the stepped distance and clamps the remainder to half an item: offset 100
			// with 72px rows and steps 1 leaves 28.
			offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset - steps * itemHeight));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// startScroll takes a start and a delta, so passing -offset scrolls from the current
			// offset back to 0.
			scroller.startScroll(0, (int) offset, 0, (int) -offset);
			break;
		}
		invalidate();
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrY();
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = adapter.getItemsCount();
		float center = getHeight() / 2f;
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		// Draws one extra row past each edge, i from -3 to 3, so rows sliding in with offset are
		// visible.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			// Non-cyclic indices outside the adapter are skipped, which leaves blank rows at the
			// ends.
			int index = cyclic ? ((currentItem + i) % count + count) % count : currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			paint.setAlpha(i == 0 ? 255 : 110);
			// Subtracting half of ascent plus descent centres each text line vertically on its
			// row.
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, center + i * itemHeight + offset - (paint.ascent() + paint.descent()) / 2, paint);
		}
		paint.setAlpha(255);
	}
}
