/*
 * Process-wide registry. Screens add themselves through the lazily created singleton, and exit
 * finishes them all in the order they were added, then empties the set.
 */
package com.lorsara.runningseven.util;

import java.util.LinkedHashSet;
import java.util.Set;

import android.app.Activity;
import android.content.Context;

/** 保存打开的 activity，退出时全部关闭 */
public class ExitApplication {

	private static ExitApplication instance;
	/**
	 * A set, so adding the same activity twice keeps one entry.
	 */
	private Set<Activity> activities = new LinkedHashSet<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit(Context context) {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
