/*
 * Shows a dialog without a title bar and with two buttons, labelled by the constructor's strings;
 * the views are looked up in onCreate, which runs the first time the dialog is shown. A click on
 * either button dismisses the dialog first and then calls that button's listener, so a null
 * listener just closes the dialog.
 */
package com.lansano.wuxi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lansano.wuxi.baida.R;

/**
 * The two-button dialog of BaseActivity.showQQdialog: each button calls its listener and closes.
 */
public class QQDialog extends Dialog implements View.OnClickListener {

	public interface Button1Listener {
		void onClick();
	}

	public interface Button2Listener {
		void onClick();
	}

	private String button1;
	private String button2;
	private Button1Listener listener1;
	private Button2Listener listener2;

	public QQDialog(Context context, String button1, String button2, Button1Listener listener1,
			Button2Listener listener2) {
		super(context);
		this.button1 = button1;
		this.button2 = button2;
		this.listener1 = listener1;
		this.listener2 = listener2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_two_button_layout);
		Button left = (Button) findViewById(R.id.leftButton);
		left.setText(button1);
		left.setOnClickListener(this);
		Button right = (Button) findViewById(R.id.rightButton);
		right.setText(button2);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the callback means a listener that opens another dialog or screen does
		// not leave this one showing above it.
		dismiss();
		if (v.getId() == R.id.leftButton && listener1 != null) {
			listener1.onClick();
		} else if (v.getId() == R.id.rightButton && listener2 != null) {
			listener2.onClick();
		}
	}
}
