package com.lansano.wuxi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that tells its listener after each flip.
 */
public class MyViewFlipper extends ViewFlipper {

	public interface OnFlipperListener {
		void onShowPrevious(MyViewFlipper flipper);

		void onShowNext(MyViewFlipper flipper);
	}

	private OnFlipperListener listener;

	public MyViewFlipper(Context context) {
		super(context);
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFlipperListener(OnFlipperListener listener) {
		this.listener = listener;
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
