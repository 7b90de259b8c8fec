package com.lansano.wuxi.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * The two-button dialog of BaseActivity.showQQdialog.
 */
public class QQDialog extends Dialog {

	public interface Button1Listener {
		void onClick();
	}

	public interface Button2Listener {
		void onClick();
	}

	public QQDialog(Context context, String button1, String button2, Button1Listener listener1,
			Button2Listener listener2) {
		super(context);
	}
}
