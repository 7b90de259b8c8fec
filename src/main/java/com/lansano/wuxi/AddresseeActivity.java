/*
 * Shows the courier's parcel list and switches between a pending list (type "no") and a received
 * list (type "yes"), each loaded from the server into the shared addDatas list and shown through
 * one AddresseeAdapter. Tapping a pending row opens an ExpressDialog. A number typed there,
 * scanned through CaptureActivity (request 100), or pushed in by a scan broadcast opens
 * AddresseeMsgActivity for that row (request 130). An OK result removes the row at the returned
 * index. Callers must keep selectedPosition and addDatas in step, since both result paths index
 * the list with the position of the last tap.
 */
package com.lansano.wuxi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansano.library.capture.CaptureActivity;
import com.lansano.library.capture.ExpressDialog;
import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.adapter.AddresseeAdapter;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.model.AddresseeData;
import com.lansano.wuxi.util.JsonParser;
import com.lansano.wuxi.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddresseeActivity extends BaseActivity implements AdapterView.OnItemClickListener,ExpressDialog.ExpressDialogListener,View.OnClickListener{

	/**
	 * Used only by the Log call in initAdapter.
	 */
	private static final String TAG = "AddresseeeActivty";
	private TitleView titleView;
	/**
	 * Holds the rows currently shown; its indexes match adapter positions, so selectedPosition and
	 * the "index" extra returned for request 130 point into it.
	 */
	private ArrayList<AddresseeData> addDatas;
	private ListView addresseesView;
	private AddresseeAdapter addAdapter;
	/**
	 * Stays -1 until a pending row is tapped; onConfirmClick and the request-100 result both read
	 * it to pick the row.
	 */
	private int selectedPosition = -1;
	private RelativeLayout uncollected;//未收件控件
	private RelativeLayout Received;//已收件控件
	private TextView text_Received;
	private TextView text_uncollected;
	/**
	 * Set to "no" after a pending load with data and to "yes" after a non-empty received load;
	 * onItemClick acts only while it is "no".
	 */
	private String type = "no";//判断显示未领取还是已领取的快件
	/**
	 * True from onResume to onPause, so scan broadcasts are handled only while this screen is in
	 * the foreground.
	 */
	private boolean isExist = true;
	// 输入快递单号对话框
	private ExpressDialog expressDialog = null;
	private ScanBroadcastReceiver scanBroadcastReceiver;
	/**
	 * Keeps the last scan result from request 100, used only for the empty check there.
	 */
	private String number = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressee);
		
		// initView must run first, because the initData callback reaches addresseesView through
		// initAdapter.
		initView(this);
		initData(this);
		initScaner();
	}
	
	/**
	 * Listens for the "com.mivevio.scancode" broadcast. It is registered once here and unregistered in
	 * onDestroy, so the two must stay paired.
	 */
	private void initScaner() {
		// 注册广播
		scanBroadcastReceiver = new ScanBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mivevio.scancode");
		this.registerReceiver(scanBroadcastReceiver,
				intentFilter);
	}
	
	/*
	 * 监听扫描广播
	 */
	class ScanBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while paused are dropped.
			if (isExist) {

				String text = intent.getExtras().getString("code");
				// A scan is used only while the number dialog is open; otherwise it is ignored.
				if (expressDialog != null && expressDialog.isShowing()) {
					EditText editText = (EditText) expressDialog.findViewById(R.id.inputView);
					editText.setText(text);
		
					TextView button = (TextView) expressDialog.findViewById(R.id.submitBtn);
					// Clicking the dialog's submit view runs its normal submit handling, as if the
					// user had tapped it.
					button.performClick();
				}
			}
		}

	}
	
	private void initView(Context context){
		uncollected = (RelativeLayout) findViewById(R.id.rl_uncollected);
		Received = (RelativeLayout) findViewById(R.id.rl_Received);
		text_uncollected = (TextView) findViewById(R.id.tv_uncollected);
		text_Received = (TextView) findViewById(R.id.tv_Received);
		uncollected.setOnClickListener(this);
		Received.setOnClickListener(this);
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("网络订单");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {
			
			@Override
			public void onBack() {
				AddresseeActivity.this.finish();
			}
		});
		titleView.setFunctionText("收新件");
		// The function button starts hidden, so the request-120 flow runs only once the view is
		// made visible.
		titleView.getFunctionView().setVisibility(View.GONE);
		titleView.setOnFunctionListener(new TitleView.FunctionListener() {
			
			@Override
			public void onFunction() {
				Intent captureIntent = new Intent(AddresseeActivity.this, CaptureActivity.class);
				// Request code 120 is handled in onActivityResult, which checks the scanned number
				// with the server.
				AddresseeActivity.this.startActivityForResult(captureIntent, 120);
			}
		});
		addresseesView = (ListView) findViewById(R.id.listview);
		addresseesView.setOnItemClickListener(this);
	}
	
	private void initData(Context context){
		// Loads the pending list for the branch and courier stored in AppCache.
		String URL = HTTP_URL + "/wuxi/queryRecieve.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("wangdian", AppCache.getString("wangdian"));
		params.put("courier", AppCache.getString("courier"));
		Request request = new Request(URL, params);
		request.setCallback(new Callback() {
			
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				// On code 0 with no "data" array, the list and type are left as they were.
				if (result.optInt("result_code") == 0){
					if(result.optJSONArray("data") != null){
						formatData(result.optJSONArray("data"));
						type = "no";
					}
				} else if (result.optInt("result_code") == 1) {
					// Passing null makes the adapter show no rows.
					initAdapter(null);
					showStringToastMsg("当前没有快件");
				} else {
					initAdapter(null);
					showStringToastMsg("资源获取失败");
					System.out.println(result.optString("message"));
				}
			};
			
			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}});
		
		requestManager.addRequest(request);
		// The dialog is shown after the request is queued; both callbacks hide it.
		showLoadingDialog();
	}
	
	private void formatData(JSONArray arr){
		// A fresh list replaces the old one on each load, so earlier positions are no longer
		// valid.
		addDatas = new ArrayList<AddresseeData>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			AddresseeData addData = JsonParser.deserializeFromJson(obj.toString(), AddresseeData.class);
			addDatas.add(addData);
		}
		
		initAdapter(addDatas);
	}
	
	private void initAdapter(ArrayList<AddresseeData> addDatas) {
		// The adapter is created on the first load only; later loads, including null, go through
		// updateView.
		if(addAdapter == null){
			addAdapter = new AddresseeAdapter(this, addDatas);
			addresseesView.setAdapter(addAdapter);
		} else {
			addAdapter.updateView(addDatas);
		}
		Log.i(TAG, "addAdapter:" + addAdapter + "addDatas:" + addDatas);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The dial listener on the row's phone view is attached when the row is clicked, so the
		// phone number becomes tappable only after its row has been tapped once.
		view.findViewById(R.id.sendphone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type.equals("no")){
					TextView tv=(TextView) v.findViewById(R.id.sendphone);
					String text=tv.getText().toString();
					callPhone(text);
				}
			}
		});
		// In received mode a tap neither records a position nor opens the dialog.
		if(type.equals("no")){
			selectedPosition = position;
			showexpressDialog(selectedPosition);
		}
	}
	
	public void callPhone(String phoneNumber) {
		// ACTION_CALL places the call directly instead of opening the dialer, and Android requires
		// the CALL_PHONE permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		
		// Request codes: 100 is a scan from the number dialog, 120 is a new-parcel scan, and 130
		// returns from AddresseeMsgActivity.
		switch (requestCode) {
		case 100:// 扫一扫收件
			if (resultCode == Activity.RESULT_OK) {

				number= data.getStringExtra("data");
				// A cancelled or empty scan shows a toast and stops before any row is read.
				if(number==null||number.equals("")){
					showStringToastMsg("扫描出错,请重新扫描!");
					return;
				}
				Intent mIntent=new Intent(this, AddresseeMsgActivity.class);
				// The tapped row's model gets the scanned number before it is sent, so the row in
				// addDatas is changed too.
				AddresseeData model= addDatas.get(selectedPosition);
				model.setExpress(data.getStringExtra("data"));
				mIntent.putExtra("data", model);
				mIntent.putExtra("index", selectedPosition);
				mIntent.putExtra("type","web");
				startActivityForResult(mIntent, 130);
			}
			break;
		case 120:// 收新件
			if (resultCode == Activity.RESULT_OK) {
				checkAddressee(data.getStringExtra("data"));
			}
			break;
		case 130://维护
		if (resultCode == Activity.RESULT_OK) {
			// The "index" extra is a list position, for example 2 removes the third row; if the
			// extra is missing it falls back to 0.
			addDatas.remove(data.getIntExtra("index", 0));
			initAdapter(	addDatas);
		}
		break;
		default:
			break;
		}
		// The superclass hook runs after this screen's own handling.
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * The number is final because the callback passes it to the new AddresseeMsgActivity.
	 */
	private void checkAddressee(final String number){
		String URL = HTTP_URL + "/wuxi/checkExpressExist.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("express", number);
		Request request = new Request(URL, map);
		
		request.setCallback(new Callback() {
			
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				if (result.optInt("result_code") == 0) {
					// A number that does not exist yet opens AddresseeMsgActivity in "new" mode
					// without asking for a result, so the list is not refreshed afterward.
					if (result.optBoolean("exist")){
						showStringToastMsg("该快件已收件");
					}else{
						Intent mIntent=new Intent(AddresseeActivity.this, AddresseeMsgActivity.class);
						AddresseeData model = new AddresseeData();
						model.setExpress(number);
						mIntent.putExtra("data", model);
						mIntent.putExtra("type","new");
						startActivity(mIntent);
					}
				} else {
					// A non-zero result code is only printed; the user sees no message.
					System.out.println(result.optString("message"));
				}
			};
			
			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}});
		
		requestManager.addRequest(request);
		showLoadingDialog();

	}
	
		/*
	 * 显示快递单号输入对话框
	 */
	private void showexpressDialog(int position) {
		expressDialog = new ExpressDialog(this);
		expressDialog.setOnExpressDialogListener(this);	
		expressDialog.show();
	}

	@Override
	public void onCancelClick() {		
	}

	@Override
	public void onConfirmClick(String code) {
		Intent mIntent=new Intent(this, AddresseeMsgActivity.class);
		AddresseeData model= addDatas.get(selectedPosition);
		model.setExpress(code);
		mIntent.putExtra("data", model);
		mIntent.putExtra("index", selectedPosition);
		mIntent.putExtra("type","web");
		startActivityForResult(mIntent, 130);
	}

	@Override
	public void onScanClick() {
		Intent mIntent=new Intent(this, CaptureActivity.class);
		startActivityForResult(mIntent, 100);	
	}
	
	public static void launchActivity(Context context) {
		Intent mIntent = new Intent(context, AddresseeActivity.class);
		context.startActivity(mIntent);
	}

	@Override
	public void onClick(View v) {
		// Each tab swaps the highlight colours and reloads its own list.
		switch (v.getId()) {
		case R.id.rl_uncollected:// 未领取
			text_Received.setTextColor(getResources().getColor(R.color.orange));
			text_uncollected.setTextColor(getResources().getColor(R.color.white));
			Received.setBackgroundColor(Color.TRANSPARENT);
			uncollected.setBackgroundColor(getResources().getColor(R.color.orange));
			initData(this);
			break;
		case R.id.rl_Received:// 已领取
			text_Received.setTextColor(getResources().getColor(R.color.white));
			text_uncollected.setTextColor(getResources().getColor(R.color.orange));
			uncollected.setBackgroundColor(Color.TRANSPARENT);
			Received.setBackgroundColor(getResources().getColor(R.color.orange));
			getdetails();
			break;
		}
	}
	
	/**
	 * Clears the shown rows before the request, so the old list disappears while the received list
	 * loads. addAdapter exists here because formatData always calls initAdapter.
	 */
	private void getdetails(){
		if(addDatas!=null){
			addDatas.clear();
			addAdapter.notifyDataSetChanged();
		}
		
		String URL = HTTP_URL + "/upwuxi/receivedDetails.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("courier", AppCache.getString("courier"));
		params.put("phonenumber", AppCache.getString("phonenumber"));
		Request request = new Request(URL, params);
		request.setCallback(new Callback() {
			
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				if (result.optInt("result_code") == 0) {
					// Unlike initData, this check also requires a non-empty array. An empty array
					// with code 0 leaves the list cleared and type unchanged.
					if(result.optJSONArray("data") != null && result.optJSONArray("data").length()>0){
						formatData(result.optJSONArray("data"));
						type = "yes";
					}
				} else if (result.optInt("result_code") == 1) {
					initAdapter(null);
					showStringToastMsg("当前没有快件");
				} else {
					// This failure branch keeps the list that was already cleared above.
					showStringToastMsg("资源获取失败");
					System.out.println(result.optString("message"));
				}
			};
			
			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}});
		
		requestManager.addRequest(request);
		showLoadingDialog();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences.Editor editor = sp.edit();
		// Writes true to the shared preferences on every start; onDestroy writes false under the
		// same key.
		editor.putBoolean("AddresseeActivity", true);
		editor.commit();
	  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("AddresseeActivity", false);
		editor.commit();
        // Pairs with the registration in initScaner.
        unregisterReceiver(scanBroadcastReceiver);
	}
	
	@Override
	protected void onResume() {
		// Set before super.onResume so broadcasts are accepted once the screen is in the
		// foreground.
		isExist = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isExist = false;
		super.onPause();
	}
}
