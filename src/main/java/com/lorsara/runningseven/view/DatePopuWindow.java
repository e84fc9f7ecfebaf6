/*
 * Shows a full-screen popup with a translucent dark background and two wheels that pick a lower
 * and an upper age bound. Each wheel lists a placeholder entry followed by ages 10 to 65. The
 * confirm button runs the caller's listener. That listener can then call getminage and getmaxage
 * to read the two wheels as plain numbers. Those getters, like getDate, store what they read into
 * shared fields, so whichever getter ran last decides their values.
 */
package com.lorsara.runningseven.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorsara.runningseven.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 日期选择对话框
 */
@SuppressWarnings("deprecation")
public class DatePopuWindow extends PopupWindow {
	private View mDatePopupView;
	private WheelView_age yearWheelView;
	private WheelView_age monthWheelView;
	private ArrayList<String> yearList;
	private ArrayList<String> monthList;
	private ArrayList<String> dayList;
	private Calendar calendar;
	/**
	 * These hold only the results of the most recent getter call and are overwritten each time one
	 * runs.
	 */
	private String year, month, date, minage, maxage;
	/**
	 * Shared static, which StrericWheelAdapter_age.getItem resets to zero on every in-range
	 * lookup.
	 */
	public static int tempDay;
	public static int flag = 0;
	public Timer timer;
	private TimerTask task;
	private android.os.Handler handle;
	private final int MSG_WHAT = 10;
	private Button age_confirm_btn;
	private WheelView_age dayWheelView;

	@SuppressLint({ "InflateParams", "InlinedApi" })
	public DatePopuWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDatePopupView = inflater.inflate(R.layout.date_item, null);

		yearWheelView = (WheelView_age) mDatePopupView.findViewById(R.id.year);
		monthWheelView = (WheelView_age) mDatePopupView.findViewById(R.id.month);

		age_confirm_btn = (Button) mDatePopupView.findViewById(R.id.age_confirm_btn);
		// The popup hands the click to the caller, who reads the selected values from it.
		age_confirm_btn.setOnClickListener(itemsOnClick);

		calendar = Calendar.getInstance();

		// Must run after both wheels are looked up, since it installs their adapters.
		init();

		// 设置弹出窗体的View
		this.setContentView(mDatePopupView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xCC000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

	/**
	 * 往wheelview添加内容
	 */
	private void init() {

		yearList = new ArrayList<String>();
		monthList = new ArrayList<String>();
		dayList = new ArrayList<String>();


		// 设置年数据
		yearList.add("未设");

		// Gives 57 entries in total: index 0 is the placeholder and index 1 is "10岁" up to index
		// 56, "65岁".
		for (int i = 10; i <= 65; i++) {
			yearList.add(String.valueOf(i) + "岁");
		}

		yearWheelView.setAdapter(new StrericWheelAdapter_age(yearList));
		yearWheelView.setCurrentItem(0);
		// Cyclic, so scrolling past 65 wraps back to the placeholder.
		yearWheelView.setCyclic(true);
		yearWheelView.setInterpolator(new AnticipateOvershootInterpolator());

		// 设置月份数据
		monthList.add("未设");
		for (int i = 10; i <= 65; i++) {
			monthList.add(String.valueOf(i) + "岁");
		}

		monthWheelView.setAdapter(new StrericWheelAdapter_age(monthList));
		monthWheelView.setCurrentItem(0);
		monthWheelView.setCyclic(true);
		monthWheelView.setInterpolator(new AnticipateOvershootInterpolator());

	}

	/**
	 * 返回选中的年和月的值
	 *
	 * @return 年-月
	 */
	public String getDate() {

		year = yearWheelView.getCurrentItemValue();

        month = monthWheelView.getCurrentItemValue();


		// Strips the suffix but keeps the placeholder as is, unlike getminage and getmaxage.
		minage = year.replace("岁", "");
		maxage = month.replace("岁", "");

		// Keeps the suffixes, e.g. "18岁-30岁".
		date = year + "-" + month;

		return date;

	}


	public String getmaxage() {


        month = monthWheelView.getCurrentItemValue();

		// The placeholder becomes "85", above the wheel's top age of 65; otherwise "30岁" gives
		// "30".
		if (month.equals("未设")){
            maxage = "85";
        }else{
            maxage = month.replace("岁", "");
        }



		return maxage;

	}
    public String getminage() {


        year = yearWheelView.getCurrentItemValue();

        // The placeholder becomes "10", the lowest listed age.
        if (year.equals("未设")){
            minage = "10";
        }else{
            minage = year.replace("岁", "");
        }


        return minage;

    }


}
