package com.lansano.wuxi.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of maps, each value bound by its key to the view of the same place in ids.
 */
public class CustomAdapter extends SimpleAdapter {
	public CustomAdapter(Context context, List<Map<String, String>> data, int resource,
			String[] from, int[] ids) {
		super(context, data, resource, from, ids);
	}
}
