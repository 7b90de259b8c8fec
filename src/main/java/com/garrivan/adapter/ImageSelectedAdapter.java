/*
 * Shows a grid of chosen picture paths followed by an add tile, with at most maxSelectNum cells.
 * getCount and isShowAddItem together decide whether the last cell is the add tile. Paths
 * containing "http" load as given, and all others load as local files.
 */
package com.garrivan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lansano.wuxi.application.PDAApplication;
import com.lansano.wuxi.baida.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机图片
 */
public class ImageSelectedAdapter extends BaseAdapter {
	
	/**
	 * 上下文
	 */
	private Context mContext;
	
	/**
	 * 图片填充器
	 */
	private ImageLoader mImageLoader;
	
	/**
	 * 图片显示的配置选项
	 */
	private DisplayImageOptions mDisplayImageOptions;
	
	/**
	 * 数据源
	 */
	private List<String> mDataList = new ArrayList<String>();
	
	/**
	 * 最大选择图片数
	 */
	private int maxSelectNum = 9;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param datas 资源列表
	 */
	public ImageSelectedAdapter(Context context,List<String> datas,int _maxSelectNum) {
		this.mContext = context;
		// Held by reference and may be null, in which case getCount reports a single cell, the add
		// tile.
		this.mDataList = datas;
		this.maxSelectNum = _maxSelectNum;
		mImageLoader = ImageLoader.getInstance();
		mDisplayImageOptions = PDAApplication.getInstance().getDisplayImageOptions();
	}
	
	
	public void updateView(List<String> photos){
		this.mDataList = photos;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(mDataList == null){
			return 1;
		} else if(mDataList.size() == maxSelectNum){
			System.out.println("maxSelectNum"+ maxSelectNum);
			return maxSelectNum;
		} else {
			return mDataList.size()+1;
		}
	}

	@Override
	public Object getItem(int position) {
		if(mDataList != null && mDataList.size() == maxSelectNum){
			return mDataList.get(position);
		} else if (mDataList != null && position < mDataList.size()) {
			return mDataList.get(position);
		}else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and convertView is never reused.
		View view = View.inflate(mContext, R.layout.publish_help_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.item_grid_image);
		if(isShowAddItem(position)){
			iv.setImageResource(R.drawable.btn_add_pic);
		}else{
			String item = mDataList.get(position);
			// Matches "http" anywhere in the string, not only as a prefix.
			if(mDataList.get(position).indexOf("http") != -1)
			{
				mImageLoader.displayImage(item, iv, mDisplayImageOptions);
				System.out.println("item"+ item);
			} 
			else 
			{
				mImageLoader.displayImage("file:///"+ item, iv, mDisplayImageOptions);
			}
		}
		return view;
	}
	
	/**
	 * 是否显示最后一个条目
	 */
	private boolean isShowAddItem(int position) {
		int size = mDataList == null ? 0 : mDataList.size();
		// The add tile sits at the position equal to the list size, which getCount includes only
		// while the size is not the maximum.
		return position == size;
	}
}
