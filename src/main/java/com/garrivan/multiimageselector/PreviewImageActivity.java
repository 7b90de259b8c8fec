/*
 * Shows a swipeable preview of images passed in the launching intent, with a checkbox to toggle
 * each image's selection and a confirm button that returns the chosen items. The intent supplies
 * "from", "poisition" and "list". The pager adapter builds one ImageView per item. The page-change
 * listener keeps selectedPosition and the checkbox in step with the visible page, and the checkbox
 * listener writes the flag back into the shared list. The confirm button returns the selected
 * entries in a form chosen by from, and clicking the title cancels.
 */
package com.garrivan.multiimageselector;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.wuxi.application.PDAApplication;
import com.lansano.wuxi.baida.R;
import com.garrivan.model.ImageDetail;
import com.garrivan.utils.ImageLoaderConfig;
import com.garrivan.widget.GralleryViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreviewImageActivity extends FragmentActivity {

	private int selectedPosition;
	private GralleryViewPager viewPager;
	private int from = 1;
	private List<ImageDetail> list = null;
	private CheckBox checkbox = null;
	private Button sureButton = null;
	private TextView titleView=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_image_layout);
		Intent intent = getIntent();
		// from picks the result format on confirm: 0 returns path strings, any other value returns
		// ImageDetail objects.
		from = intent.getIntExtra("from", 1);
		selectedPosition = intent.getIntExtra("poisition", 0);
		list = (ArrayList<ImageDetail>) intent.getSerializableExtra("list");
		
		titleView=(TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.preview));
		titleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		findViewById(R.id.commit).setVisibility(View.GONE);
		//checkbox
		checkbox = (CheckBox)findViewById(R.id.checkbox);
		// Checked before the listener is attached, so this initial state does not alter any item's
		// isSelected flag.
		checkbox.setChecked(true);
		checkbox.setVisibility(View.VISIBLE);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Also fires when onPageSelected changes the checkbox, which only writes back the
				// value already stored for that item.
				list.get(selectedPosition).isSelected = isChecked;
				setButtonText();
			}
		});
		sureButton = (Button)findViewById(R.id.sure);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// For example, if items 0 and 2 of three are selected, from 0 returns their two
				// paths under "select_result"; otherwise it returns both ImageDetail objects under
				// "list".
				if(from == 0){
					ArrayList<String> paths = new ArrayList<String>();
				    for(ImageDetail detail : list) {
					    if(detail.isSelected){
						    paths.add(detail.path);
					    }
				    }
				    data.putExtra("select_result", paths);
				}else{
					List<ImageDetail> pathInfos = new ArrayList<ImageDetail>();
				    for(ImageDetail detail : list) {
					    if(detail.isSelected){
					    	pathInfos.add(detail);
					    }
				    }
				    data.putExtra("list", (Serializable)pathInfos);
				}
				setResult(RESULT_OK, data);
				back();
			}
		});
		
		viewPager = (GralleryViewPager)findViewById(R.id.jazzy_pager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setTransitionEffect(GralleryViewPager.TransitionEffect.CubeOut);
		viewPager.setPageMargin(30);
		// A limit equal to the item count keeps every page alive once created, so destroyItem is
		// rarely reached.
		viewPager.setOffscreenPageLimit(list ==null?0:list.size());
		
		viewPager.setAdapter(new PagerAdapter(){
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getCount() {
				return list ==null?0:list.size();
			}

			@Override
			public Object instantiateItem(final ViewGroup container, int position) {
				ImageView image = new ImageView(PreviewImageActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A path containing "http" anywhere gets the web prefix, and any other path gets
				// the file prefix before loading.
				ImageLoader.getInstance().displayImage((list.get(position).path.indexOf("http") != -1 ? ImageLoaderConfig.URI_TYPE_WEB : ImageLoaderConfig.URI_TYPE_SD)+list.get(position).path, image, PDAApplication.getInstance().getDisplayImageOptions());
				container.addView(image);
				// Registers the view with the pager so that its transition effect can find the
				// page for each position.
				viewPager.setObjectForPosition(image, position);
				return image;
			}
		});
		// The initial page's checkbox state is not synced here; it is set only when onPageSelected
		// fires.
		viewPager.setCurrentItem(selectedPosition);
		setButtonText();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown=false;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK://返回键
			// Finishes without calling setResult, so the caller receives the activity's default
			// result.
			back();
			break;
		default:
			isDown=super.onKeyDown(keyCode,event);
			break;
		}
		return isDown;
	}
	
	private void back(){
		finish();
	}
	
	//Set button Text ,eg:确定(1)
	private void setButtonText(){
		int submitIndex = 0;
		for(int i=0 ;i<list.size() ;i++){
			if(list.get(i).isSelected){
				submitIndex ++;
			}
		}
		if(submitIndex>0){
			sureButton.setText("确定("+submitIndex+")");
		}else{
			sureButton.setText("确定");
		}
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Stores the page index so that later checkbox changes update this item.
			selectedPosition = position;
			if(list.get(position).isSelected)
				checkbox.setChecked(true);
			else
				checkbox.setChecked(false);
		}
		
	};
}
