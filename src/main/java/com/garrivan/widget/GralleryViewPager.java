package com.garrivan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager with a transition effect between its pages.
 */
public class GralleryViewPager extends ViewPager {

	public enum TransitionEffect {
		CubeOut
	}

	public GralleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
	}

	public void setObjectForPosition(Object object, int position) {
	}
}
