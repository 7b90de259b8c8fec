/*
 * Maps each row of the list to a screen by position. Rows 0 and 1 open one screen with a flag,
 * rows 2 to 6 the express list with a type, 7 and 8 their own screens, 9 to 11 a waybill screen
 * once ExpressDialog supplies the number, and 12 the settings. The chosen waybill screen is kept
 * in a field until the dialog or the scanner returns the code.
 */
package com.lansano.wuxi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lansano.library.capture.CaptureActivity;
import com.lansano.library.capture.ExpressDialog;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.widget.TitleView;

/**
 * The personal centre: the links that no other screen offers. The single-waybill screens ask for
 * the number first. Back and a fling to the right return to the main screen.
 */
public class MyselfActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ExpressDialog.ExpressDialogListener {
	/**
	 * The order of these rows must match the position ranges in onItemClick.
	 */
	private static final String[] ITEMS = { "本月收件", "本月派件", "收件", "到件", "派件", "签收", "问题件",
			"网络订单", "单号查询", "单票到件", "单票发件", "单票派件", "设置" };
	/** The scan list type of rows 2 to 6. */
	private static final int[] TYPES = { 0, 1, 3, 4, 5 };
	/**
	 * These are indexed by position - 9 for rows 9 to 11.
	 */
	private static final Class<?>[] WAYBILL_SCREENS = { TopiecesActivity.class, SendoutActivity.class,
			DistributeActivity.class };
	private Class<?> waybillScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_setting);
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("个人中心");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {
			@Override
			public void onBack() {
				showPre();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ITEMS));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 2) {
			// The flag "boole" is true only for row 0.
			startActivity(new Intent(this, Addressee2Activity.class).putExtra("boole", position == 0));
		} else if (position < 7) {
			// For example, row 4 gives TYPES[2], which is type 3.
			ExpressListActivity.launchActivity(this, TYPES[position - 2]);
		} else if (position == 7) {
			AddresseeActivity.launchActivity(this);
		} else if (position == 8) {
			QueryActivity1.launchActivity(this);
		} else if (position < 12) {
			// For example, row 10 picks SendoutActivity, and the dialog then asks for its number.
			waybillScreen = WAYBILL_SCREENS[position - 9];
			ExpressDialog dialog = new ExpressDialog(this);
			dialog.setOnExpressDialogListener(this);
			dialog.show();
		} else {
			startActivityAndFinishSelf(SystemSettingActivity.class);
		}
	}

	@Override
	public void onConfirmClick(String code) {
		// The code is passed on as typed and trimmed, even when it is empty.
		startActivity(new Intent(this, waybillScreen).putExtra("data", code));
	}

	@Override
	public void onCancelClick() {
	}

	@Override
	public void onScanClick() {
		// The scanner's answer comes back in onActivityResult.
		CaptureActivity.launcherActivity(this, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result that has data is taken as the scanned code for waybillScreen; the request
		// code is not checked.
		if (resultCode == RESULT_OK && data != null) {
			onConfirmClick(data.getStringExtra("data"));
		}
	}

	@Override
	public void onBackPressed() {
		// Back replaces this screen with the main one instead of just closing it.
		showPre();
	}

	@Override
	public void showPre() {
		// Finishing here keeps this screen off the back stack.
		startActivityAndFinishSelf(MainActivity.class);
	}
}
