/*
 * Draws a month as a seven-by-seven grid: a Sunday-first weekday header, then the days, shading
 * the selected range and putting a colored disc on each day found in data_list. month always holds
 * the first day of the shown month. setCalendarData and the left/right methods move it and redraw,
 * and taps map back to a day by inverting the drawing arithmetic.
 */
package com.lorsara.runningseven.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorsara.runningseven.WorkCalendarActivity;
import com.lorsara.runningseven.bean.CalendarPer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** Month grid marking the work days of WorkCalendarActivity.data_list; a tapped day is reported. */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Indexed by an entry's color string parsed as an int, so that string must be 0 to 3.
	 */
	private static final int[] COLORS = { 0xff4caf50, 0xffff9800, 0xfff44336, 0xffffd600 };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Calendar month;
	private boolean selectMore;
	private Date selectedStartDate;
	private Date selectedEndDate;
	private OnItemClickListener onItemClickListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		setCalendarData(new Date());
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setCalendarData(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		month = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		invalidate();
	}

	public String getYearAndmonth() {
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / 7f, h = getHeight() / 7f;
		paint.setTextSize(h / 3);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], w * i + w / 2, h / 2 + h / 9, paint);
		}
		// DAY_OF_WEEK is 1 for Sunday, so offset counts the empty cells before day 1: 3 for a
		// month starting on Wednesday.
		int offset = month.get(Calendar.DAY_OF_WEEK) - 1;
		Calendar day = (Calendar) month.clone();
		for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			// With offset 3, day 8 is cell 10: column 10 % 7 = 3, and row 10 / 7 + 1 = 2, the
			// extra row being the header.
			float cx = w * ((offset + d - 1) % 7) + w / 2, cy = h * ((offset + d - 1) / 7 + 1) + h / 2;
			// The drawn day and the selected dates are clones of month and share its midnight
			// time, so this inclusive test is exact.
			if (selectedStartDate != null && !day.getTime().before(selectedStartDate) && !day.getTime().after(selectedEndDate)) {
				paint.setColor(0xffbbdefb);
				canvas.drawRect(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2, paint);
			}
			for (CalendarPer per : WorkCalendarActivity.data_list) {
				if (per.getMonth_1() == month.get(Calendar.MONTH) + 1 && per.getDay_1() == d) {
					paint.setColor(COLORS[Integer.parseInt(per.getColor())]);
					canvas.drawCircle(cx, cy, Math.min(w, h) * 0.4f, paint);
				}
			}
			paint.setColor(Color.BLACK);
			canvas.drawText(String.valueOf(d), cx, cy + h / 9, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// On a 700-pixel square view, a tap at x 350, y 250 gives row 2, minus 1 for the
			// header, times 7, plus column 3, so cell 10.
			int cell = ((int) (event.getY() * 7 / getHeight()) - 1) * 7 + (int) (event.getX() * 7 / getWidth());
			// With DAY_OF_WEEK 4 that is day 8, matching onDraw; a header tap always gives 0 or
			// less and is ignored.
			int d = cell - month.get(Calendar.DAY_OF_WEEK) + 2;
			if (d >= 1 && d <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				Calendar c = (Calendar) month.clone();
				c.set(Calendar.DAY_OF_MONTH, d);
				Date downDate = c.getTime();
				// After a single-day pick both fields hold the same Date object, so this identity
				// test extends the range. Once they differ, the next tap starts over.
				if (selectMore && selectedStartDate != null && selectedStartDate == selectedEndDate) {
					if (downDate.before(selectedStartDate)) {
						selectedStartDate = downDate;
					} else {
						selectedEndDate = downDate;
					}
				} else {
					selectedStartDate = selectedEndDate = downDate;
				}
				invalidate();
				// There is no null check here, so a listener must be set before the first tap on a
				// day.
				onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
			}
		}
		return true;
	}

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}
}
