/*
 * Shows a dialog with a title, a message and one button, using a custom layout, which neither the
 * back key nor the button path lets close on its own. Both alertDialog overloads do the same
 * steps. They inflate the layout, fill in the texts and set the message gravity from an alignment
 * code. Then they dismiss any dialog this instance still shows, create and show a new AlertDialog,
 * and swap its window content for the inflated view. The first overload reports taps to the
 * listener set through setOnButtonClickListener, and the second reports them to a
 * DialogInterface.OnClickListener. getWidth and getHight read the screen size through the last
 * context passed in.
 */
package com.lansano.wuxi.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lansano.wuxi.baida.R;

public class OneButtonDialog {

	/**
	 * Holds the latest dialog. Each alertDialog call replaces it, and the button handlers dismiss
	 * whatever this field points to at the moment of the tap.
	 */
	public AlertDialog mDialog;
	public Button button;
	private TextView messageTextView;
	private TextView titleTextView;
	private Context context;
	private int mMessageAlignType;
	/**
	 * Alignment codes for the message; any other value falls back to left alignment.
	 */
	public static final int MESSAGE_TEXT_ALIGN_LEFT = 0x6E;
	public static final int MESSAGE_TEXT_ALIGN_RIGHT = 0x6F;
	public static final int MESSAGE_TEXT_ALIGN_CENTER = 0x70;

	/**
	 * 底部点击事件
	 */
	private OnBottonClickListener mPositiveListener;
	
	/**
	 * The listener is read when the button is tapped, so setOnButtonClickListener can be called
	 * before or after this. With no listener, a tap only dismisses the dialog.
	 */
	public void alertDialog(Context context, String title, String message,int mMessageAlignType, String button) {
		this.context = context;
		this.mMessageAlignType = mMessageAlignType;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_one_button_layout, null);

		this.button = (Button) view.findViewById(R.id.button);
		this.button.setText(button);
		this.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPositiveListener != null){
					mPositiveListener.onPositiveClicked();
				}
				mDialog.dismiss();
			}
		});
		// 设置标题
		this.titleTextView = (TextView) view.findViewById(R.id.d_title);
		this.titleTextView.setText(title);

		// 设置内容
		this.messageTextView = (TextView) view.findViewById(R.id.d_message);
		this.messageTextView.setText(message);

		switch (this.mMessageAlignType) {
		case MESSAGE_TEXT_ALIGN_RIGHT:
			this.messageTextView.setGravity(Gravity.RIGHT);
			break;
		case MESSAGE_TEXT_ALIGN_CENTER:
			this.messageTextView.setGravity(Gravity.CENTER);
			break;
		default:

			this.messageTextView.setGravity(Gravity.LEFT);
			break;
		}

		// Closes a dialog this instance is still showing, so repeated calls do not stack dialogs.
		if (mDialog != null&& mDialog.isShowing()) {
			mDialog.dismiss();
		}

		mDialog = new AlertDialog.Builder(context).create();
		// Any exception from show() is ignored, and the window setup below still runs.
		try {
			mDialog.show();
		} catch (Exception e) {

		}
		// AlertDialog installs its own content when it is first shown, so the custom view is set
		// after show() to replace that content.
		mDialog.getWindow().setContentView(view);
		// Neither the back key nor a tap outside closes the dialog; only the button does.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		
	}

	/**
	 * Returns the screen width in pixels. It falls back to 480 when no context was given or when
	 * the lookup throws, for example when the context is not an Activity and the cast fails.
	 */
	public int getWidth() {
		int w = 480;
		if (context == null) {
			w = 480;
		} else {
			try {
				WindowManager wm = ((Activity) context).getWindowManager();
				Display display = wm.getDefaultDisplay();
				w = display.getWidth();
			} catch (Exception e) {
			}
		}
		return w;
	}

	/**
	 * Same as getWidth, but for the screen height, with 850 as the fallback.
	 */
	public int getHight() {
		int h = 850;
		if (context == null) {
			h = 850;
		} else {
			try {
				WindowManager wm = ((Activity) context).getWindowManager();
				Display display = wm.getDefaultDisplay();
				h = display.getHeight();
			} catch (Exception e) {
			}
		}
		return h;
	}
	
	public interface OnBottonClickListener{
		void onPositiveClicked();
	}
	
	public void setOnButtonClickListener(OnBottonClickListener listener){
		this.mPositiveListener = listener;
	}
	
	/**
	 * Same steps as the first overload, except that a tap calls onClickListenerNeg with the dialog
	 * and R.id.rightButton as the which value before dismissing. This means onClickListenerNeg
	 * must not be null.
	 */
	public void alertDialog(Context context,String title,String message,int mMessageAlignType,String button,DialogInterface.OnClickListener onClickListenerNeg){
		this.context = context;
		this.mMessageAlignType = mMessageAlignType;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_one_button_layout, null);

		this.button = (Button) view.findViewById(R.id.button);
		this.button.setText(button);
		this.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickListenerNeg.onClick(mDialog,R.id.rightButton);
				mDialog.dismiss();
			}
		});
		// 设置标题
		this.titleTextView = (TextView) view.findViewById(R.id.d_title);
		this.titleTextView.setText(title);

		// 设置内容
		this.messageTextView = (TextView) view.findViewById(R.id.d_message);
		this.messageTextView.setText(message);

		switch (this.mMessageAlignType) {
		case MESSAGE_TEXT_ALIGN_RIGHT:
			this.messageTextView.setGravity(Gravity.RIGHT);
			break;
		case MESSAGE_TEXT_ALIGN_CENTER:
			this.messageTextView.setGravity(Gravity.CENTER);
			break;
		default:

			this.messageTextView.setGravity(Gravity.LEFT);
			break;
		}

		if (mDialog != null&& mDialog.isShowing()) {
			mDialog.dismiss();
		}

		mDialog = new AlertDialog.Builder(context).create();
		try {
			mDialog.show();
		} catch (Exception e) {

		}
		mDialog.getWindow().setContentView(view);
		mDialog.setCancelable(false);
	}
}
