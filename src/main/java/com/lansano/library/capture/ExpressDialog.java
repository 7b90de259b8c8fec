package com.lansano.library.capture;

import android.app.Dialog;
import android.content.Context;

/**
 * Asks for a waybill number, typed or scanned.
 */
public class ExpressDialog extends Dialog {

	public interface ExpressDialogListener {
		void onCancelClick();

		void onConfirmClick(String code);

		void onScanClick();
	}

	public ExpressDialog(Context context) {
		super(context);
	}

	public void setOnExpressDialogListener(ExpressDialogListener listener) {
	}
}
