package com.lansano.wuxi.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Picks a province, a city and a district.
 */
public class CityDialog extends Dialog {

	public interface SureListener {
		void onSure(String province, String city, String area);
	}

	public CityDialog(Context context, SureListener listener) {
		super(context);
	}
}
