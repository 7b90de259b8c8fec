/*
 * Shows one delivery order looked up by its number and submits it as dispatched. The number first
 * comes from the "data" extra. The re-entry dialog can replace it by typing, by a camera scan
 * (request 510), or by a PDA scan broadcast. Each replacement reassigns data and reruns initData.
 * initData posts to gainExpressDetail.do and fills the text views. postdata posts to
 * distributeDeliver.do, and on result_code 0 it stores a local ExpressData record of type 3,
 * returns RESULT_OK and finishes. The scan receiver lives from onCreate to onDestroy but acts only
 * while isExist is true.
 */
package com.lansano.wuxi;

import android.app.Activity;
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

/**
 * 派件单
 */
public class DistributeActivity extends BaseActivity implements View.OnClickListener, ExpressDialog.ExpressDialogListener{

	private TitleView titleView;
	
	/**单号*/
	private TextView numberView;
	/**寄件人信息*/
	private TextView sendMsgView;
	/**寄件地址*/
	private TextView sendaddView;
	/**收件人信息*/
	private TextView addresseeMsgView;
	/**收货人地址*/
	private TextView addresseeaddView;
	/**货品信息*/
	private TextView goodsmsgView;
	/**备注*/
	private TextView remarksView;
	/**
	 * Current order number that every request uses. Whenever it is replaced, initData must run
	 * again so the shown details match what postdata will send.
	 */
	private String data;
	/**
	 * Created and registered in initScaner and unregistered in onDestroy.
	 */
	private ScanBroadcastReceiver scanBroadcastReceiver;
	/**
	 * Set true in onResume and false in onPause, so PDA scans are ignored while the screen is not
	 * in the foreground. It starts as true.
	 */
	private boolean isExist = true;
	
	/**
	 * Stays null until the re-entry dialog is first opened. The scan receiver checks for null and
	 * for isShowing before touching it.
	 */
	private ExpressDialog expressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distribute);
		data = getIntent().getStringExtra("data");
		initView();
		initData();
		initScaner();
	}
	
	private void initScaner() {
		scanBroadcastReceiver = new ScanBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Action name of the PDA scan broadcast; the receiver reads the scanned value from its
		// "code" extra.
		intentFilter.addAction("com.mivevio.scancode");
		registerReceiver(scanBroadcastReceiver, intentFilter);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("派件");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {
			
			@Override
			public void onBack() {
				DistributeActivity.this.finish();
			}
		});
		
		numberView = (TextView) findViewById(R.id.numbertext);
		sendMsgView = (TextView) findViewById(R.id.sendmsg);
		sendaddView = (TextView) findViewById(R.id.sendadd);
		addresseeMsgView = (TextView) findViewById(R.id.addresseemsg);
		addresseeaddView = (TextView) findViewById(R.id.addadd);
		goodsmsgView = (TextView) findViewById(R.id.goodsmsg);
		remarksView = (TextView) findViewById(R.id.remarks);
		
		findViewById(R.id.post).setOnClickListener(this);
		findViewById(R.id.repetition).setOnClickListener(this);
	}
	
	/**
	 * 请求数据
	 */
	private void initData() {
		numberView.setText(data);
		
		// The only parameter is the current number under "express".
		String URL = new StringBuilder(HTTP_URL).append("/wuxi/gainExpressDetail.do").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("express", data);	
		Request request = new Request(URL, params);
		request.setCallback(new Callback() {
			
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				// result_code 0 carries the order in "data". Code 1 means the number is unknown,
				// and the screen closes. Any other code shows the server's "message" and also
				// closes. If code 0 arrives without a "data" object, the views keep their previous
				// text.
				if (result.optInt("result_code") == 0) {
					JSONObject obj = result.optJSONObject("data");
					if (obj != null) {
						// Each part first passes through ValidateUtil.isCacheNotEmpty. A sender
						// "A" with phone "123" shows as "A   (123)".
						sendMsgView.setText(new StringBuilder(ValidateUtil.isCacheNotEmpty(obj.optString("sender"))).append("   (")
							.append(ValidateUtil.isCacheNotEmpty(obj.optString("sendphone"))).append(")").toString());
						String sendprovince = obj.optString("sendprovince");
						String sendcity = obj.optString("sendcity");
						String sendtown = obj.optString("sendtown");
						String sendvillage = obj.optString("sendvillage");
						String receivetown = obj.optString("receivetown");
						String receivevillage = obj.optString("receivevillage");
						sendaddView.setText(new StringBuilder(sendprovince).append(sendcity)
								.append(sendtown)
								.append(sendvillage).toString());
						addresseeMsgView.setText(new StringBuilder(ValidateUtil.isCacheNotEmpty(obj.optString("receiver"))).append("   (")
								.append(ValidateUtil.isCacheNotEmpty(obj.optString("receivephone"))).append(")").toString());
						// The receiver address uses the sender's province and city, and takes only
						// the town and village from the receive fields.
						addresseeaddView.setText(new StringBuilder(sendprovince).append(sendcity)
								.append(receivetown)
								.append(receivevillage).toString());
						goodsmsgView.setText(ValidateUtil.isCacheNotEmpty(obj.optString("actual")));
						remarksView.setText(ValidateUtil.isCacheNotEmpty(obj.optString("remark")));
					} 
				} else if (result.optInt("result_code") == 1) {
					showStringToastMsg("该单号信息不存在");
					DistributeActivity.this.finish();
				} else {
					showStringToastMsg(result.optString("message"));
					DistributeActivity.this.finish();
				}
			}
			
			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}
		});
		// The loading dialog shows after the request is queued, and both callbacks hide it.
		requestManager.addRequest(request);
		showLoadingDialog();
	}
	
	/** 提交与复单点击 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post:
			postdata();
			break;
		case R.id.repetition:
			showexpressDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Submits the current number with the courier, wangdian, classify and phonenumber values read
	 * from AppCache at call time.
	 */
	private void postdata() {
		String URL = new StringBuilder(HTTP_URL).append("/wuxi/distributeDeliver.do").toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("express",data);
		map.put("courier",AppCache.getString("courier"));
		map.put("wangdian",AppCache.getString("wangdian"));
		map.put("classify",AppCache.getString("classify"));
		map.put("phonenumber",AppCache.getString("phonenumber"));
		Request request = new Request(URL, map);
		request.setCallback(new Callback() {
			
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				if (result.optInt("result_code") == 0) {
					showStringToastMsg("派件成功");
					// The local record holds the number, the cached wangdian as pot, the current
					// time and date, the cached username and type 3.
					String express = data;
					String pot = AppCache.getString("wangdian");
					String create_time = DateUtil.getCurrentTimeStr(new Date());
					String username = AppCache.getString("username");
					ExpressData expressdata = new ExpressData();
					expressdata.setExpress(express);
					expressdata.setPot(pot);
					expressdata.setCreate_time(create_time);
					expressdata.setUsername(username);
					expressdata.setExpressType(3);
					expressdata.setCreate_date(DateUtil.getDate(new Date()));
					ExpressDao dao = new ExpressDao(DistributeActivity.this);
					dao.add(expressdata);
					// RESULT_OK tells a caller that started this screen for a result that the
					// dispatch went through.
					DistributeActivity.this.setResult(Activity.RESULT_OK);
					DistributeActivity.this.finish();
				} else if (result.optInt("result_code") == 1) {
					// Code 1 only shows the server message, and the screen stays open so the user
					// can submit again.
					showStringToastMsg(result.optString("message"));
				} else {
					// Confirm does nothing and leaves the screen open for another try, while
					// cancel closes it.
					showIOSdialog("提示", "派件信息发布失败!", "确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					}, "取消", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DistributeActivity.this.finish();
						}
					});
				}
			}
			
			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				hideLoadingDialog();
				// A network failure gets the same choice as an unexpected result code.
				showIOSdialog("提示", "派件信息发布失败!", "确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				}, "取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DistributeActivity.this.finish();
					}
				});
			}
		});
		requestManager.addRequest(request);
		showLoadingDialog();
	}
	
	/***扫描结果处理*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// 510 matches the request code used in onScanClick. Only a RESULT_OK reply replaces the
		// number, which is read from the "data" extra.
		case 510:{//单号扫描返回的结果
			if(resultCode == Activity.RESULT_OK){
				data = intent.getStringExtra("data");
				numberView.setText(intent.getStringExtra("data"));
				initData();
			}
		}break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/** 复单 */
	private void showexpressDialog() {
		// A new dialog is built on each click. The field keeps the latest one so the scan receiver
		// can reach its views.
		expressDialog = new ExpressDialog(this);
		expressDialog.setOnExpressDialogListener(this);
		expressDialog.show();
	}

	@Override
	public void onCancelClick() {
		
	}

	@Override
	public void onConfirmClick(String code) {
		// The typed or scanned code replaces the number and reloads the details, so a later submit
		// sends the new number.
		data = code;
		numberView.setText(code);
		initData();
	}

	@Override
	public void onScanClick() {
		Intent captureIntent = new Intent(DistributeActivity.this, CaptureActivity.class);
		startActivityForResult(captureIntent, 510);
	}
	
	/** PDA扫描广播接收器 */
	class ScanBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isExist) {
				// A PDA scan puts the code in the dialog's input field and taps its submit button
				// as if the user had done it. Scans that arrive while the dialog is closed are
				// dropped.
				String code = intent.getExtras().getString("code");
				if (expressDialog != null && expressDialog.isShowing()) {
					EditText editText = (EditText) expressDialog.findViewById(R.id.inputView);
					editText.setText(code);
					TextView button = (TextView) expressDialog.findViewById(R.id.submitBtn);
					button.performClick();
				}
			}
		}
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
		//取消扫描广播的注册
		unregisterReceiver(scanBroadcastReceiver);
	}
}
