/*
 * Shows the details of one waiting parcel, whose number comes from the "expressNo" intent extra,
 * and lets the courier confirm its pickup. getUnreceiveInfo fills fifteen text views from the
 * server's data object. confirm sends the same number with the cached plate, courier and phone
 * number. On success it returns RESULT_OK, which makes UnReceiveActivity reload its list.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class UnReceiveInfoActivity extends BaseActivity{
	private final String TAG="UnReceiveInfoActivity";
	private TitleView titleView;
	private Button button;
	private TextView originexpress,sender,receiver,tihuo,name,phone,address,cangku,name1,phone1,address1,remark,jianshu,xiangshu,note;
	/**
	 * Set once in initData and sent by both requests; null if the extra is missing.
	 */
	private String expressNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unreceive_info);
		initView(this);
		initData(this);
	}
	
	private void initView(Context context) {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("快件详情");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

			@Override
			public void onBack() {
				finish();
			}
		});
		originexpress = (TextView) findViewById(R.id.unreceive_info_originexpress);
		sender = (TextView) findViewById(R.id.unreceive_info_sender);
		receiver = (TextView) findViewById(R.id.unreceive_info_receiver);
		tihuo = (TextView) findViewById(R.id.unreceive_info_tihuo);
		name = (TextView) findViewById(R.id.unreceive_info_name);
		phone = (TextView) findViewById(R.id.unreceive_info_phone);
		address = (TextView) findViewById(R.id.unreceive_info_address);
		cangku = (TextView) findViewById(R.id.unreceive_info_cangku);
		name1 = (TextView) findViewById(R.id.unreceive_info_name1);
		phone1 = (TextView) findViewById(R.id.unreceive_info_phone1);
		address1 = (TextView) findViewById(R.id.unreceive_info_address1);
		remark = (TextView) findViewById(R.id.unreceive_info_remark);
		note = (TextView) findViewById(R.id.unreceive_info_note);
		jianshu = (TextView) findViewById(R.id.unreceive_info_jianshu);
		xiangshu = (TextView) findViewById(R.id.unreceive_info_xiangshu);
		
		button = (Button) findViewById(R.id.unreceive_info_submit);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm does not wait on the detail load; it can be pressed while details are
				// still loading or after they failed.
				confirm();
			}
		});
	}

	private void initData(Context context) {
		expressNo = getIntent().getStringExtra("expressNo");
		getUnreceiveInfo();
	}
	/**
	 * 获取收件信息InfoActivity
	 */
	private void getUnreceiveInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("expressNo", expressNo);
		
		String url = HTTP_URL + "/mantu2/unReceiveInfo.do";
		
		Request request = new Request(url, params);
		request.setTimeout(10000);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				// If result_code is 0 but there is no data object, the first setText throws a
				// NullPointerException. The catch logs it, and every field keeps its layout text.
				try{
					
					// Any other result_code shows the server's message.
					if (result.optInt("result_code") == 0) {
						
						JSONObject data = result.optJSONObject("data");
						Log.i(TAG,"data:"+data);

							// Keys missing from data show as empty strings, since optString
							// returns "" for them.
							originexpress.setText(data.optString("originexpress"));
							sender.setText(data.optString("sender"));
							receiver.setText(data.optString("receiver"));
							tihuo.setText(data.optString("tihuo"));
							name.setText(data.optString("name"));
							phone.setText(data.optString("phone"));
							Log.i(TAG,"phone:"+data.optString("phone"));
							address.setText(data.optString("address"));
							cangku.setText(data.optString("cangku"));
							name1.setText(data.optString("name1"));
							phone1.setText(data.optString("phone1"));
							address1.setText(data.optString("address1"));
							remark.setText(data.optString("remark"));
							if(data.optString("jianshu")!=null)
							jianshu.setText(data.optString("jianshu"));
							if(data.optString("xiangshu")!=null)
							xiangshu.setText(data.optString("xiangshu"));
							note.setText(data.optString("note"));
					}else{
						showStringToastMsg(result.optString("message"));
					}
			}catch(Exception e){
				e.printStackTrace();
				Log.i(TAG,"ERROR:"+e.getMessage());
			}
		}

			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}
		});
		requestManager.addRequest(request);
		showLoadingDialog();
	}
	/**
	 * 确认收件信息InfoActivity
	 */
	private void confirm() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("expressNo", expressNo);
		params.put("plate", AppCache.getString("plate"));
		params.put("courier", AppCache.getString("courier"));
		// The phone sent is the courier's cached "phonenumber", not the phone shown on screen.
		params.put("phone", AppCache.getString("phonenumber"));
		
		String url = HTTP_URL + "/mantu2/confirmReceive.do";
		
		Request request = new Request(url, params);
		request.setTimeout(10000);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				if (result.optInt("result_code") == 0) {
					showStringToastMsg("收件成功!");
					Intent intent = new Intent();
					
					// The empty intent carries no data; UnReceiveActivity looks only at the result
					// code to decide whether to reload.
					setResult(BaseActivity.RESULT_OK, intent);
					
					finish();
				} else {
					// A rejected confirm leaves the screen open, so the user can press the button
					// again.
					showStringToastMsg(result.optString("message"));
				}
			}

			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				// Network failures also leave the screen open, with a generic network error toast.
				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}
		});
		requestManager.addRequest(request);
		showLoadingDialog();
	}
	
}
