package com.lansano.wuxi.widget;

import android.content.Context;
import android.view.View;

/**
 * The iOS-style dialog: a title, a message and two buttons.
 */
public class AlertDialog {
	private Context context;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		return this;
	}

	public AlertDialog setTitle(String title) {
		return this;
	}

	public AlertDialog setMsg(String msg) {
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		return this;
	}

	public void show() {
		throw new UnsupportedOperationException("AlertDialog is not written yet");
	}
}
