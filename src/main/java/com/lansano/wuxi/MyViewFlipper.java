/*
 * Turns horizontal flings into showNext and showPrevious. These are overridden to tell the
 * listener after the flip, so flips made from code are reported as well.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that tells its listener after each flip, and flips on a horizontal fling: to the
 * left shows the next child, to the right the previous one.
 */
public class MyViewFlipper extends ViewFlipper {

	public interface OnFlipperListener {
		void onShowPrevious(MyViewFlipper flipper);

		void onShowNext(MyViewFlipper flipper);
	}

	private OnFlipperListener listener;
	private final GestureDetector detector;

	public MyViewFlipper(Context context) {
		this(context, null);
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true for the down makes onTouchEvent claim the gesture. Without it the
				// later moves and the fling would not come back to the detector.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling that is more vertical than horizontal is ignored, and an equal one
				// counts as horizontal.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// A finger moving left shows the next child.
				if (e2.getX() < e1.getX()) {
					showNext();
				} else {
					showPrevious();
				}
				return true;
			}
		});
	}

	public void setOnFlipperListener(OnFlipperListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's answer alone decides whether the touch is consumed.
		return detector.onTouchEvent(event);
	}

	@Override
	public void showNext() {
		super.showNext();
		if (listener != null) {
			listener.onShowNext(this);
		}
	}

	@Override
	public void showPrevious() {
		super.showPrevious();
		if (listener != null) {
			listener.onShowPrevious(this);
		}
	}
}
