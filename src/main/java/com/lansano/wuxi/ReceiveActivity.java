/*
 * Lists the shipments received under the plate and courier stored in `AppCache`, and reloads that
 * list after a shipment has been signed for or changed on the detail screen. `getreceiveList`
 * posts with state "1", turns each returned entry into a map of seven string fields, and appends
 * it to `list`. `CustomAdapter` binds those keys to row views in the same order as its key and id
 * arrays. A tapped row opens `ReceiveInfoActivity` with that row's "originexpress", and result
 * code 200 or 201 triggers a fresh fetch.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ReceiveActivity extends BaseActivity {

	private TitleView titleView;
	private ListView listView;
	private CustomAdapter customAdapter;
	/**
	 * Shared between the adapter and the request callback; it is appended to and never reassigned,
	 * so the adapter always sees the same instance.
	 */
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive);
		initView(this);
		initData(this);
	}

	private void initView(Context context) {
		titleView = (TitleView)findViewById(R.id.titleview);
		titleView.setTitle("已收件");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {
			
			@Override
			public void onBack() {
				finish();
			}
		});
		
		listView = (ListView)findViewById(R.id.receive_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list view has no header, so `position` indexes `list` directly.
				String expressNo = list.get(position).get("originexpress");
				Intent intent = new Intent();
				intent.setClass(ReceiveActivity.this, ReceiveInfoActivity.class);
				intent.putExtra("expressNo", expressNo);
				startActivityForResult(intent, 1);
			}
		});
	}

	private void initData(Context context) {
		getreceiveList();
		// The key array and the view-id array are matched by index; each key must also match a key
		// written in `getreceiveList`.
		customAdapter = new CustomAdapter(this, list, R.layout.list_receive, 
				new String[]{"originexpress","sender","tihuo","remark","note","jianshu","xiangshu"},
				new int[]{R.id.list_receive_orderNo,R.id.list_receive_customer,R.id.list_receive_palce,R.id.list_receive_sku,R.id.list_receive_remarks,R.id.list_receive_jianshu,R.id.list_receive_xiangshu});
		listView.setAdapter(customAdapter);
	}
	
	/**
	 * Appends results to `list` without clearing it, so callers that refetch must clear first.
	 */
	private void getreceiveList() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("plate", AppCache.getString("plate"));
		params.put("courier", AppCache.getString("courier"));
		// Restricts the server query to state "1"; the plate and courier come from values cached
		// earlier in `AppCache`.
		params.put("state", "1");
		String url = HTTP_URL+"/mantu2/ReceiveList.do";
		Request request = new Request(url, params);
		request.setTimeout(10000);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				System.out.println("result"+result);
				hideLoadingDialog();
				int result_code = result.optInt("result_code");
				if(result_code == 0){
					JSONArray data = result.optJSONArray("data");
					if(data != null&& data.length() > 0){
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.optJSONObject(i);
							Map<String,String> map = new HashMap<String,String>();
							// `optString` yields an empty string for any missing field, so every
							// row still has all seven keys.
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
					// Refreshes the list even when the array is empty or missing; a non-zero code
					// leaves the list untouched and shows no message.
					customAdapter.notifyDataSetChanged();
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
	        // 200 comes from a successful sign-in on the detail screen, and 201 from that screen
	        // passing on a change result.
	        if(resultCode==200){
	        	// Clearing before refetching is needed because `getreceiveList` appends, and
	        	// without it every row would appear twice.
	        	list.clear();
	        	customAdapter.notifyDataSetChanged();
	        	getreceiveList();
	        }else if(resultCode==201){
	        	list.clear();
	        	customAdapter.notifyDataSetChanged();
	        	getreceiveList();
	        }
	    }
	public static void launchActivity(Context context) {
		Intent mIntent = new Intent(context, ReceiveActivity.class);
		context.startActivity(mIntent);
	}

}
