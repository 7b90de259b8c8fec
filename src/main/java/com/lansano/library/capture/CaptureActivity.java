package com.lansano.library.capture;

import android.app.Activity;
import android.content.Intent;

/**
 * Reads a barcode with the camera and returns its text in extra "data".
 */
public class CaptureActivity extends Activity {

	public static void launcherActivity(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
	}
}
