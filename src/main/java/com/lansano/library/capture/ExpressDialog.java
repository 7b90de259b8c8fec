package com.lansano.library.capture;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.lansano.qrcode.wuxi.R;

/**
 * Asks for a waybill number, typed or scanned: submit hands it to the listener, scan asks the
 * listener to read one with the camera, cancel closes. Each button closes the dialog.
 */
public class ExpressDialog extends Dialog implements View.OnClickListener {

	public interface ExpressDialogListener {
		void onCancelClick();

		void onConfirmClick(String code);

		void onScanClick();
	}

	private ExpressDialogListener listener;

	public ExpressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.express_dialog_layout);
		findViewById(R.id.submitBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
		findViewById(R.id.btn_scan).setOnClickListener(this);
	}

	public void setOnExpressDialogListener(ExpressDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.submitBtn) {
			listener.onConfirmClick(((EditText) findViewById(R.id.inputView)).getText().toString().trim());
		} else if (v.getId() == R.id.btn_scan) {
			listener.onScanClick();
		} else {
			listener.onCancelClick();
		}
	}
}
