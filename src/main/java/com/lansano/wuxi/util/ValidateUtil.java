package com.lansano.wuxi.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ValidateUtil {
	/** The cached text, or "" for null and "null". */
	public static String isCacheNotEmpty(String value) {
		return value == null || value.equals("null") ? "" : value;
	}

	/** True when a press falls outside the focused EditText. */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (!(v instanceof EditText)) {
			return false;
		}
		int[] location = new int[2];
		v.getLocationInWindow(location);
		float x = event.getX(), y = event.getY();
		return x < location[0] || x > location[0] + v.getWidth()
				|| y < location[1] || y > location[1] + v.getHeight();
	}
}
