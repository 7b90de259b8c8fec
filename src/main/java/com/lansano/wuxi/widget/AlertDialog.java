/*
 * Builds a dialog in steps. The constructor only keeps the context; builder inflates the layout,
 * finds the title, the message and the two buttons, and creates a dialog without a title bar. The
 * setters then fill these in, each returning this so calls can be chained. builder must run before
 * any setter or show, because they all use the views or the dialog it creates.
 */
package com.lansano.wuxi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lansano.wuxi.baida.R;

/**
 * The iOS-style dialog: a title, a message and two buttons, each of which calls its listener and
 * closes the dialog.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismissing after the listener runs, and even when the listener is null, means a
				// button given no listener still closes the dialog.
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
