/*
 * Backs a spinner's drop-down list with a list of any type, showing each item in a single text
 * view per row. refreshData replaces the list and redraws it. IOnItemSelectListener is the
 * callback SpinerPopWindow uses to report the position that was picked.
 */
package com.lansano.wuxi.widget.spiner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansano.wuxi.baida.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a spinner pop-up, each item shown as its text.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private LayoutInflater inflater;
	private List<T> objects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void refreshData(List<T> objects, int selIndex) {
		this.objects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int pos) {
		return objects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spiner_item_layout, null);
		}
		((TextView) convertView.findViewById(R.id.textView)).setText(String.valueOf(getItem(pos)));
		return convertView;
	}
}
