/*
 * Builds an alert dialog holding two date pickers from date_picker_dialog, seeded with a start
 * date and an end date. Pressing the positive button reads both pickers and passes their year,
 * month and day, together with the pickers themselves, to the OnDateSetListener given at
 * construction. The negative button does nothing beyond the dialog's own dismissal.
 */
package com.lorsara.runningseven;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

/** Dialog choosing a start date and an end date. */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final OnDateSetListener mCallBack;
	private final DatePicker mDatePicker_start;
	private final DatePicker mDatePicker_end;

	/**
	 * Months use DatePicker's zero-based numbering, so March is passed as 2. Passing null to init
	 * means changes are not reported while scrolling; values are read only on confirm.
	 */
	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, int year1, int monthOfYear1, int dayOfMonth1, boolean isDayVisible) {
		super(context, theme);
		mCallBack = callBack;
		setButton(DialogInterface.BUTTON_POSITIVE, "确 定", this);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取 消", this);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.date_picker_dialog, null);
		setView(view);
		mDatePicker_start = (DatePicker) view.findViewById(R.id.datePickerStart);
		mDatePicker_end = (DatePicker) view.findViewById(R.id.datePickerEnd);
		mDatePicker_start.init(year, monthOfYear, dayOfMonth, null);
		mDatePicker_end.init(year1, monthOfYear1, dayOfMonth1, null);
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Focus is cleared so that a value still being typed into a picker field is taken
			// before the getters run. No order between the start and end dates is enforced.
			mDatePicker_start.clearFocus();
			mDatePicker_end.clearFocus();
			mCallBack.onDateSet(mDatePicker_start, mDatePicker_start.getYear(), mDatePicker_start.getMonth(),
					mDatePicker_start.getDayOfMonth(), mDatePicker_end, mDatePicker_end.getYear(),
					mDatePicker_end.getMonth(), mDatePicker_end.getDayOfMonth());
		}
	}

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
				DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
	}
}
