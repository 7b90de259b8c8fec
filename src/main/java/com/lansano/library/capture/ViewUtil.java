package com.lansano.library.capture;

import android.content.Context;
import android.view.View;

public class ViewUtil {
	public static float dip2px(Context context, float dip) {
		return dip * context.getResources().getDisplayMetrics().density;
	}

	/** Measures a view that has no parent yet, so that its measured size can be read. */
	public static void measureView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}
