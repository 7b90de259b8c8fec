/*
 * Shows the details of one parcel, whose number arrives in the "data" extra, and lets the user
 * file a problem description for it. initData fetches the parcel's details and fills the read-only
 * views. The number can be re-entered through ExpressDialog, either typed (onConfirmClick) or
 * scanned (onScanClick starts CaptureActivity with request 410, answered in onActivityResult);
 * each path replaces data and reloads. Submitting posts the number, the cached "wangdian" value
 * and the trimmed text; on success it saves a local ExpressData record and finishes with
 * RESULT_OK.
 */
package com.lansano.wuxi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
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
 * 问题件
 */
public class ProblemActivity extends BaseActivity implements View.OnClickListener ,ExpressDialog.ExpressDialogListener{


	private TitleView titleView;
	private TextView numberView;
	private TextView sendMsgView;
	private TextView sendaddView;
	private TextView addresseeMsgView;
	private TextView addresseeaddView;
	private TextView goodsmsgView;
	private TextView remarksView;	
	private EditText problommsgView;		
	
	private ExpressDialog expressDialog = null;
	/**
	 * The current parcel number; initData, the submit request and the saved local record all read
	 * it, so every path that changes the number sets it before calling initData.
	 */
	private String data ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		data = getIntent().getStringExtra("data");
		initView();
		initData();
	}
	
	private void initView(){
		
		titleView = (TitleView)findViewById(R.id.titleview);
		titleView.setTitle("问题件");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {
			
			@Override
			public void onBack() {
				ProblemActivity.this.finish();
			}
		});
		
		numberView = (TextView)findViewById(R.id.numbertext);
		numberView.requestFocus();
		sendMsgView = (TextView)findViewById(R.id.sendmsg);	
		sendaddView = (TextView)findViewById(R.id.sendadd);
		addresseeMsgView = (TextView)findViewById(R.id.addresseemsg);
		addresseeaddView = (TextView)findViewById(R.id.addadd);
		goodsmsgView = (TextView)findViewById(R.id.goodsmsg);
		remarksView = (TextView)findViewById(R.id.remarks);
		problommsgView = (EditText)findViewById(R.id.problommsg);
		
		findViewById(R.id.post).setOnClickListener(this);//上传数据到后台。
		findViewById(R.id.repetition).setOnClickListener(this);//重新录入
		
	}

	private void initData(){
		numberView.setText(data);
		String URL = HTTP_URL+"/wuxi/gainExpressDetail.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("express", data);
		Request request = new Request(URL, params);
		request.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				if (result.optInt("result_code") == 0) {
					JSONObject obj = result.optJSONObject("data");
					// A success with no "data" object leaves the views as they were, so after
					// re-entering a number the previous parcel's details stay on screen.
					if (obj == null) {
					}else{
						// Shown as name, three spaces, then the phone in parentheses, each value
						// passed through ValidateUtil.isCacheNotEmpty first.
						sendMsgView.setText(ValidateUtil.isCacheNotEmpty(obj.optString("sender"))+"   ("+ValidateUtil.isCacheNotEmpty(obj.optString("sendphone"))+")");
						String sendprovince = obj.optString("sendprovince");
						String sendcity = obj.optString("sendcity");
						String sendtown = obj.optString("sendtown");
						String sendvillage = obj.optString("sendvillage");
						String receivetown = obj.optString("receivetown");
						String receivevillage = obj.optString("receivevillage");
						sendaddView.setText(sendprovince+sendcity+sendtown+sendvillage);
						addresseeMsgView.setText(ValidateUtil.isCacheNotEmpty(obj.optString("receiver"))+"   ("+ValidateUtil.isCacheNotEmpty(obj.optString("receivephone"))+")");
						// The receiver's address reuses the sender's province and city; only town
						// and village come from the receive fields.
						addresseeaddView.setText(sendprovince+sendcity+receivetown+receivevillage);
						goodsmsgView.setText(ValidateUtil.isCacheNotEmpty(obj.optString("actual")));
						remarksView.setText(ValidateUtil.isCacheNotEmpty(obj.optString("remark")));
					}
				}else if(result.optInt("result_code") == 1){
					showStringToastMsg("该单号信息不存在");
					finish();
				}else{
					showStringToastMsg(result.optString("message"));
					finish();
				}
				
			}
			
			@Override
			public void onFailure(AppException exception) {
				// A network failure only shows a toast; the screen stays open with whatever it
				// showed before.
				super.onFailure(exception);
				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}
		});
		requestManager.addRequest(request);
		showLoadingDialog();
	}
	
	/**
	 * 点击输入框以外的范围，输入框关闭
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the soft keyboard is hidden when ValidateUtil.isShouldHideInput says the
		// touch falls outside the focused view, and the event is then dispatched normally.
		boolean dispatchTouchEvent = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ValidateUtil.isShouldHideInput(v, ev)) {
				inputMethodManager.hideSoftInputFromWindow(
					v.getWindowToken(), 0);
			}
			dispatchTouchEvent = super.dispatchTouchEvent(ev);
		} else {
			// Other actions go to the window first and fall back to onTouchEvent, which is what
			// Activity.dispatchTouchEvent does for events that are not ACTION_DOWN.
			dispatchTouchEvent = getWindow().superDispatchTouchEvent(ev) ? true
				: onTouchEvent(ev);
			}
		
		return dispatchTouchEvent;
		}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post://上传
			// The text is trimmed, so a description of only spaces counts as empty and is
			// rejected.
			postproblomData(data,problommsgView.getText().toString().trim());
			break;
		case R.id.repetition://重新输入单号
			showexpressDialog();
			break;
		default:
			
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Moves focus back to the number view on every resume, so the description field does not
		// take focus.
		numberView.setFocusable(true);
		numberView.requestFocus();
		numberView.setFocusableInTouchMode(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 410 is the request code used in onScanClick.
		case 410://扫码结果
			if (resultCode == RESULT_OK) {
				
				// The parameter named data is the result Intent and shadows the field, so the
				// field is reached through this.data.
				this.data = data.getStringExtra("data");
				numberView.setText(data.getStringExtra("data"));
				initData();
			}
			break;
			
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 后台传送问题件
	 * @param expressNumber
	 * @param text
	 */
	private void postproblomData(String expressNumber,String text) {
		// Nothing is sent when the description is empty; only a toast is shown.
		if (text.equals("")) {
			showStringToastMsg("没有填写问题件描述");
		}else{
			String URL = HTTP_URL+"/wuxi/problemDeliver.do";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("express", expressNumber);
			map.put("wangdian", AppCache.getString("wangdian"));
			map.put("content", text);
			Request request = new Request(URL, map);
			request.setCallback(new Callback() {
				@Override
				public void onSuccess(JSONObject result) {
					hideLoadingDialog();
					if (result.optInt("result_code") == 0) {
						showStringToastMsg("上传成功");

						// 添加一条快递运送信息
						String express = data;
						String pot = AppCache.getString("wangdian");
						String create_time = DateUtil.getCurrentTimeStr(new Date());
						String username = AppCache.getString("username");
						ExpressData expressdata = new ExpressData();
						expressdata.setExpress(express);
						expressdata.setPot(pot);
						expressdata.setCreate_time(create_time);
						expressdata.setUsername(username);
						expressdata.setExpressType(5);
						expressdata.setCreate_date(DateUtil.getDate(new Date()));
						ExpressDao dao = new ExpressDao(ProblemActivity.this);
						dao.add(expressdata);
						
						// Only reached after the server accepts the report and the local record
						// has been added.
						setResult(RESULT_OK);
						finish();
						
					}else{
						// Confirm leaves the screen open so the user can retry; cancel closes it.
						// The failure path below behaves the same way.
						showIOSdialog("提示", "问题件信息发布失败!", "确定", new View.OnClickListener() {
							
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
					showIOSdialog("提示", "问题件信息发布失败!", "确定", new View.OnClickListener() {
						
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
	}
	
	/**
	 * 重新录入
	 */
	private void showexpressDialog() {
		// A new dialog is built on each call; this activity receives its three callbacks.
		expressDialog = new ExpressDialog(this);
		expressDialog.setOnExpressDialogListener(this);
		expressDialog.show();
	}

	@Override
	public void onCancelClick() {
	}

	@Override
	public void onConfirmClick(String code) {
		numberView.setText(code);
		data = code;
		initData();
	}

	@Override
	public void onScanClick() {
		Intent mIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(mIntent, 410);
	}



}
