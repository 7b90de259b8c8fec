/*
 * Shows the stored message, taking its title and content from sp under "title" and "content", the
 * same "content" key that MainActivity shows in its notice bar. Both the title bar's back action
 * and the back key close the screen.
 */
package com.lansano.wuxi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.widget.TitleView;

public class MessageItemDialog extends BaseActivity {
	private TitleView titleView;
	private TextView tvContent;
	String strTitle,strContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_item_message);
		getIntent();
		strTitle = sp.getString("title", "");
		strContent = sp.getString("content", "");
		initView();
	}

	private void initView() { 
	
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle(strTitle);
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

			@Override
			public void onBack() {
				finish();

			}

		});
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvContent.setText(strContent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			exitApp();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private long exitTime;

	@Override
	protected void exitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			finish();
			exitTime = System.currentTimeMillis();
		} else {

			finish();
		}

	}
}
