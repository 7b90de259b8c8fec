/*
 * Takes touches away from its list once a vertical move passes the touch slop at an end of the
 * list. On release it compares the total drag with a 60 dp pull distance to decide on a refresh.
 * onFinishInflate finds the list among the inflated children and adds the hidden header first and
 * the footer last. pulling records which end a gesture was taken for and is reset on each down and
 * up.
 */
package com.lansano.wuxi.Dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lansano.wuxi.baida.R;

/**
 * A layout around a list: a pull down at the list's top shows the header and asks its listener to
 * refresh, a pull up at the list's end shows the footer and asks for more. The header and the
 * footer stay until their refresh is complete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int NONE = 0, HEADER = 1, FOOTER = 2;
	private View header;
	private View footer;
	private AdapterView<?> adapterView;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private final int touchSlop;
	/**
	 * This is 60 dp in pixels, for example 120 at density 2.
	 */
	private final float pullDistance;
	private float downY;
	/**
	 * Holds NONE, HEADER or FOOTER.
	 */
	private int pulling = NONE;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = 60 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				// If there are several AdapterView children, the last one is used.
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		header = inflater.inflate(R.layout.pull_to_refresh_head, this, false);
		footer = inflater.inflate(R.layout.refresh_footer, this, false);
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
		// Index 0 puts the header above the list, and the footer is appended after it.
		addView(header, 0);
		addView(footer);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// A down is never intercepted, so the list still gets taps. Its position is kept here
			// to measure the drag.
			downY = e.getRawY();
			pulling = NONE;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = e.getRawY() - downY;
			// At the top, a downward move of 20 px with a slop of 16 intercepts, and the rest of
			// the gesture then comes to onTouchEvent.
			if (dy > touchSlop && atTop()) {
				pulling = HEADER;
			} else if (dy < -touchSlop && atEnd()) {
				pulling = FOOTER;
			}
		}
		return pulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// A down arrives here only when no child took it, for example over empty space, so
			// downY is set again here.
			downY = e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			float dy = e.getRawY() - downY;
			// pulling is NONE when the gesture was never intercepted, so the end of the list is
			// checked again here. At density 2 and at the top, a release 130 px below downY
			// refreshes the header, but 100 px does not.
			if ((pulling == HEADER || pulling == NONE && atTop()) && dy >= pullDistance) {
				headerRefreshing();
				if (headerListener != null) {
					headerListener.onHeaderRefresh(this);
				}
			} else if ((pulling == FOOTER || pulling == NONE && atEnd()) && -dy >= pullDistance) {
				footer.setVisibility(VISIBLE);
				if (footerListener != null) {
					footerListener.onFooterRefresh(this);
				}
			}
			pulling = NONE;
		}
		// Consuming every event keeps the moves and the up coming here.
		return true;
	}

	private boolean atTop() {
		// A missing or empty list counts as both at the top and at the end, so a pull either way
		// is accepted.
		if (adapterView == null || adapterView.getChildCount() == 0) {
			return true;
		}
		// At the top means the first item is shown and not scrolled up past the top padding.
		return adapterView.getFirstVisiblePosition() == 0
				&& adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
	}

	private boolean atEnd() {
		if (adapterView == null || adapterView.getChildCount() == 0) {
			return true;
		}
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		// At the end means the last item is shown in full, above the bottom padding.
		return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
	}

	public void headerRefreshing() {
		// This is public so a refresh started from code can show the header too.
		header.setVisibility(VISIBLE);
	}

	/** Ends a footer refresh too: the lists end every load, a page appended or not, with this call. */
	public void onHeaderRefreshComplete() {
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(GONE);
	}
}
