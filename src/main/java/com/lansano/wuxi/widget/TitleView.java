/*
 * Header bar that inflates a layout into itself with a back control, a title and a right-hand
 * function area made of an icon and a text. Taps on the back control and on the function area are
 * forwarded to listeners that callers set at any time, and a tap with no listener set does
 * nothing. The setters return this so calls can be chained.
 */
package com.lansano.wuxi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansano.wuxi.baida.R;

public class TitleView extends RelativeLayout {
	/* 返回按钮 */
	private View btn_share_header_reback_reback = null;
	/* 标题 */
	private TextView tv_share_header_reback_title = null;
	/* 右功能键 */
	private LinearLayout layout_share_header_reback = null;
	private ImageView iv_share_header_reback = null;
	private TextView tv_share_header_reback_function = null;

	/**
	 * Both listeners stay null until set; they are read on each click, so setting or replacing
	 * them later takes effect immediately.
	 */
	private TitleViewListener listener = null;
	private FunctionListener fListener = null;

	public TitleView(Context context) {
		super(context);
		initView(context);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 导入布局文件
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflates with this view as root, so the findViewById calls below search the inflated
		// children; the layout must contain each of these ids.
		mInflater.inflate(R.layout.share_header_reback, this);

		btn_share_header_reback_reback = findViewById(R.id.btn_share_header_reback_reback);
		btn_share_header_reback_reback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onBack();
				}
			}
		});
		tv_share_header_reback_title = (TextView) findViewById(R.id.tv_share_header_reback_title);

		// The click handler sits on the whole container, so taps on either the icon or the text
		// reach fListener.
		layout_share_header_reback = (LinearLayout) findViewById(R.id.layout_share_header_reback);
		layout_share_header_reback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fListener != null) {
					fListener.onFunction();
				}
			}
		});
		iv_share_header_reback = (ImageView) findViewById(R.id.iv_share_header_reback);
		tv_share_header_reback_function = (TextView) findViewById(R.id.tv_share_header_reback_function);

	}

	/**
	 * 标题
	 */
	public TitleView setTitle(String title) {
		tv_share_header_reback_title.setText(title);
		return this;
	}

	/**
	 * 设置右功能键文字
	 */
	public TitleView setFunctionText(String title) {
		// Makes the function text visible on every call, whatever its visibility was before.
		tv_share_header_reback_function.setVisibility(View.VISIBLE);
		tv_share_header_reback_function.setText(title);
		return this;
	}

	/**
	 * 显示标题的Textview对象以供扩展
	 */
	public TextView getTitleView() {
		return tv_share_header_reback_title;
	}

	public TextView getFunctionView() {
		return tv_share_header_reback_function;
	}

	/**
	 * 返回按钮的View对象以供扩展
	 */
	public View getBackButton() {
		return btn_share_header_reback_reback;
	}

	/**
	 * 隐藏后退按扭
	 */
	public TitleView hideBackButton() {
		// GONE also removes the button's space from layout, unlike INVISIBLE.
		btn_share_header_reback_reback.setVisibility(View.GONE);
		return this;
	}

	/**
	 * 显示后退按扭
	 */
	public TitleView showBackButton() {
		btn_share_header_reback_reback.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Replaces any earlier listener; passing null makes back taps do nothing.
	 */
	public TitleView setOnTitleViewListener(TitleViewListener listener) {
		this.listener = listener;
		return this;
	}

	public TitleView setOnFunctionListener(FunctionListener listener) {
		this.fListener = listener;
		return this;
	}

	public interface FunctionListener {
		void onFunction();
	}

	public interface TitleViewListener {
		void onBack();
	}

}
