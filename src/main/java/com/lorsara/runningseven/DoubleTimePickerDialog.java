/*
 * Shows an alert dialog holding two 24-hour TimePickers, one for a start time and one for an end
 * time, both inflated from a single layout. The constructor seeds both pickers and, on request,
 * hides a spinner through reflection. Pressing the positive button reads both pickers and passes
 * all four values to the OnTimeSetListener in one call. The picker values are saved to and
 * restored from the dialog's Bundle under fixed keys, so the save and restore methods must use the
 * same key constants.
 */
package com.lorsara.runningseven;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;

/**
 * 含有时间开始时间和结束时间的选择器对话框
 * 
 */
public class DoubleTimePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

	private TextView tv = null;
	private TimePicker tp = null;

	/**
	 * The callback used to indicate the user is done filling in the time (they
	 * clicked on the 'Set' button).
	 */
	private final OnTimeSetListener mCallBack;

	/**
	 * Set once in the constructor from the inflated view; every later method reads these two
	 * pickers.
	 */
	private final TimePicker mTimePicker_start;
	private final TimePicker mTimePicker_end;

	/**
	 * Bundle keys that pair onSaveInstanceState with onRestoreInstanceState.
	 */
	private static final String END_SECOND = "end_second";

	private static final String END_MINUTE = "end_month";

	private static final String END_HOUR = "end_hour";

	private static final String START_SECOND = "start_second";

	private static final String START_MINUTE = "start_minute";

	private static final String START_HOUR = "start_hour";

	private LinearLayout mainLayout;

	/**
	 * @param context
	 *            Parent.
	 * @param callBack
	 *            How parent is notified.
	 * @param hourOfDay
	 *            The initial start hour.
	 * @param minute
	 *            The initial start minute.
	 * @param hourOfDay1
	 *            The initial end hour.
	 * @param minute1
	 *            The initial end minute.
	 * @param isDayVisible
	 *            Whether the day spinner stays visible.
	 */
	public DoubleTimePickerDialog(Context context, int theme,
			OnTimeSetListener callBack, int hourOfDay, int minute,
			int hourOfDay1, int minute1, boolean isDayVisible) {
		super(context, theme);

		mCallBack = callBack;
		Context themeContext = getContext();

		// Both buttons route to this dialog's onClick, which acts only on BUTTON_POSITIVE, so the
		// negative button just closes the dialog.
		setButton(DialogInterface.BUTTON_POSITIVE, "确 定", this);

		setButton(DialogInterface.BUTTON_NEGATIVE, "取 消", this);

		// A resource id of 0 shows no icon.
		setIcon(0);

		LayoutInflater inflater = (LayoutInflater) themeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because setView attaches it to the dialog.
		View view = inflater.inflate(R.layout.time_picker_dialog, null);
		setView(view);
		mTimePicker_start = (TimePicker) view.findViewById(R.id.timePickerStart);
		mTimePicker_end = (TimePicker) view.findViewById(R.id.timePickerEnd);

		// In 24-hour mode hours run 0–23 and match the ints passed in and reported back, e.g.
		// 18:30 shows as 18, not 6 PM.
		mTimePicker_start.setIs24HourView(true);
		mTimePicker_end.setIs24HourView(true);

		mTimePicker_start.setCurrentHour(hourOfDay);
		mTimePicker_start.setCurrentMinute(minute);
		mTimePicker_end.setCurrentHour(hourOfDay1);
		mTimePicker_end.setCurrentMinute(minute1);
		
		// Both pickers are handled alike; with isDayVisible true, nothing is hidden.
		if (!isDayVisible) {
			hidDay(mTimePicker_start);
			hidDay(mTimePicker_end);
		}
	}

	/**
	 * Scans only the fields declared on the picker's runtime class for one named mYearSpinner,
	 * makes it accessible, reads it and sets that view to GONE. Inherited fields are not searched,
	 * and if no field matches, the picker is left unchanged.
	 */
	private void hidDay(TimePicker mTimePicker) {
		Field[] datePickerfFields = mTimePicker.getClass()
				.getDeclaredFields();
		for (Field datePickerField : datePickerfFields) {
			if ("mYearSpinner".equals(datePickerField.getName())) {
				datePickerField.setAccessible(true);

				Object dayPicker = new Object();
				try {
					dayPicker = datePickerField.get(mTimePicker);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				((View) dayPicker).setVisibility(View.GONE);
			}
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			tryNotifyDateSet();

	}

	/**
	 * Hours are copied only into the picker whose id matches view, while minutes go to both
	 * pickers and 24-hour mode is set again.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute,int hourOfDay1, int minute1) {
		if (view.getId() == R.id.timePickerStart) {
			
			mTimePicker_start.setCurrentHour(hourOfDay);
		}
		mTimePicker_start.setCurrentMinute(minute);
		mTimePicker_start.setIs24HourView(true);
		if (view.getId() == R.id.timePickerEnd) {
			mTimePicker_end.setCurrentHour(hourOfDay1);
		}
		mTimePicker_end.setCurrentMinute(minute1);
		mTimePicker_end.setIs24HourView(true);
	}

	public interface OnTimeSetListener {

		/**
		 * @param view
		 *            The view associated with this listener.
		 * @param hourOfDay
		 *            The start hour that was set.
		 * @param minute
		 *            The start minute that was set.
		 * @param hourOfDay1
		 *            The end hour that was set.
		 * @param minute1
		 *            The end minute that was set.
		 */
		void onTimeSet(TimePicker view, int hourOfDay, int minute,TimePicker view1, int hourOfDay1, int minute1);
	}

	/**
	 * @return The start TimePicker.
	 */
	public TimePicker getTimePickerStart() {
		return mTimePicker_start;
	}

	/**
	 * @return The end TimePicker.
	 */
	public TimePicker getDatePickerEnd() {
		return mTimePicker_end;
	}

	/**
	 * Sets the hour before the minute; updateEndDate does the same for the end picker.
	 */
	public void updateStartDate(int hourOfDay, int minute) {
		mTimePicker_start.setCurrentHour(hourOfDay);
		mTimePicker_start.setCurrentMinute(minute);
	}
	public void updateEndDate(int hourOfDay, int minute) {
		mTimePicker_end.setCurrentHour(hourOfDay);
		mTimePicker_end.setCurrentMinute(minute);
	}


	/**
	 * Clearing focus first makes any value still being typed into a picker field count before the
	 * getters read it. With no callback set, confirming does nothing.
	 */
	private void tryNotifyDateSet() {
		if (mCallBack != null) {
			mTimePicker_start.clearFocus();
			mTimePicker_end.clearFocus();
			mCallBack.onTimeSet(mTimePicker_start, mTimePicker_start.getCurrentHour(),mTimePicker_start.getCurrentMinute(),mTimePicker_end,mTimePicker_end.getCurrentHour(), mTimePicker_end.getCurrentMinute());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public Bundle onSaveInstanceState() {
		// Extends the parent's Bundle with four ints, e.g. 08:15 to 17:45 is stored as 8, 15, 17
		// and 45.
		Bundle state = super.onSaveInstanceState();
		state.putInt(START_HOUR, mTimePicker_start.getCurrentHour());
		state.putInt(START_MINUTE, mTimePicker_start.getCurrentMinute());
		state.putInt(END_HOUR, mTimePicker_end.getCurrentHour());
		state.putInt(END_MINUTE, mTimePicker_end.getCurrentMinute());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 for a missing key, so a Bundle without these keys resets both pickers
		// to 00:00.
		int start_hour = savedInstanceState.getInt(START_HOUR);
		int start_minute = savedInstanceState.getInt(START_MINUTE);
		mTimePicker_start.setCurrentHour(start_hour);
		mTimePicker_start.setCurrentMinute(start_minute);
		int end_hour = savedInstanceState.getInt(END_HOUR);
		int end_minute = savedInstanceState.getInt(END_MINUTE);
		mTimePicker_end.setCurrentHour(end_hour);
		mTimePicker_end.setCurrentMinute(end_minute);
	}

	/**
	 * Satisfies TimePicker.OnTimeChangedListener but does nothing, so picker values are read only
	 * when the positive button is pressed.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	}

}
