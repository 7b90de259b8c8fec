/*
 * Shows a list of ExpressData rows, each inflated from one item layout and filled with its waybill
 * number, branch and time. updateView swaps in a new list and asks the ListView to redraw.
 * getCount treats a null list as empty, so the adapter can be built before any data is loaded.
 */
package com.lansano.wuxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.database.ExpressData;

import java.util.List;

/**
 * The scanned waybills of one type: number, branch and time.
 */
public class ExpressListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ExpressData> list;

	public ExpressListAdapter(Context context, List<ExpressData> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/** 更新UI */
	public void updateView(List<ExpressData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The item layout is inflated only when no recycled row is handed in; a reused row
			// keeps its views and has just its three texts rewritten below.
			convertView = inflater.inflate(R.layout.activity_express_list_item, null);
		}
		ExpressData data = list.get(position);
		((TextView) convertView.findViewById(R.id.express)).setText(data.getExpress());
		((TextView) convertView.findViewById(R.id.pot)).setText(data.getPot());
		((TextView) convertView.findViewById(R.id.create_time)).setText(data.getCreate_time());
		return convertView;
	}
}
