package com.lansano.wuxi.Dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout around a list that refreshes it when pulled down and loads more when pulled up.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
	}

	public void headerRefreshing() {
	}

	public void onHeaderRefreshComplete() {
	}

	public void onFooterRefreshComplete() {
	}
}
