/*
 * Draws a waybill's running records as a vertical timeline. Each row shows the record's time split
 * over two lines, a sentence chosen by its way code, and a NodeLineView stretched to the row's
 * measured height. Every getView call inflates a new row and ignores convertView. The first
 * position is drawn as the END node, the last as START, and all others as NORMAL.
 */
package com.lansano.wuxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansano.library.capture.ViewUtil;
import com.lansano.library.http.util.ValidateUtil;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.model.RunningRecord;
import com.lansano.wuxi.widget.NodeLineView;

import java.util.List;

public class NodeAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<RunningRecord> list = null;

	public NodeAdapter(Context context, List<RunningRecord> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	/** 更新UI */
	public void updateView(List<RunningRecord> list) {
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
		View view = inflater.inflate(R.layout.node_listview_item, null);
		NodeLineView nodeLineView = (NodeLineView) view.findViewById(R.id.nodeLineView);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView content = (TextView)view.findViewById(R.id.content);
		
		RunningRecord model = list.get(position);
		String timeVal = model.getTime();
		// Splits the time after its tenth and sixteenth characters. A value shaped yyyy-MM-dd
		// HH:mm:ss becomes the yyyy-MM-dd part, a line break, then " HH:mm" with its leading
		// space. A string shorter than 16 characters makes subSequence throw.
		timeVal = timeVal.subSequence(0, 10) + "\n" + timeVal.subSequence(10, 16);
		time.setText(timeVal);
		
		// 拼接String
		String contentVal = "";
		String way = model.getWay();
		// Way codes 0 to 4 each pick a sentence. Any other code, or null, leaves the content
		// empty.
		if ("0".equals(way)) {
			String courier = model.getCourier();
			if (ValidateUtil.isEmpty(courier)) {
				contentVal = "司机已收件\n";
			} else {
				contentVal = "司机已收件，姓名 " + model.getCourier() + ",电话 " + model.getPhonenumber() + "\n";
			}
		}else if ("1".equals(way)) {
			contentVal = "物品已转给其他司机，姓名 " + model.getCourier() + "，电话 " + model.getPhonenumber() + "\n";
		}else if ("2".equals(way)) {
			contentVal = "司机正在派件，姓名 " + model.getCourier() + "，电话 " + model.getPhonenumber() + "\n";
		}else if ("3".equals(way)) {
			// A non-empty lastpot names the outlet instead of the driver. A null lastpot also
			// takes this branch, because only the empty string is tested.
			if (!"".equals(model.getLastpot())) {
				contentVal = "物品已送达，操作网点 " + model.getLastpot() + "\n";
			} else {
				contentVal = "物品已送达，司机姓名 " + model.getCourier() + "，电话 " + model.getPhonenumber() + "\n";
			}
		}else if("4".equals(way)) {
			contentVal = "物品已送达，司机姓名 " + model.getCourier() + "，电话 " + model.getPhonenumber() + "\n";
		}
		
		content.setText(contentVal);
		
		// Measures the whole row so the node line can match the height of the text beside it. The
		// width is fixed at 20dp converted to pixels.
		ViewUtil.measureView(view);
		int height = view.getMeasuredHeight();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)nodeLineView.getLayoutParams();
		params.height = height;
		params.width = (int)ViewUtil.dip2px(context, 20.0F); // 宽度
		nodeLineView.setLayoutParams(params);
			
		// A one-item list matches position 0 first, so its single row gets END rather than START.
		if (position == 0) {
			nodeLineView.setupView(NodeLineView.NodeType.END);
		} else if (position == list.size() - 1) {
			nodeLineView.setupView(NodeLineView.NodeType.START);
		} else {
			nodeLineView.setupView(NodeLineView.NodeType.NORMAL);
		}
			
		return view;
	}
}
