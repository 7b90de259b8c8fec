/*
 * Shows a dialog-styled screen for one order number, passed in as the "message" extra, fills its
 * detail fields from a GetExpressMsg post, and lets the courier claim the order with a RobExpress
 * post. A receiver registered in onCreate for "com.broadcast.set.broadcast2" closes the screen
 * when another party has taken the order, and onDestroy unregisters it. The claim reply is a plain
 * string code: "1" opens UnReceiveActivity and finishes, while "-1", "0" and "2" only show a
 * toast.
 */
package com.lansano.wuxi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.application.PDAApplication;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.config.MainUrl;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拣货单抢单
 */
public class DialogUtilsActivity extends Activity implements View.OnClickListener{
	/**
	 * Cancel just closes the screen; the claim button starts QiangDan. Both are wired in initView.
	 */
	Button mCancel,mQiang;

	TextView originexpress,tihuo,cangku,remark,jianshu,xiangshu;
	/**
	 * Order number read in initView; intData and QiangDan post it, and the close broadcast quotes
	 * it in its toast.
	 */
	String message;

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String num = intent.getStringExtra("num");
			System.out.println("finish"+num+"finish");
			// Only the exact extra value "finish" closes the screen; any other value is printed
			// and then ignored.
			if (num.equals("finish")) {
				DialogUtilsActivity.this.finish();
				Toast.makeText(DialogUtilsActivity.this,"单号"+message+"已被抢！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redpocket2);
		// This registration lasts for the whole Activity and is paired with the unregisterReceiver
		// call in onDestroy.
		IntentFilter filter = new IntentFilter("com.broadcast.set.broadcast2");
		registerReceiver(broadcastReceiver, filter);
		initView();
	}

	private void initView() {
		// 设置点击弹窗外部不消失
		setFinishOnTouchOutside(false);
		// Must be read before intData runs, because that request posts this value as "express".
		message = getIntent().getStringExtra("message");
		mCancel = (Button) findViewById(R.id.btn_cancel);
		mQiang = (Button) findViewById(R.id.btn_qiang);
		originexpress = (TextView) findViewById(R.id.originexpress);
		tihuo = (TextView) findViewById(R.id.tihuo);
		cangku = (TextView) findViewById(R.id.cangku);
		remark = (TextView) findViewById(R.id.remark);
		jianshu = (TextView) findViewById(R.id.jianshu);
		xiangshu = (TextView) findViewById(R.id.xiangshu);
		
		mCancel.setOnClickListener(this);
		mQiang.setOnClickListener(this);
		
		// The detail request starts as soon as the views exist, so the fields fill in
		// asynchronously.
		intData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_qiang:
				QiangDan();
			break;

		}
	}
	/**
	 * The reply must parse as a JSON object whose "table" array holds the order in its first row.
	 * A missing key throws JSONException, which is only printed, so fields set before the failing
	 * key keep their new text.
	 */
	public void intData() {
		System.out.println(message);
		AjaxParams params = new AjaxParams();

		params.put("express", message);
		
		PDAApplication.http.post(
				MainUrl.GetExpressMsg, params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// On failure nothing is shown, and the fields keep their layout defaults.
						super.onFailure(t, strMsg);

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("单号信息"+t.toString());
						
						try {
							JSONObject o = new JSONObject(t.toString());
							JSONObject order = o.getJSONArray("table").getJSONObject(0);
							originexpress.setText("订单号："+message);
							tihuo.setText("提  货  区："+order.getString("tihuo"));
							cangku.setText("收  货  区："+order.getString("cangku"));
							remark.setText("货品信息："+order.getString("remark"));
							jianshu.setText("件        数："+order.getString("jianshu"));
							xiangshu.setText("箱        数："+order.getString("xiangshu"));
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
	/**
	 * Sends the number with the courier name and phone cached in AppCache at click time. For
	 * example, a reply of "0" shows a failure toast and leaves the screen open. A reply outside
	 * the four codes shows nothing.
	 */
	public void QiangDan() {
		AjaxParams params = new AjaxParams();

		params.put("express",message);
		params.put("courier", AppCache.getString("courier"));
		params.put("tel", AppCache.getString("phonenumber"));
	
		PDAApplication.http.post(
				MainUrl.RobExpress, params,
				new AjaxCallBack<Object>() {



					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("抢单"+t.toString());
						if (t.toString().equals("-1")) {
							Toast.makeText(DialogUtilsActivity.this, "系统运行错误", Toast.LENGTH_SHORT).show();
						}else if(t.toString().equals("0")){
							Toast.makeText(DialogUtilsActivity.this, "抢单失败", Toast.LENGTH_SHORT).show();
						}else if(t.toString().equals("1")){
							Toast.makeText(DialogUtilsActivity.this, "抢单成功", Toast.LENGTH_SHORT).show();
							UnReceiveActivity.launchActivity(DialogUtilsActivity.this);
							finish();
						}else if(t.toString().equals("2")){
							Toast.makeText(DialogUtilsActivity.this, "找不到对应的网点和车牌", Toast.LENGTH_SHORT).show();
						}
						
					}
				});

	}
	/**
	 * Starts RedpocketListActivity from the given context.
	 */
	public static void launchActivity(Context context){
		Intent mIntent = new Intent(context,RedpocketListActivity.class);
		context.startActivity(mIntent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
