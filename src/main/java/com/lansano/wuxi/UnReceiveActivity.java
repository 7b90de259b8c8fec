/*
 * Lists the parcels waiting for pickup for the cached plate and courier, fetched with state "0"
 * into a list of maps shown by CustomAdapter. Tapping a row opens UnReceiveInfoActivity for that
 * row's originexpress. When that activity returns RESULT_OK, the list is cleared and fetched
 * again, so a confirmed pickup drops out.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.adapter.CustomAdapter;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnReceiveActivity extends BaseActivity {
	private final String TAG= "UnReceiveActivity";
	private ListView listView;
	private CustomAdapter customAdapter;
	private TitleView titleView;
	
	/**
	 * Shared by the adapter and the fetch callback; the callback only appends, so the list must be
	 * cleared before any refetch.
	 */
	private  List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unreceive);
		initView(this);
		initData(this);
	}
	
	private void initView(Context context) {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("待收件");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

			@Override
			public void onBack() {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.unreceive_listview );
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position indexes list directly, which holds because the adapter is built over
				// this same list.
				String expressNo = list.get(position).get("originexpress");
				
				Intent intent = new Intent();
				intent.setClass(UnReceiveActivity.this, UnReceiveInfoActivity.class);
				intent.putExtra("expressNo",expressNo);
				// Request code 0; onActivityResult does not check it and reacts to any RESULT_OK.
				startActivityForResult(intent,0);
				Log.i(TAG,"startActivityForResult");
			}
		});
	}

	private void initData(Context context) {
		// The request is only queued here. Its callback calls notifyDataSetChanged on
		// customAdapter, which is assigned right after this call returns.
		getUnreceiveList();
		
		customAdapter = new CustomAdapter(this,
				list,// 数据
				R.layout.list_unreceive, // 绑定视图
				new String[] { "originexpress", "sender","tihuo", "remark","note","jianshu","xiangshu" },
				new int[] {R.id.list_unrecive_orderNo,R.id.list_unrecive_customer,R.id.list_unrecive_palce,R.id.list_unrecive_sku,R.id.list_unrecive_remarks,R.id.list_unrecive_jianshu,R.id.list_unrecive_xiangshu });
		// 实例化一个适配器
		listView.setAdapter(customAdapter);
	}
	/**
	 * 获取待收件列表
	 */
	private void getUnreceiveList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("plate", AppCache.getString("plate"));
		params.put("courier", AppCache.getString("courier"));
		params.put("state", "0");
		
		String url = HTTP_URL + "/mantu2/ReceiveList.do";
		
		Request request = new Request(url, params);
		request.setTimeout(10000);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				System.out.println("result"+result.toString());
				// Non-zero result codes, and an empty or absent data array, leave the list as it
				// was with no message shown.
				if (result.optInt("result_code") == 0) {
					JSONArray data = result.optJSONArray("data");
					if (data != null && data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.optJSONObject(i);
							Map<String,String> map = new HashMap<String,String>();
							map.put("originexpress", json.optString("originexpress"));
							map.put("sender", json.optString("sender"));
							map.put("tihuo", json.optString("tihuo"));
							map.put("remark", json.optString("remark"));
							map.put("note", json.optString("note"));
							map.put("jianshu", json.optString("jianshu"));
							map.put("xiangshu", json.optString("xiangshu"));
							list.add(map);
						}
					}
					customAdapter.notifyDataSetChanged();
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode==RESULT_OK){
			// Clearing and notifying first empties the screen while the new list loads, and stops
			// rows doubling when the callback appends.
			list.clear();
			customAdapter.notifyDataSetChanged();
			getUnreceiveList();
		}
	}
	
	public static void launchActivity(Context context) {
		Intent mIntent = new Intent(context, UnReceiveActivity.class);
		context.startActivity(mIntent);
	}
}
