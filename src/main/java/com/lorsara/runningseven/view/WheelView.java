package com.lorsara.runningseven.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The v1 wheel named only by OnWheelChangedListener/OnWheelScrollListener; no screen shows one. */
public class WheelView extends View {
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
