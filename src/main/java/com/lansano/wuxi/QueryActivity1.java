/*
 * Looks up a shipment by its number and lists the records returned for it beneath a header row
 * that holds an input field, a scan control and a query control. A number reaches `query` in one
 * of three ways: typed and submitted with the query control, entered through `ExpressDialog`
 * (typed, or returned from `CaptureActivity` under request code 120), or delivered by a scanner
 * broadcast. `query` posts the number and, on success, hands `RunningRecord` objects to
 * `NodeAdapter`. `isExist`, set in `onResume` and cleared in `onPause`, gates the broadcast path
 * so scans are handled only while this screen is in the foreground; the receiver is registered in
 * `onCreate` and unregistered in `onDestroy`.
 */
package com.lansano.wuxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.library.capture.CaptureActivity;
import com.lansano.library.capture.ExpressDialog;
import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.adapter.NodeAdapter;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.model.RunningRecord;
import com.lansano.wuxi.util.JsonParser;
import com.lansano.wuxi.util.ValidateUtil;
import com.lansano.wuxi.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryActivity1 extends BaseActivity implements View.OnClickListener,ExpressDialog.ExpressDialogListener{
	private TitleView titleView;
	private TextView scan,queryView;
	private ListView listview=null;
	private View headerView=null;
	private NodeAdapter adapter=null;
	private EditText expressEdittext;
	/**
	 * Foreground flag read by `ScanBroadcastReceiver`; true from `onResume` until `onPause`.
	 */
	private boolean isExist=true;
	private ExpressDialog expressDialog=null;
	/**
	 * Registered in `initScaner` and unregistered in `onDestroy`, so the two calls must stay
	 * paired with the activity lifecycle.
	 */
	private ScanBroadcastReceiver scanBroadcastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query);
		 initView();
		 initScaner();
	}
	/**
	 * Listens for the scanner action; each matching broadcast is expected to carry the scanned
	 * number under the extra "code".
	 */
	private void initScaner() {
		scanBroadcastReceiver=new ScanBroadcastReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.mivevio.scancode");
		registerReceiver(scanBroadcastReceiver,intentFilter);
	}
	private void initView() {
		expressDialog=new ExpressDialog(this);
		titleView=(TitleView) findViewById(R.id.titleview);
		titleView.setTitle("查询");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {
			
			@Override
			public void onBack() {
				QueryActivity1.this.finish();
			}
		});
		titleView.setFunctionText("");
		titleView.setOnFunctionListener(new TitleView.FunctionListener() {
			
			@Override
			public void onFunction() {
				showexpressDialog();
			}
		});
		// The header is a separate layout added to the list, so its views are looked up on
		// `headerView`, not through the activity's `findViewById`.
		headerView=LayoutInflater.from(this).inflate(R.layout.activity_query_header, null);
		expressEdittext=(EditText) headerView.findViewById(R.id.express);
		scan=(TextView) headerView.findViewById(R.id.scan_strip);
		Log.i("tag", scan+"创建完成");
		queryView=(TextView) headerView.findViewById(R.id.query);
		
		queryView.setOnClickListener(this);
		scan.setOnClickListener(this);
		
		listview=(ListView) findViewById(R.id.listview);
		listview.addHeaderView(headerView);
		// Starts with no data; `query` later swaps rows in through `updateView`, and passing null
		// clears them.
		adapter=new NodeAdapter(this,null);
		listview.setAdapter(adapter);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		  // On ACTION_DOWN, closes the soft keyboard when `ValidateUtil` decides the touch falls
		  // outside the focused input, then dispatches normally.
		  if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			  View v = QueryActivity1.this.getCurrentFocus();
			  if (ValidateUtil.isShouldHideInput(v, ev)) {
				  inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			  }
			  return super.dispatchTouchEvent(ev);
		  }
		
		  // Other actions go to the window first and fall back to `onTouchEvent`, the same order
		  // the default dispatch uses.
		  if (getWindow().superDispatchTouchEvent(ev)) {
			  return true;
		  }
		  return onTouchEvent(ev);
		}
	
	public static void launchActivity(Context context) {
		Intent mIntent = new Intent(context, QueryActivity1.class);
		context.startActivity(mIntent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_strip:
			showexpressDialog();
			break;
		case R.id.query:
			query(expressEdittext.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	/**
	 * Sends one search request for `number`; the loading dialog shown after queuing is hidden in
	 * both callbacks.
	 */
	private void query(String number){
		// An empty number, including one that was all whitespace before trimming, only shows a
		// toast and sends nothing.
		if (number.equals("")) {
			showStringToastMsg("单号不能为空");
		}else {
			String URL=HTTP_URL+"/wuxi/searchDeliver.do";
			System.out.println(URL);
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("express", number);
			Request request=new Request(URL, map);
		
				request.setCallback(new Callback() {
					@Override
					public void onSuccess(JSONObject result) {
						System.out.println("chaxun"+result.toString());
						hideLoadingDialog();
						// `optInt` returns 0 when "result_code" is missing, so a response without
						// that key takes the success branch.
						int result_code=result.optInt("result_code");
						if(result_code==0){
							findViewById(R.id.tv_no_find).setVisibility(View.GONE);
							findViewById(R.id.tv_quer_text).setVisibility(View.VISIBLE);
							 JSONArray array=result.optJSONArray("data");
							 Log.i("tag", "array-->"+array);
							// A missing or empty "data" array clears the list instead of keeping
							// rows from the previous search.
							if(array!=null&&array.length()>0){
								List<RunningRecord> list=new ArrayList<RunningRecord>();
								for(int i=0;i<array.length();i++){
									JSONObject object=array.optJSONObject(i);
									Log.i("tag", "object -->"+object);
									RunningRecord model=JsonParser.
											deserializeFromJson(object.toString(),RunningRecord.class);
									list.add(model);
									adapter.updateView(list);
								}
							}else{
								adapter.updateView(null);
							}
							JSONObject places;
							try {
								// A parse failure for "places" is caught and printed, so the list
								// filled above is kept.
								places = result.optJSONObject("places");
								 Log.i("tag", "places -->"+places);
								System.out.println(places);
								RunningRecord recordt=JsonParser.
										deserializeFromJson(places.toString(),RunningRecord.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							// Any non-zero code shows the not-found view and empties the list.
							showStringToastMsg("找不到单号信息");
							findViewById(R.id.tv_no_find).setVisibility(View.VISIBLE);
							findViewById(R.id.tv_quer_text).setVisibility(View.GONE);
							adapter.updateView(null);
						}
						
					}

					

					@Override
					public void onFailure(AppException error) {
						super.onFailure(error);
						hideLoadingDialog();
						showStringToastMsg("找不到单号信息");
						adapter.updateView(null);
					}
				});
			
			
			requestManager.addRequest(request);
			showLoadingDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera scan launched from `onScanClick` (code 120) is handled; the scanned text
		// replaces the field and is searched at once.
		if(requestCode==120&&resultCode==RESULT_OK){
			String code=data.getStringExtra("data");
			expressEdittext.setText(code);
			query(expressEdittext.getText().toString().trim());
		}
	}
	
	private void showexpressDialog() {
		expressDialog.setOnExpressDialogListener(QueryActivity1.this);
		expressDialog.show();
	}
	@Override
	public void onCancelClick() {
		
	}
	@Override
	public void onConfirmClick(String expressNumber) {
		expressEdittext.setText(expressNumber);
		
	}
	@Override
	public void onScanClick() {
		Intent topiecesIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(topiecesIntent, 120);
		
	}
	@Override
	protected void onResume() {
		isExist=true;
		super.onResume();
	}
	@Override
	protected void onPause() {
		isExist=false;
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(scanBroadcastReceiver);
	}
	class ScanBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while paused are dropped, because `isExist` is false.
			if(isExist){
				// When the dialog is open, the code goes into the dialog's input and its submit
				// button is clicked before searching.
				if(expressDialog.isShowing()){
					String code=intent.getExtras().getString("code");
					if(null!=expressDialog&&expressDialog.isShowing()){
						EditText editText=(EditText) expressDialog.findViewById(R.id.inputView);
						editText.setText(code);
						TextView button=(TextView) expressDialog.findViewById(R.id.submitBtn);
						button.performClick();
						// The search reads the header field, not the dialog input, so it uses the
						// scanned code only if the submit click has already copied it there.
						query(expressEdittext.getText().toString().trim());
					}
				}else{
					// With no dialog open, the scanned code replaces the header field directly and
					// is searched.
					String code=intent.getExtras().getString("code");
					expressEdittext.setText(code);
					query(expressEdittext.getText().toString().trim());
				}
				
			}
		
		}
		
	}
}
