/*
 * Wraps a ListView in a focusable popup with a white background that sizes itself to its content,
 * listing strings through a NormalSpinerAdapter. refreshData hands a new list to that adapter. A
 * click on a row dismisses the popup and then reports the row's position to the listener set with
 * setItemListener, if there is one.
 */
package com.lansano.wuxi.widget.spiner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lansano.wuxi.baida.R;

import java.util.List;

/**
 * A list that drops down under its anchor; picking a row tells the listener and closes it.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private NormalSpinerAdapter adapter;
	private AbstractSpinerAdapter.IOnItemSelectListener itemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		ListView listView = (ListView) view.findViewById(R.id.listview);
		adapter = new NormalSpinerAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		itemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		adapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The popup is closed before the listener runs, so the listener always sees it already
		// dismissed.
		dismiss();
		if (itemSelectListener != null) {
			itemSelectListener.onItemClick(pos);
		}
	}
}
