/*
 * Stand-in for the com.wby.utility toast helper, which no registry serves.
 */
package com.wby.utility;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
