/*
 * Shows the full record of one shipment, named by the "expressNo" intent extra, and lets the
 * courier either sign for it or open `OrderChangeActivity`. `initView` binds the text views before
 * `initData` reads the extra and requests the details, because the success callback writes
 * straight into those views. `sign` posts the number along with the cached plate, courier and
 * phone number, and on success finishes with result 200. If `OrderChangeActivity` returns 200,
 * this screen finishes with 201. `ReceiveActivity` reloads its list on either code.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.widget.TitleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReceiveInfoActivity extends BaseActivity{
	private TitleView titleView;
	/**
	 * Fifteen of these views show fields from the detail response; `change` and `sign` act only as
	 * buttons.
	 */
	private TextView change,sign,originexpress,sender,receiver,tihuo,name,phone,address,cangku,name1,phone1,address1,remark,note,jianshu,xiangshu;
	private String expressNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_info);
		initView(this);
		initData(this);
	}

	private void initView(Context context) {
		titleView = (TitleView)findViewById(R.id.titleview);
		titleView.setTitle("快件详情");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {
			
			@Override
			public void onBack() {
				finish();
			}
		});
		originexpress = (TextView)findViewById(R.id.receive_info_originexpress);
		sender = (TextView)findViewById(R.id.receive_info_sender);
		receiver = (TextView)findViewById(R.id.receive_info_receiver);
		tihuo = (TextView)findViewById(R.id.receive_info_tihuo);
		name = (TextView)findViewById(R.id.receive_info_name);
		phone = (TextView)findViewById(R.id.receive_info_phone);
		address = (TextView)findViewById(R.id.receive_info_address);
		cangku = (TextView)findViewById(R.id.receive_info_cangku);
		name1 = (TextView)findViewById(R.id.receive_info_name1);
		phone1 = (TextView)findViewById(R.id.receive_info_phone1);
		address1 = (TextView)findViewById(R.id.receive_info_address1);
		remark = (TextView)findViewById(R.id.receive_info_remark);
		note = (TextView)findViewById(R.id.receive_info_note);
		change = (TextView)findViewById(R.id.receive_info_change);
		sign = (TextView)findViewById(R.id.receive_info_sign);
		jianshu = (TextView)findViewById(R.id.receive_info_jianshu);
		xiangshu = (TextView)findViewById(R.id.receive_info_xiangshu);
		change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ReceiveInfoActivity.this, OrderChangeActivity.class);
				intent.putExtra("expressNo", expressNo);
				startActivityForResult(intent, 1);
			}
		});
		sign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sign();
			}
		});
	}
	private void initData(Context context) {
		// Also used by `sign` and by the change button, so it must be read before either can be
		// pressed.
		expressNo = getIntent().getStringExtra("expressNo");
		getreceiveInfo();
	}
	private void getreceiveInfo() {
		Map<String,String>params = new HashMap<String,String>();
		params.put("expressNo", expressNo);
		String url = HTTP_URL+"/mantu2/unReceiveInfo.do";
		Request request = new Request(url, params);
		request.setTimeout(10000);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				System.out.println("xiang"+result);
				hideLoadingDialog();
				// A success code without a "data" object makes the first `setText` throw; the
				// catch prints the error, and the fields filled so far stay as they are.
				try {
					int result_code = result.optInt("result_code");
					if(result_code == 0){
						JSONObject data = result.optJSONObject("data");
						originexpress.setText(data.optString("originexpress"));
						sender.setText(data.optString("sender"));
						receiver.setText(data.optString("receiver"));
						tihuo.setText(data.optString("tihuo"));
						name.setText(data.optString("name"));
						phone.setText(data.optString("phone"));
						address.setText(data.optString("address"));
						cangku.setText(data.optString("cangku"));
						name1.setText(data.optString("name1"));
						phone1.setText(data.optString("phone1"));
						address1.setText(data.optString("address1"));
						remark.setText(data.optString("remark"));
						note.setText(data.optString("note"));
						jianshu.setText(data.optString("jianshu"));
						xiangshu.setText(data.optString("xiangshu"));
					}else{
						// Server-side failures show the server's own "message" text, while network
						// failures in `onFailure` show a fixed error string.
						showStringToastMsg(result.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(AppException error) {
				super.onFailure(error);
				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}
		});
		requestManager.addRequest(request);
		showLoadingDialog();
	}
	/**
	 * Signs for the shipment on behalf of the cached courier; the phone number is read from the
	 * cache key "phonenumber".
	 */
	private void sign() {
		Map<String,String>params = new HashMap<String,String>();
		params.put("expressNo", expressNo);
		params.put("plate", AppCache.getString("plate"));
		params.put("courier", AppCache.getString("courier"));
		params.put("phone", AppCache.getString("phonenumber"));
		String url = HTTP_URL+"/mantu2/sign.do";
		Request request = new Request(url, params);
		request.setTimeout(10000);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				int result_code = result.optInt("result_code");
				if(result_code == 0){
					showStringToastMsg("签收成功!");
					Intent intent = new Intent();
					// Result 200 tells `ReceiveActivity` to clear and reload its list.
					setResult(200, intent);
					finish();
				}else{
					showStringToastMsg(result.optString("message"));
				}
			}

			@Override
			public void onFailure(AppException error) {
				super.onFailure(error);
				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}
		});
		requestManager.addRequest(request);
		showLoadingDialog();
	}
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Turns a 200 from `OrderChangeActivity` into 201 for `ReceiveActivity`, which reloads
	        // on either code; other result codes leave this screen open.
	        if(resultCode==200){
	        	Intent intent = new Intent();
				setResult(201, intent);
				finish();
	        }
	    }
}
