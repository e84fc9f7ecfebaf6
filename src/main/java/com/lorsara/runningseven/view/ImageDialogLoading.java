/*
 * Untitled dialog showing the given bitmap in lg_image_dialoge, with its window stretched to match
 * the parent in both directions.
 */
package com.lorsara.runningseven.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import com.lorsara.runningseven.R;

/** Full-screen dialog showing one picture; a tap on it goes to the host's onClick. */
public class ImageDialogLoading extends Dialog {

	public ImageDialogLoading(Context context, Bitmap bitmap, OnCustomDialogListeners listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_dialog_loading);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageView image = (ImageView) findViewById(R.id.lg_image_dialoge);
		image.setImageBitmap(bitmap);
		// context must implement View.OnClickListener, or this cast throws ClassCastException
		// during construction.
		image.setOnClickListener((View.OnClickListener) context);
	}

	public interface OnCustomDialogListeners {
		void back(String name);
	}
}
