/*
 * Backs an image-picking grid whose optional leading camera cell shifts every list index by one.
 * setData installs the caller's image list and marks items whose path is in the given selected
 * paths, and getSelectedImage collects the items currently flagged. Each image cell gets a click
 * listener that toggles the item's isSelected flag and updates that cell's checkmark and mask
 * directly. Before selecting, the listener asks ItemSelectedListener.isLimit, and it reports each
 * change through onItemSelected. Selection state lives in the ImageDetail objects themselves, so
 * the caller's list sees every change.
 */
package com.garrivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.wuxi.application.PDAApplication;
import com.lansano.wuxi.baida.R;
import com.garrivan.model.ImageDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片适配器
 */
public class ImageGridAdapter extends BaseAdapter{
	
    /**
     * ImageLoader 图片加速器
     */
    private ImageLoader imageLoader;
    /**
     * Taken from the application singleton and passed to every displayImage call.
     */
    private DisplayImageOptions displayImageOptions;
    
	
    /**
     * TRUE:选择拍照 
     */
    private boolean showCamera = true;
    
    /**
     * TRUE:显示选择
     */
    private boolean showSelectIndicator = true;
    
    /**
     * Replaced by the caller's own list in setData rather than a copy, so isSelected flags written
     * here are visible to the caller.
     */
    private List<ImageDetail> imageDetailList;
    
    /**
     * 布局
     */
    private LayoutInflater layoutInflater;
    
    //判别拍照和图片的类型
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_NORMAL = 1;
    
    public ImageGridAdapter(Context context , boolean showCamera){
    	imageDetailList = new ArrayList<ImageDetail>();
        imageLoader = ImageLoader.getInstance();
        displayImageOptions = PDAApplication.getInstance().getDisplayImageOptions();
        
    	layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.showCamera = showCamera;
    }
    
    
    /**
     * Does not call notifyDataSetChanged, so the change only shows as cells are next bound.
     */
    public void showSelectIndicator(boolean b){
    	showSelectIndicator = b;
    }
    
    public void setShowCamera(boolean b){
        // Only redraws when the value actually changes, because the cell count and every position
        // shift with the camera cell.
        if(showCamera==b) return;
        showCamera = b;
        notifyDataSetChanged();
    }
    
    public boolean isShowCamera() {
        return showCamera;
    }
    
    public List<ImageDetail> getSelectedImage() {
        if(imageDetailList == null){
        	return null;
        }else{
        	// A new list on each call, in grid order, holding the same ImageDetail objects.
        	List<ImageDetail> listSelectedImages = new ArrayList<ImageDetail>();
        	for(ImageDetail im:imageDetailList){
        		if(im.isSelected){
        			listSelectedImages.add(im);
        		}
        	}
        	return listSelectedImages;
        }
    }
    
    public void setData(List<ImageDetail> listImages,ArrayList<String> selImages) {
        if(listImages!=null && listImages.size()>0){
        	imageDetailList = listImages;
        	// With null or empty selImages, each item keeps whatever isSelected value it already
        	// had.
        	if(selImages != null && selImages.size() > 0){
        		for(int x = 0;x < listImages.size();x++){
        			ImageDetail image = listImages.get(x);
        			// An exact String.equals match on the path, unlike the case-insensitive
        			// ImageDetail.equals.
        			if (selImages.contains(image.path)) {
        				listImages.get(x).isSelected = true;
        			} else {
        				listImages.get(x).isSelected = false;
        			}
        		}
        	}
        }else{
        	// Clears whichever list was last installed, which may be a list the caller passed to
        	// an earlier setData.
        	imageDetailList.clear();
        }
        notifyDataSetChanged();
    }

    
    /*
     * 声明数据类型
     */
    @Override
    public int getViewTypeCount() {
    	// Must stay above both TYPE_CAMERA and TYPE_NORMAL, since the list view uses type values
    	// as indexes into its recycle pools.
    	return 2;
    }
    
    /*
     * 根据是否显示照相机而改变数据
     */
    @Override
    public int getItemViewType(int position) {
        // The camera cell exists only at position 0, and only while showCamera is true.
        return (showCamera && position==0)? TYPE_CAMERA : TYPE_NORMAL;
    }
    
    
    /*
     * 获取图片数目
     */
	@Override
	public int getCount() {
		// For example, 5 images with the camera shown give 6 cells.
		return showCamera? imageDetailList.size()+1 : imageDetailList.size();
	}

	/*
	 * 获取某个图片
	 */
	@Override
	public ImageDetail getItem(int position) {
		// With the camera shown, position 3 maps to list index 2 and position 0 yields null.
		return showCamera? position==0? null : imageDetailList.get(position-1) : imageDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * 显示图片
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolde holde;
		// Null for the camera cell, which is why it is only dereferenced in the image branch.
		ImageDetail imageDetail = getItem(position);
		int type = getItemViewType(position);
		if(convertView == null){
			holde = new ViewHolde();
			convertView = layoutInflater.inflate(R.layout.multi_images_item, viewGroup, false);
			holde.camera = (TextView)convertView.findViewById(R.id.camera);
			holde.image = (ImageView)convertView.findViewById(R.id.image);
			holde.indicator = (ImageView)convertView.findViewById(R.id.checkmark);
			holde.selectMask = convertView.findViewById(R.id.mask);
			convertView.setTag(holde);
			// The id is set only when the view is first inflated, so a recycled view keeps the
			// position it was created for.
			convertView.setId(position);
		}else{
			holde = (ViewHolde) convertView.getTag();
		}
		
		// Every child's visibility is set in both branches so a recycled view carries no state
		// from its previous item.
		if(type == TYPE_CAMERA){
			holde.camera.setVisibility(View.VISIBLE);
			holde.image.setVisibility(View.GONE);
			holde.indicator.setVisibility(View.GONE);
			holde.selectMask.setVisibility(View.GONE);
		}else{
			holde.camera.setVisibility(View.GONE);
			holde.image.setVisibility(View.VISIBLE);
			holde.indicator.setVisibility(View.VISIBLE);
			holde.selectMask.setVisibility(View.VISIBLE);
			
			// A selected item shows the filled checkmark plus the mask, and an unselected one
			// shows the empty checkmark without the mask.
			if(showSelectIndicator){
				holde.indicator.setVisibility(View.VISIBLE);
				if (imageDetail.isSelected) {
					holde.indicator.setImageResource(R.drawable.btn_selected);
					holde.selectMask.setVisibility(View.VISIBLE);
				} else {
					holde.indicator.setImageResource(R.drawable.btn_unselected);
					holde.selectMask.setVisibility(View.GONE);
				}
			}else{
				holde.indicator.setVisibility(View.GONE);
				holde.selectMask.setVisibility(View.GONE);
			}
			imageLoader.displayImage("file:///"+ imageDetail.path,holde.image, displayImageOptions);
			// Converts the grid position back to a list index, e.g. position 4 with the camera
			// shown gives index 3.
			int cur = showCamera ? position -1 : position;
			// A fresh listener on each bind captures this cell's current indicator, mask and
			// index.
			convertView.setOnClickListener(new ViewClickListener(holde.indicator, holde.selectMask, cur));
		}
		return convertView;
	}
	
	class ViewHolde{
		TextView camera;
		ImageView image;
		ImageView indicator;
		View selectMask;
	}
	
	class ViewClickListener implements View.OnClickListener{
		
		private ImageView indicator;
		private View selectMask;
		private int position;
		
		/**
		 * positon is an index into imageDetailList, not a grid position.
		 */
		public ViewClickListener(ImageView indicator, View selectMask, int positon){
			this.indicator = indicator;
			this.selectMask = selectMask;
			this.position = positon;
		}
		
		@Override
		public void onClick(View view) {
			// Reads the list at click time, so it uses whichever list setData last installed.
			ImageDetail imageDetail = imageDetailList.get(position);
			//判断是非已经被选中，包括“被选中的”、“没被选中的”两种情况
			if(imageDetail.isSelected){
				// Deselecting is never blocked by the limit, and it is reported when a listener is
				// set.
				selectMask.setVisibility(View.GONE);
				indicator.setImageResource(R.drawable.btn_unselected);
				imageDetail.isSelected = !imageDetail.isSelected;
				if(listener!=null){
					listener.onItemSelected(imageDetail);
				}
			}else{
				//限制选择的图片数目不大于指定数目
				if(listener!=null){
					boolean isLimit = listener.isLimit();
					// When the limit is reached the click is ignored, with no change to the flag
					// or the views.
					if(isLimit) return;
					indicator.setImageResource(R.drawable.btn_selected);
					selectMask.setVisibility(View.VISIBLE);
					imageDetail.isSelected = !imageDetail.isSelected;
					listener.onItemSelected(imageDetail);
				}else{
					// Without a listener no limit applies and nothing is reported.
					indicator.setImageResource(R.drawable.btn_selected);
					selectMask.setVisibility(View.VISIBLE);
					imageDetail.isSelected = !imageDetail.isSelected;
				}
			}
		}
	}
	
	
	/**
	 * Null means no selection limit and no callbacks.
	 */
	private ItemSelectedListener listener = null;
	
	public void setOnItemSelectedListener(ItemSelectedListener listener){
		this.listener = listener;
	}
	
	/*
	 * 选择条目
	 */
	public interface ItemSelectedListener{
		/**
		 * Called after isSelected has already been flipped, so the item carries its new state.
		 */
		void onItemSelected(ImageDetail imageDetail);
		
		/**
		 * Consulted only before a selection, never before a deselection.
		 */
		boolean isLimit();
	}
	
}
