package com.lorsara.runningseven.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image view of the discover list rows. */
public class DragImageView extends ImageView {

	/**
	 * Declares only the constructor that layout inflation uses and adds no behaviour.
	 */
	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
