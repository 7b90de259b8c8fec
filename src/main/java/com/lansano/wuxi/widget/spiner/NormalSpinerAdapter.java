/*
 * Spinner adapter over String items that adds nothing to AbstractSpinerAdapter but its context
 * constructor.
 */
package com.lansano.wuxi.widget.spiner;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {
	public NormalSpinerAdapter(Context context) {
		super(context);
	}

}
