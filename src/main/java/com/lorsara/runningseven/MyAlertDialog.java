/*
 * Wraps a title-less Dialog whose content is the toast_view_alertdialog layout. Each setter fills
 * part of that layout and returns this, so calls can be chained before show().
 */
package com.lorsara.runningseven;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Builder-style dialog with a title, a custom view and two buttons. */
public class MyAlertDialog {
	private final Dialog dialog;
	private final View view;

	public MyAlertDialog(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
	}

	/**
	 * Has no effect beyond returning this, so it may start or sit anywhere in a chain.
	 */
	public MyAlertDialog builder() {
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		((TextView) view.findViewById(R.id.txt_title)).setText(title);
		return this;
	}

	public MyAlertDialog setView(View content) {
		((LinearLayout) view.findViewById(R.id.dialog_Group)).addView(content);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_neg, text, listener);
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_pos, text, listener);
	}

	private MyAlertDialog setButton(int id, String text, final View.OnClickListener listener) {
		Button button = (Button) view.findViewById(id);
		button.setText(text);
		// The caller's listener runs first and the dialog is then dismissed, so every click on
		// either button closes it. The listener must be non-null.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
