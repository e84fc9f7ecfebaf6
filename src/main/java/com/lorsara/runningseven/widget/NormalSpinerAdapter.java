/*
 * Spinner adapter typed to plain String items, adding only a constructor.
 */
package com.lorsara.runningseven.widget;

import android.content.Context;

/**
 * 普通spiner 适配器
 * 
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {
	public NormalSpinerAdapter(Context context) {
		super(context);
	}
}
