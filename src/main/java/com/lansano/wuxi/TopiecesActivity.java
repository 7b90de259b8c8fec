/*
 * Screen for recording a parcel's arrival at the current outlet. It looks up the number passed in
 * as "data", shows the number, time and last outlet, and pairs them with the outlet cached under
 * "wangdian". It then posts that pair back as a running record. A new number can come from a
 * manual ExpressDialog, from CaptureActivity under request code 210, or from a scanner broadcast
 * that fills the open dialog, and each one reruns initData. The upload sends whatever lastPO and
 * PO the last successful lookup left behind.
 */
package com.lansano.wuxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansano.library.capture.CaptureActivity;
import com.lansano.library.capture.ExpressDialog;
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TopiecesActivity extends BaseActivity implements View.OnClickListener,
		ExpressDialog.ExpressDialogListener {
	private TitleView titleView;
	private TextView lastPOView;
	private TextView POView;
	private TextView numberView;
	private TextView timeView;
	private String lastPO = "";
	/**
	 * Current outlet, copied from AppCache only when a lookup succeeds, so it stays empty until
	 * then.
	 */
	private String PO = "";
	/**
	 * Parcel number as entered. It is replaced by dialog, camera or scanner input, and is the
	 * number stored locally after upload.
	 */
	private String data;
	private ScanBroadcastReceiver scanBroadcastReceiver;
	/**
	 * True only between onResume and onPause; the scan receiver ignores broadcasts while it is
	 * false.
	 */
	private boolean isExist = true;
	private ExpressDialog expressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topieces);
		// The launching intent must carry a "data" string extra, since trim() is called on it
		// directly.
		data = getIntent().getStringExtra("data").trim();
		initView();
		initData();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity; isExist decides when it acts.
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
		titleView.setTitle("到件");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

			@Override
			public void onBack() {

				finish();
			}
		});
		numberView = (TextView) findViewById(R.id.numbertext);
		timeView = (TextView) findViewById(R.id.timetext);
		lastPOView = (TextView) findViewById(R.id.lastPOtext);
		POView = (TextView) findViewById(R.id.POtext);
		findViewById(R.id.goon).setOnClickListener(this);
		findViewById(R.id.post).setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		String URL = HTTP_URL + "/wuxi/gainLastRunningRecord.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("express", data);
		Request request = new Request(URL, params);
		request.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				// Code 0 with a data object fills the screen, and code 0 without one keeps the
				// previous values. Code 1 closes the screen with a not-found toast, and any other
				// code closes it silently.
				if (result.optInt("result_code") == 0) {
					JSONObject obj = result.optJSONObject("data");
					if (obj != null) {
						numberView.setText(ValidateUtil.isCacheNotEmpty(obj
								.optString("express")));
						timeView.setText(ValidateUtil.isCacheNotEmpty(obj
								.optString("time")));
						lastPO = ValidateUtil.isCacheNotEmpty(obj
								.optString("lastpot"));
						PO = AppCache.getString("wangdian");
						lastPOView.setText(lastPO);
						POView.setText(PO);
					}
				} else if (result.optInt("result_code") == 1) {
					showStringToastMsg("该单号信息不存在");
					finish();
				} else {
					System.out.println(result.optString("message"));
					finish();
				}
			}

			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				// A network failure only dismisses the loading dialog; the screen stays open with
				// its earlier values.
				hideLoadingDialog();
				System.out.println(exception.toString());
			}
		});
		requestManager.addRequest(request);
		showLoadingDialog();
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post:
			postTopiecesData();
			break;
		case R.id.goon:
			showexpressDialog(); // 调出对话框,手动添加条码
			break;

		default:
			break;

		}
	}

	/**
	 * 上传到件信息
	 */
	private void postTopiecesData() {
		// Keeps a null last outlet out of the request map by sending an empty string instead.
		if (lastPO == null) {
			lastPO = "";
		}
		String URL = HTTP_URL + "/wuxi/insertRunningRecord.do";
		HashMap<String, String> map = new HashMap<String, String>();
		// The server gets the number it returned and displayed, while the local record below
		// stores data, the number as entered.
		map.put("express", numberView.getText().toString()); // 单号
		map.put("lastpot", lastPO); // 最后网点
		map.put("newpot", PO); // 现在网点
		Request request = new Request(URL, map);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				if (result.optInt("result_code") == 0) {
					showStringToastMsg("上传成功");
					String express = data;
					String pot = AppCache.getString("wangdian");
					String create_time = DateUtil.getCurrentTimeStr(new Date());
					String username = AppCache.getString("username");
					// The local copy is written only after the server accepts the upload. It takes
					// outlet and user fresh from AppCache rather than from the screen.
					ExpressData expressdata = new ExpressData();
					expressdata.setExpress(express);
					expressdata.setPot(pot);
					expressdata.setCreate_time(create_time);
					expressdata.setUsername(username);
					expressdata.setExpressType(1);
					expressdata.setCreate_date(DateUtil.getDate(new Date()));
					new ExpressDao(TopiecesActivity.this).add(expressdata);
					setResult(RESULT_OK);
					finish();
				} else {
					// On rejection the confirm button only dismisses the dialog, so the same
					// values can be uploaded again; cancel closes the screen.
					showIOSdialog("提示", "到件信息发布失败!", "确定",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
								}
							}, "取消", new View.OnClickListener() {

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
				// Network failures offer the same two choices as a rejected upload.
				showIOSdialog("提示", "到件信息发布失败!", "确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}, "取消", new View.OnClickListener() {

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// 210 matches the code passed to CaptureActivity in onScanClick. The scanned result
		// replaces data without the trim applied in onCreate.
		case 210:
			if (resultCode == RESULT_OK) {
				data = intent.getStringExtra("data");
				initData();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	
	private  void showexpressDialog() {
		// A new dialog is built on each tap, and the field keeps the latest one so the scan
		// receiver can reach it.
		expressDialog = new ExpressDialog(TopiecesActivity.this);
		expressDialog.setOnExpressDialogListener(this);
		expressDialog.show();
	}

	@Override
	public void onCancelClick() {

	}

	@Override
	public void onConfirmClick(String code) {
		// The typed code is used untrimmed. If the lookup returns code 1, the whole screen closes,
		// not just the dialog.
		data = code;
		initData();
	}

	@Override
	public void onScanClick() {
		CaptureActivity.launcherActivity(this, 210);
	}
	
	@Override
	protected void onResume() {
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
	class ScanBroadcastReceiver extends BroadcastReceiver {
        @Override
		public void onReceive(Context context, Intent intent) {
        	if(isExist){
			String code = intent.getExtras().getString("code");
			// Scans act only while the manual dialog is open. The code is written into its input
			// and submit is clicked programmatically, as if typed, and with no dialog showing the
			// scan is dropped.
			if(expressDialog!=null && expressDialog.isShowing()){
				EditText inputView = (EditText) expressDialog.findViewById(R.id.inputView);
				inputView.setText(code);
				TextView submitButton = (TextView) expressDialog.findViewById(R.id.submitBtn);
				submitButton.performClick();
			}
        	}

		}

	}


}
