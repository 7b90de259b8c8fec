/*
 * Shows the details of one waybill and lets the courier sign for it, optionally attaching up to
 * nine photos. onCreate takes the waybill number from the launching intent, loads its details
 * through initData and registers a receiver for scanner broadcasts. The number held in data can
 * later be replaced by the entry dialog, by a camera scan returning under request code 610, or by
 * a hardware scan that fills and submits the open dialog. Each replacement reloads the details.
 * Submitting posts the number, cached courier fields and the selected image paths, stores the sign
 * in the local express table on success, and finishes with RESULT_OK.
 */
package com.lansano.wuxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.garrivan.adapter.ImageSelectedAdapter;
import com.garrivan.model.ImageDetail;
import com.garrivan.multiimageselector.MultiImageSelectorActivity;
import com.garrivan.multiimageselector.PreviewImageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 签收
 */
public class SignforActivity extends BaseActivity implements View.OnClickListener,ExpressDialog.ExpressDialogListener{
	private TitleView titleView;
	private TextView numberView;
	private TextView sendMsgView;
	private TextView sendaddView;
	private TextView addresseeMsgView;
	private TextView addresseeaddView;
	private TextView goodsmsgView;
	private TextView remarksView;
    private ScanBroadcastReceiver scanBroadcastReceiver;
    /**
     * True between onResume and onPause. The scan receiver ignores broadcasts while it is false,
     * so a scan that arrives while another screen is in front does not fill this screen's dialog.
     */
    private boolean isExist = true;
    
	/** 图片列表 **/
	private GridView mGridView;
	/** 图片最大数量 **/
	private int maxNum = 9;
	/** 图片选择值 **/
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Paths chosen in the image selector. It stays null until the first selection returns, and
	 * each REQUEST_IMAGE result replaces it wholesale rather than merging with it.
	 */
	private ArrayList<String> mSelectPath;
	private ImageSelectedAdapter mAdapter;
	/**
	 * Current waybill number, sent as "express" in both requests and shown in numberView.
	 */
	private String data;
	/**
	 * Only non-null after the repetition button has been tapped; the scan receiver checks it
	 * before writing into it.
	 */
	private ExpressDialog expressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signfor);
		// The launching intent must carry a "data" string extra, because the value is trimmed
		// here.
		data = getIntent().getStringExtra("data").trim(); //运单号
		initView();
		initData();
		// The receiver registered here is unregistered in onDestroy.
		initScaner();
	}
	/**
	 * 初始化扫一扫
	 */
	private void initScaner(){
		scanBroadcastReceiver = new ScanBroadcastReceiver();  
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("com.mivevio.scancode");  
        registerReceiver(scanBroadcastReceiver, intentFilter);
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("签收");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {
			
			@Override
			public void onBack() {
				finish();
			}
		});
		numberView = (TextView) findViewById(R.id.numbertext);
		sendMsgView = (TextView) findViewById(R.id.sendmsg); //货主信息
		sendaddView = (TextView) findViewById(R.id.sendadd);//货主地址
		addresseeMsgView = (TextView) findViewById(R.id.addresseemsg); //收件人信息
		addresseeaddView = (TextView) findViewById(R.id.addadd); //收件人地址
		goodsmsgView = (TextView) findViewById(R.id.goodsmsg); //货物信息
		remarksView = (TextView) findViewById(R.id.remarks); //备注
		
		findViewById(R.id.post).setOnClickListener(this); //提交
		findViewById(R.id.repetition).setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap opens the preview unless it should open the selector. With 3 paths
				// selected and maxNum 9, tapping position 3 (equal to the size) opens the
				// selector, while positions 0 to 2 open the preview. Once 9 paths are selected
				// every position previews, and with none selected every tap opens the selector.
				boolean isPreView = false;
				if (mSelectPath != null && mSelectPath.size() != 0) {
					if (mSelectPath.size() >= (maxNum)) {
						isPreView = true;
					} else {
						if (position == mSelectPath.size()) {
							isPreView = false;
						} else {
							isPreView = true;
						}
					}
				} else {
					isPreView = false;
				}
				if (isPreView) {
					List<ImageDetail> mGralleryList = new ArrayList<ImageDetail>();
					int mSize = mSelectPath.size();
					for (int i = 0; i < mSize; i++) {
						ImageDetail mGralleryDetailModel = new ImageDetail(
								mSelectPath.get(i));
						mGralleryList.add(mGralleryDetailModel);
					}
					Intent intent = new Intent();
					// The preview is started under REQUEST_IMAGE, so its result is handled by the
					// same onActivityResult branch as the selector's.
					intent.putExtra("poisition", position);
					intent.putExtra("from", 0);
					intent.putExtra("list", (Serializable) mGralleryList);
					intent.setClass(SignforActivity.this,
							PreviewImageActivity.class);
					SignforActivity.this.startActivityForResult(intent,
							REQUEST_IMAGE);
				} else {
					gotoSelect();// 去打开图片选择器
				}
			}
		});

		// mSelectPath is still null here, so the grid starts empty. Later selections attach a new
		// adapter instead of updating this one.
		mAdapter = new ImageSelectedAdapter(this, mSelectPath, maxNum);
		mGridView.setAdapter(mAdapter);	
	}
	/**
	 * 摄入数据
	 */
	private void initData(){
		numberView.setText(data);
		// Loads the details of the current number. The loading dialog shown after queuing is
		// hidden in both callbacks.
		String URL = HTTP_URL + "/wuxi/gainExpressDetail.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("express", data);
		Request request = new Request(URL,params);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				// Code 0 fills the text fields, leaving them unchanged if "data" is absent. Code 1
				// means the number is unknown and closes the screen. Any other code shows the
				// server message and closes the screen.
				if (result.optInt("result_code") == 0) {
					JSONObject obj = result.optJSONObject("data");
					if(obj!=null){
						String sendprovince = obj
								.optString("sendprovince");
						String sendcity = obj.optString("sendcity");
						String sendtown = obj.optString("sendtown");
						String sendvillage = obj.optString("sendvillage");
						String receivetown = obj.optString("receivetown");
						String receivevillage = obj.optString("receivevillage");
						sendMsgView.setText(ValidateUtil.isCacheNotEmpty(obj.optString("sender")) + "   (" 
								+ ValidateUtil.isCacheNotEmpty(obj.optString("sendphone")) + ")");//货主信息
						// optString gives an empty string for a missing key, so an absent address
						// part simply drops out of the joined text.
						sendaddView.setText(sendprovince + sendcity+ sendtown + sendvillage);//货主地址
						addresseeMsgView.setText(ValidateUtil.isCacheNotEmpty(obj.optString("receiver")) + "   ("
								+  ValidateUtil.isCacheNotEmpty(obj.optString("receivephone")) + ")");//收件人信息
						addresseeaddView.setText(sendprovince + sendcity + receivetown + receivevillage); //收件人地址
						goodsmsgView.setText(ValidateUtil.isCacheNotEmpty(obj.optString("actual"))); //货物信息
						remarksView.setText(ValidateUtil.isCacheNotEmpty(obj.optString("remark"))); /* 备注 */
					}
				} else if (result.optInt("result_code") == 1) {
					showStringToastMsg("该单号信息不存在");	
					finish();
				} else {
					showStringToastMsg(result.optString("message"));
					finish();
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
	 * 网络请求签收数据
	 */
	private void postdata(){
		String URL = HTTP_URL + "/wuxi/signDeliver.do";
		Map<String, String> params = new HashMap<String, String>();
		// Courier, outlet, classify, plate and phone all come from AppCache and are sent without
		// checks.
		params.put("courier", AppCache.getString("courier"));
		params.put("express", data);
		params.put("wangdian", AppCache.getString("wangdian"));
		params.put("classify", AppCache.getString("classify"));
		params.put("plate", AppCache.getString("plate"));
		params.put("phone", AppCache.getString("phonenumber"));		
		Request request;
		// Each selected path becomes a file part named by its index in selection order; for
		// example, two photos give file0 and file1. With no photos the two-argument Request is
		// used.
		if(mSelectPath!=null && mSelectPath.size()>0){
			Map<String , String> fileParams = new HashMap<String , String>();
			for(int i=0; i<mSelectPath.size(); i++){
				fileParams.put("file"+i, mSelectPath.get(i));
			}
			request = new Request(URL, params, fileParams);
		}else{
			request = new Request(URL,params);
		}
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				// On success the sign is also stored locally as ExpressData with type 4, stamped
				// with the current time and date and the cached outlet and username. RESULT_OK is
				// then returned to the caller.
				if(result.optInt("result_code") == 0){
					showStringToastMsg("签收成功");
					String express = data;
					String pot = AppCache.getString("wangdian");
					String create_time = DateUtil.getCurrentTimeStr(new Date());
					String username = AppCache.getString("username");
					ExpressData expressdata = new ExpressData();
					expressdata.setExpress(express);
					expressdata.setPot(pot);
					expressdata.setCreate_time(create_time);
					expressdata.setUsername(username);
					expressdata.setExpressType(4);
					expressdata.setCreate_date(DateUtil.getDate(new Date()));
					new ExpressDao(SignforActivity.this).add(expressdata);
					setResult(RESULT_OK);
					finish();
				}else if(result.optInt("result_code") == 1){
					showStringToastMsg(result.optString("message"));		
				}else{
					// Other codes and network failures show the same dialog. The confirm button
					// keeps the screen with no action, and the cancel button closes it.
					showIOSdialog("提示", "快件签收失败!", "确定", new View.OnClickListener() {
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
				showIOSdialog("提示", "快件签收失败!", "确定", new View.OnClickListener() {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post: //提交数据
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
	 * 处理图片选择回调函数及扫一扫
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_IMAGE:
			if (resultCode == RESULT_OK) {
				mSelectPath = data.getStringArrayListExtra("select_result");
				mAdapter = new ImageSelectedAdapter(this, mSelectPath, maxNum);
				mGridView.setAdapter(mAdapter);
			}
			break;
		// 610 is the request code onScanClick uses for CaptureActivity. The Intent parameter named
		// data shadows the field, so the scanned number is assigned through this.data before the
		// details are reloaded.
		case 610:
			if (resultCode == RESULT_OK) {
				this.data = data.getStringExtra("data");
				numberView.setText(this.data);
				initData();
			}
			break;
		}
	}

	/**
	 * 打开图片选择器
	 */
	private void gotoSelect() {
		boolean showCamera = true;
		int selectedMode = 1;
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera",
				showCamera);
		intent.putExtra("max_select_count", maxNum);
		intent.putExtra("select_count_mode",
				selectedMode);
		// The current selection is passed as default_list, so the selector starts from it; its
		// result then replaces mSelectPath.
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}	
	/**
	 * 显示运单号对话框
	 */
	private void showexpressDialog(){
		// A new dialog is built on each tap, and the field keeps the latest one for the scan
		// receiver.
		expressDialog = new ExpressDialog(this);
		expressDialog.setOnExpressDialogListener(this);
		expressDialog.show();	
	}
	
	@Override
	public void onCancelClick() {
	
	}
	@Override
	public void onConfirmClick(String code) {
		// The confirmed code replaces the waybill number untrimmed, and the details are fetched
		// again for it.
		data = code;
		numberView.setText(data);
		initData();
	}
	@Override
	public void onScanClick() {
		Intent mIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(mIntent, 610);	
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
	class ScanBroadcastReceiver extends BroadcastReceiver  
    {  
        @Override  
        public void onReceive(Context context, Intent intent) 
        {  
        	// Acts only while resumed and only while the entry dialog is showing. It writes the
        	// broadcast's "code" extra into the dialog input and clicks the dialog's submit
        	// button, so a hardware scan goes through the same path as typing and tapping submit.
        	if(isExist){
                Bundle bunder = intent.getExtras();  
                String text = bunder.getString("code");
                if(expressDialog != null && expressDialog.isShowing()){
                    EditText editText = (EditText) expressDialog.findViewById(R.id.inputView);
                    editText.setText(text);
                    TextView textView = (TextView) expressDialog.findViewById(R.id.submitBtn);
                    textView.performClick();
                }	
        	}
        }  
    } 
}
