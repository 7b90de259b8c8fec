/*
 * Feeds a list view of RobExpress orders. addlist appends to the internal list and refreshes, and
 * getView fills a list_qiangdan row with the order's text fields and a status icon. A tap on the
 * row reads the order's status string again: "1" opens DialogUtilsActivity with the order's
 * originexpress as the "message" extra, while "2" and "3" only show a toast.
 */
package com.lansano.wuxi.qiangdan;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansano.wuxi.DialogUtilsActivity;
import com.lansano.wuxi.baida.R;

import java.util.ArrayList;

public class QiangdanAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Scratch field overwritten on each getView call with that row's order; it holds no state
	 * between rows.
	 */
	RobExpress info=new RobExpress();
	private ArrayList<RobExpress> myList = new ArrayList<RobExpress>();
	private Context context;

	public QiangdanAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}
	
	/**
	 * Empties the list without notifying observers, so the displayed rows change only when
	 * notifyDataSetChanged next runs, as it does in addlist.
	 */
	public void clear(){
		myList.clear();
	}
	/**
	 * Appends rather than replaces, and keeps duplicate entries; clear must run first to show only
	 * the new batch.
	 */
	public void addlist(ArrayList<RobExpress> nList){
		myList.addAll(nList);
		notifyDataSetChanged(); 
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id is not stable once the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		info=myList.get(position);
		ViewHolder holder = null;
		// Only a new row view gets a new holder; a recycled view brings back the holder stored in
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_qiangdan, null);
		
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The lookups run on every bind, recycled or not, so the holder only saves object
		// allocation.
		holder.originexpress = (TextView) convertView.findViewById(R.id.originexpress);
		holder.order=(LinearLayout) convertView.findViewById(R.id.order);
		holder.tihuo = (TextView) convertView.findViewById(R.id.tihuo);
		holder.cangku=(TextView) convertView.findViewById(R.id.cangku);
		holder.remark=(TextView) convertView.findViewById(R.id.remark);
		holder.jianshu=(TextView) convertView.findViewById(R.id.jianshu);
		holder.xiangshu=(TextView) convertView.findViewById(R.id.xiangshu);
		holder.qiangdan = (ImageView) convertView.findViewById(R.id.qiangdan);

		holder.originexpress.setText(info.getOriginexpress());
	
		holder.tihuo.setText(info.getTihuo());
		holder.cangku.setText(info.getCangku());
		holder.remark.setText(info.getRemark());
		holder.jianshu.setText(info.getJianshu());
		holder.xiangshu.setText(info.getXiangshu());
		// zhuangtai must be non-null here because equals is called on it; a value other than "1",
		// "2" or "3" leaves the ImageView untouched.
		if(info.getZhuangtai().equals("1")){
			holder.qiangdan.setImageResource(R.drawable.keqiangdan);
		}
		else if(info.getZhuangtai().equals("2")){
			holder.qiangdan.setImageResource(R.drawable.yiqiangdao);
		}
		else if(info.getZhuangtai().equals("3")){
			holder.qiangdan.setImageResource(R.drawable.yibeiqiang);
		}
		
		// A fresh listener replaces the old one on each bind, and it reads myList at click time,
		// so it acts on whatever order sits at that position then.
		holder.order.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				System.out.println("asdasdas"+
				myList.get(position).getZhuangtai());
				if(myList.get(position).getZhuangtai().equals("1")){
				
				// For example, a tapped order with status "1" and originexpress "A1" starts
				// DialogUtilsActivity with extra "message" set to "A1".
				Intent intent = new Intent(context,DialogUtilsActivity.class);
				intent.putExtra("message",
						myList.get(position).getOriginexpress()

				);
				context.startActivity(intent);
				}
				else if(myList.get(position).getZhuangtai().equals("2")){
					Toast.makeText(context, "此单已抢到！", Toast.LENGTH_SHORT).show();
				}
				else if(myList.get(position).getZhuangtai().equals("3")){
					Toast.makeText(context, "此单已被抢！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Stored as the row view's tag so that recycled rows can find it again.
	 */
	public final class ViewHolder {
		public TextView originexpress;
		public TextView tihuo,cangku,remark;
		public TextView jianshu,xiangshu;
		public ImageView qiangdan;
		public LinearLayout order;
		
	}
}
