/*
 * Spinner adapter typed to CustemObject items, adding only a constructor over
 * AbstractSpinerAdapter.
 */
package com.lorsara.runningseven.widget;

import android.content.Context;

/**
 * 自定义普通spiner 适配器
 * 
 */
public class CustemSpinerAdapter extends AbstractSpinerAdapter<CustemObject> {
	public CustemSpinerAdapter(Context context) {
		super(context);
	}
}
