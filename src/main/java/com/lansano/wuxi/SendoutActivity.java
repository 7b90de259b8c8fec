/*
 * Shows the detail of one express number and lets the courier post it as sent. The number can also
 * be replaced by typing it, by a camera scan or by a hardware-scanner broadcast. The number starts
 * as the intent extra "data". `initData` posts it to `sendDeliverForDetail.do` and fills four text
 * views, or closes the screen when `result_code` is not 0. `postData` posts it to
 * `sendDeliver.do`; on success it saves an `ExpressData` record through `ExpressDao`, returns
 * `RESULT_OK` and finishes. The `number` field is shared by both requests and the saved record.
 * `isExist`, switched in `onResume` and `onPause`, decides whether scanner broadcasts are acted
 * on.
 */
package com.lansano.wuxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lansano.library.capture.CaptureActivity;
import com.lansano.library.capture.ExpressDialog;
import com.lansano.library.capture.ExpressDialog.ExpressDialogListener;
import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.database.ExpressDao;
import com.lansano.wuxi.database.ExpressData;
import com.lansano.wuxi.util.DateUtil;
import com.lansano.wuxi.util.ValidateUtil;
import com.lansano.wuxi.widget.TitleView;
import com.lansano.wuxi.widget.TitleView.TitleViewListener;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class SendoutActivity extends BaseActivity implements OnClickListener,
		ExpressDialogListener {

	/**
	 * Listens for "com.mivevio.scancode"; it is registered in `initScaner` and unregistered in
	 * `onDestroy`.
	 */
	private ScanBroadcastReceiver scanBroadcastReceiver;

	private TitleView titleView;
	private TextView numbertext = null;
	private TextView timetext = null;
	private TextView lastPOtext = null;
	private TextView POtext = null;
	private View post = null;

	/**
	 * True between `onResume` and `onPause`, so scans that arrive while the screen is in the
	 * background are dropped.
	 */
	private boolean isExist = true;
	/**
	 * The current express number: set from the launch intent, from dialog input or from scan
	 * results, and read by both requests and by the saved record.
	 */
	private String number = "";
	private ExpressDialog expressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendout);
		// `getStringExtra` returns null when the launching intent has no "data" extra.
		number = getIntent().getStringExtra("data");
		initView();
		initScaner();

	}

	private void initScaner() {
		scanBroadcastReceiver = new ScanBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mivevio.scancode");
		registerReceiver(scanBroadcastReceiver, intentFilter);
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("发件");
		titleView.setOnTitleViewListener(new TitleViewListener() {

			@Override
			public void onBack() {
				finish();
			}
		});
		numbertext = (TextView) findViewById(R.id.numbertext);
		timetext = (TextView) findViewById(R.id.timetext);
		lastPOtext = (TextView) findViewById(R.id.lastPOtext);
		POtext = (TextView) findViewById(R.id.POtext);

		post = findViewById(R.id.post);
		post.setOnClickListener(this);
		findViewById(R.id.goon).setOnClickListener(this);
		// Called here so the detail request starts as soon as the views are bound.
		initData();
	}

	private void initData() {

		// `HTTP_URL` is the base address defined in `BaseActivity`.
		String URL = HTTP_URL + "/wuxi/sendDeliverForDetail.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("express", number);
		map.put("wangdian", AppCache.getString("wangdian"));
		map.put("classify", AppCache.getString("classify"));
		Request request = new Request(URL, map);
		request.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				int code = result.optInt("result_code");
				// A `result_code` of 0 means the number was found; the four views are filled from
				// the nested "data" object.
				if (code == 0) {
					JSONObject obj = result.optJSONObject("data");
					numbertext.setText(ValidateUtil.isCacheNotEmpty(obj
							.optString("express")));
					timetext.setText(ValidateUtil.isCacheNotEmpty(obj
							.optString("time")));
					lastPOtext.setText(ValidateUtil.isCacheNotEmpty(obj
							.optString("lastpot")));
					POtext.setText(ValidateUtil.isCacheNotEmpty(obj
							.optString("newpot")));
				} else {
					// Any other code means no record exists, so the screen closes after the toast.
					showStringToastMsg("找不到单号记录");
					finish();
				}
			}

			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				hideLoadingDialog();
				// Retry calls `initData` again with the same `number`; cancel closes the screen.
				showIOSdialog("提示", "网络不给力，请重新获取", "立即重试",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								initData();
							}
						}, "取消", new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			}
		});
		requestManager.addRequest(request);
		// The dialog is shown after the request is queued, and each callback hides it first thing.
		showLoadingDialog();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post: // 发件
			postData(number);
			break;
		case R.id.goon: // 继续查询
			showexpressDialog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 300:
			// On `RESULT_OK` the returned "data" replaces `number` and the details reload; any
			// other result closes this screen.
			if (resultCode == RESULT_OK) {
				number = data.getStringExtra("data");
				initData();
			} else {
				finish();
			}
			break;

		case 310: // 扫描拿到单号
			// A cancelled camera scan keeps the current number and screen as they are.
			if (resultCode == RESULT_OK) {
				number = data.getStringExtra("data");
				numbertext.setText(number);
				initData();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void postData(final String expressNumber) {

		String URL = HTTP_URL + "/wuxi/sendDeliver.do";
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the number together with the branch, classify, courier and phone number from
		// `AppCache`.
		map.put("express", expressNumber);
		map.put("wangdian", AppCache.getString("wangdian"));
		map.put("classify", AppCache.getString("classify"));
		map.put("courier", AppCache.getString("courier"));
		map.put("phonenumber", AppCache.getString("phonenumber"));
		Request request = new Request(URL, map);
		request.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				int code = result.optInt("result_code");
				if (code == 0) {
					showStringToastMsg("发件成功!");
					// The saved record uses the `number` field; the caller passes `number` as
					// `expressNumber`, so both hold the same value.
					String express = number;
					String pot = AppCache.getString("wangdian");
					String create_time = DateUtil
							.getCurrentTimeStr(new Date());
					String username = AppCache.getString("username"); // 操控人

					ExpressData expressdata = new ExpressData();
					expressdata.setExpress(express);
					expressdata.setPot(pot);
					expressdata.setCreate_time(create_time);
					expressdata.setUsername(username);
					expressdata.setExpressType(2);
					expressdata.setCreate_date(DateUtil.getDate(new Date()));

					ExpressDao dao = new ExpressDao(SendoutActivity.this);
					dao.add(expressdata);
					// Tells the activity that started this screen that the send succeeded before
					// this screen closes.
					setResult(RESULT_OK);
					finish();
				} else {
					// The confirm button has an empty handler, so the screen stays open and the
					// courier can press post again; cancel closes it.
					showIOSdialog("提示", "发件信息发布失败", "确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}, "取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}

			}

			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				hideLoadingDialog();
				// A network failure shows the same choice as a server-side refusal.
				showIOSdialog("提示", "发件信息发布失败!", "确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}, "取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

			}
		});
		requestManager.addRequest(request);
		showLoadingDialog();
	}

	private void showexpressDialog() {
		// A new dialog is built each time, and the field keeps the latest one so the scan receiver
		// can fill it.
		expressDialog = new ExpressDialog(this);
		expressDialog.setOnExpressDialogListener(this);
		expressDialog.show();
	}

	@Override
	public void onCancelClick() {
	}

	@Override
	public void onConfirmClick(String code) {
		number = code;
		// The number is shown at once; the detail reply started by `initData` then overwrites it
		// with the server's value.
		numbertext.setText(number);
		initData();
	}

	@Override
	public void onScanClick() {
		// The result returns through `onActivityResult` with request code 310.
		CaptureActivity.launcherActivity(this, 310);
	}

	class ScanBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isExist) {
				String text = intent.getExtras().getString("code");
				// A scan only acts while the input dialog is open; at other times it is ignored.
				if (expressDialog != null && expressDialog.isShowing()) {
					EditText editText = (EditText) expressDialog
							.findViewById(R.id.inputView);
					editText.setText(text);
					TextView button = (TextView) expressDialog
							.findViewById(R.id.submitBtn);
					// Presses the dialog's submit button as if tapped, so a scan goes through the
					// same path as typed input.
					button.performClick();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Re-enables scan handling as the screen returns to the foreground.
		isExist = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isExist = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(scanBroadcastReceiver);
	}

}
