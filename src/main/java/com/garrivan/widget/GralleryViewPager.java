/*
 * Gives a ViewPager a cube-like turn between pages by rotating the pages on either side of the
 * scroll around a vertical axis. A page turns only if it was registered with setObjectForPosition
 * and is a View, and only while the CubeOut effect is set.
 */
package com.garrivan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager with a transition effect between its pages.
 */
public class GralleryViewPager extends ViewPager {

	public enum TransitionEffect {
		CubeOut
	}

	private TransitionEffect effect;
	/** 每页的视图，翻页时据此转动左右两页 */
	private HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public GralleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object object, int position) {
		objects.put(position, object);
	}

	/**
	 * CubeOut：左页绕其右边、右页绕其左边转动，如立方体的两面向外翻转
	 */
	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (effect == TransitionEffect.CubeOut) {
			Object left = objects.get(position);
			// position is the page on the left of the scroll and position + 1 the one entering. At
			// offset 0.25 the left page turns to -22.5 degrees and the right one to 67.5.
			Object right = objects.get(position + 1);
			if (left instanceof View) {
				View view = (View) left;
				view.setPivotX(view.getMeasuredWidth());
				view.setPivotY(view.getMeasuredHeight() * 0.5f);
				view.setRotationY(-90f * offset);
			}
			if (right instanceof View) {
				View view = (View) right;
				view.setPivotX(0);
				view.setPivotY(view.getMeasuredHeight() * 0.5f);
				view.setRotationY(90f * (1 - offset));
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
