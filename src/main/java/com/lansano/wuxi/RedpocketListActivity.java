/*
 * Shows the courier a pull-to-refresh list of grab orders fetched from the server for the branch
 * and courier stored in AppCache. `submit` posts to `MainUrl.GetRobExpress` and expects three
 * arrays, `table1`, `table2` and `table3`. It turns their rows into `RobExpress` items tagged with
 * a status and hands them to `QiangdanAdapter`, or shows the `img_system` text view when all three
 * arrays are empty. A fetch starts from `onResume`, from a header pull, and from the
 * `com.broadcast.set.broadcast2` broadcast. The broadcast receiver is registered in `onCreate` and
 * unregistered in `onDestroy`, so it covers the whole activity lifetime.
 */
package com.lansano.wuxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.wuxi.Dialog.PullToRefreshView;
import com.lansano.wuxi.Dialog.PullToRefreshView.OnFooterRefreshListener;
import com.lansano.wuxi.Dialog.PullToRefreshView.OnHeaderRefreshListener;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.application.PDAApplication;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.config.MainUrl;
import com.lansano.wuxi.qiangdan.QiangdanAdapter;
import com.lansano.wuxi.qiangdan.RobExpress;
import com.lansano.wuxi.util.JsonParser;
import com.lansano.wuxi.widget.TitleView;
import com.lansano.wuxi.widget.TitleView.TitleViewListener;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedpocketListActivity extends BaseActivity implements OnHeaderRefreshListener, OnFooterRefreshListener {
	
	/**
	 * Every fetch path must end by calling a refresh-complete method on this view, or its spinner
	 * stays visible.
	 */
	PullToRefreshView main_pull_refresh_view;
	ListView mListView;
	TextView mText;
	QiangdanAdapter adapter;
	
	public static int REFRESH = 0x001;
	/**
	 * `submit` checks this value: when it is `REFRESH`, the adapter is cleared first, so a reload
	 * replaces the list instead of appending to it.
	 */
	int currentModel = REFRESH;
	private TitleView titleView;
	
	/**
	 * Reloads the list only when the extra `num` equals "finish"; any other value is only printed.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	String num = intent.getStringExtra("num");
        	System.out.println("抢单列表"+ num);
        	if(num.equals("finish")){
        		submit();
        	}
        }

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_redpocket_list);
		// This registration is paired with the `unregisterReceiver` call in `onDestroy`.
		IntentFilter filter = new IntentFilter("com.broadcast.set.broadcast2");
        registerReceiver(broadcastReceiver, filter);
		
		main_pull_refresh_view = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		main_pull_refresh_view.setOnHeaderRefreshListener(this);
		main_pull_refresh_view.setOnFooterRefreshListener(this);
		
		mListView = (ListView) findViewById(R.id.lv) ;
		mText = (TextView) findViewById(R.id.img_system) ;
		
		// Puts the header into its refreshing state now; the callbacks in `submit` end that state.
		main_pull_refresh_view.headerRefreshing();
		adapter = new QiangdanAdapter(this);
		mListView.setAdapter(adapter);
		
		initView(this);
	}



	private void initView(Context context) {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("抢单列表");
		titleView.setOnTitleViewListener(new TitleViewListener() {
			
			@Override
			public void onBack() {
				finish();
			}
		});
	}
	
	/**
	 * 获取抢单数据
	 */
	private void submit() {
		
		// The server filters by branch and courier, read from the cached "wangdian" and "courier"
		// values.
		AjaxParams params = new AjaxParams();
		params.put("branch", AppCache.getString("wangdian"));
		params.put("courier",  AppCache.getString("courier"));
		// `PDAApplication.http` is a static client, so the 10000 ms timeout is set on that shared
		// instance.
		PDAApplication.http.configTimeout(10000);
		PDAApplication.http.post(MainUrl.GetRobExpress,
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("getrobexpress"+t.toString());
						try {
							JSONObject ob = new JSONObject(t.toString());
							JSONArray table1 = ob.getJSONArray("table1");
							JSONArray table2 = ob.getJSONArray("table2");
							JSONArray table3 = ob.getJSONArray("table3");
							// Any non-empty array shows the list. For example, if `table1` has 2
							// rows and `table3` has 1, the list holds 3 items with statuses "1",
							// "1", "3", always in table order.
							if (table1.length() == 0
									&& table2.length() == 0 && table3.length() == 0) {
								mText.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
								main_pull_refresh_view.onHeaderRefreshComplete();
							} else {
								mText.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								ArrayList<RobExpress> list = new ArrayList<RobExpress>() ;
								// 每张表的记录按其表号标记状态 "1"、"2"、"3"
								if(table1.length()>0){
									for (int i = 0; i < table1.length(); i++) {
										JSONObject row = table1.getJSONObject(i) ;
										RobExpress express = JsonParser
												.deserializeFromJson(
														row.toString(),
														RobExpress.class);
										express.setZhuangtai("1") ;
										list.add(express) ;
									}
								}
								if(table2.length()>0){
									for (int i = 0; i < table2.length(); i++) {
										JSONObject row = table2.getJSONObject(i) ;
										RobExpress express = JsonParser
												.deserializeFromJson(
														row.toString(),
														RobExpress.class);
										express.setZhuangtai("2") ; 
										list.add(express) ;
									}
								}
								
								if(table3.length()>0){
									for (int i = 0; i < table3.length(); i++) {
										JSONObject row = table3.getJSONObject(i) ;
										RobExpress express = JsonParser
												.deserializeFromJson(
														row.toString(),
														RobExpress.class);
										express.setZhuangtai("3") ;  
										list.add(express) ;
									}
								}
								// The new list is added after clearing, so a status-3 row from
								// this fetch never mixes with rows from an earlier fetch.
								if (currentModel == REFRESH) {
									adapter.clear();
								}
								adapter.addlist(list);
								main_pull_refresh_view.onHeaderRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							updataui();
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showToastMsg(R.string.error_network);
						updataui();
					}
				});
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		submit() ;
		currentModel = REFRESH ;
	}
	
	/**
	 * Ends both the header and footer refresh states; the error paths use it because they don't
	 * know which one was started.
	 */
	public void updataui() {
		main_pull_refresh_view.onHeaderRefreshComplete() ;
		main_pull_refresh_view.onFooterRefreshComplete() ;
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		main_pull_refresh_view.onFooterRefreshComplete() ;
	}
	
	public static void launchActivity(Context context) {
		Intent mIntent = new Intent(context, RedpocketListActivity.class);
		context.startActivity(mIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the activity returns to the foreground, so changes made in other
		// screens show up.
		submit();
	}
	
	@Override
	protected void onDestroy() {
	 
	  super.onDestroy();
	  unregisterReceiver(broadcastReceiver);
	  //注销广播 
	 
	 }

}
