/*
 * Home screen for looking up a tracking number. The number can be typed, sent by a hardware
 * scanner broadcast, or read on the camera capture screen. It is posted to the searchDeliver
 * endpoint, and the parsed records go to QueryActivity. The screen also links menu tiles to other
 * activities and fills a four-page image flipper whose radio dots follow the shown page. A timer
 * refreshes a city label from AppCache every five seconds. isExist, set in onResume and onPause,
 * decides whether scanner broadcasts are handled. onDestroy stops BlueToothService, unregisters
 * the receiver and cancels the timer.
 */
package com.lansano.wuxi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lansano.library.capture.CaptureActivity;
import com.lansano.library.capture.ExpressDialog;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.application.PDAApplication;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.model.RunningRecord;
import com.lansano.wuxi.service.BlueToothService;
import com.lansano.wuxi.util.JsonParser;
import com.wby.utility.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseSetUpActivity implements
		View.OnClickListener, ExpressDialog.ExpressDialogListener {

	private View headerView = null;
	private EditText expressEdittext;
	private TextView queryView, scan;
	/**
	 * True only between onResume and onPause; while it is false, ScanBroadcastReceiver ignores
	 * every scanned code.
	 */
	private boolean isExist = true;
	private ScanBroadcastReceiver scanBroadcastReceiver;
	private TextView notice;
	ImageView geren;
	/**
	 * 广告viewFlipper
	 */
	private MyViewFlipper adViewFlipper;
	/**
	 * 广告轮播图片ID
	 */

	private static final int AD_POINT_COUNT = 4;

	/**
	 * One drawable per flipper page; addAdFlipperImageViews reads indexes 0 to AD_POINT_COUNT-1,
	 * so this array needs at least that many entries.
	 */
	private int adIds[] = { R.drawable.lunbo, R.drawable.lunbo,
			R.drawable.lunbo, R.drawable.lunbo };
	private ImageView[] adFlipperImageViews;
	private RadioGroup adPointRadioGroup;
	private TextView locationCity;
	private Timer timer;

	/**
	 * Maps the flipper's displayed child index to its indicator button, e.g. page 2 checks
	 * rb_third; it needs one entry per page added to the flipper.
	 */
	private int ad_point_ids[] = { R.id.rb_first, R.id.rb_second,
			R.id.rb_third, R.id.rb_four, };

	private View.OnClickListener adFlipperImageViewListener = new View.OnClickListener() {

		/**
		 * 广告栏点击事件
		 */
		@Override
		public void onClick(View v) {

			Log.i("tag", "image--->click");

		}
	};

	/**
	 * Keeps the checked dot in step with the page after a flip in either direction.
	 */
	private MyViewFlipper.OnFlipperListener adFlipListener = new MyViewFlipper.OnFlipperListener() {

		@Override
		public void onShowPrevious(MyViewFlipper flipper) {
			adPointRadioGroup.check(ad_point_ids[flipper.getDisplayedChild()]);
		}

		@Override
		public void onShowNext(MyViewFlipper flipper) {
			adPointRadioGroup.check(ad_point_ids[flipper.getDisplayedChild()]);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		initView(this);
		// Flipping can start here because initView has already added the four image pages.
		adViewFlipper.startFlipping();

		initLocation();

	}

	// 定时刷新定位数据
	private void initLocation() {
		// Created on the main thread, so handleMessage updates the label on the UI thread; the
		// TimerTask runs on the timer's own thread and only posts the value.
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				locationCity.setText("" + msg.obj);
				super.handleMessage(msg);

			}
		};
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				// Yields an empty string when no city is cached, which leaves the label blank.
				message.obj = AppCache.getString("city", "");
				handler.sendMessage(message);
			}
		};
		// A daemon timer does not keep the process alive. The first refresh runs after 1000 ms and
		// then every 5000 ms until onDestroy cancels it.
		timer = new Timer(true);

		timer.schedule(timerTask, 1000, 5000);
	}

	protected void initView(Context contxt) {
		// The dialog must exist before the receiver is registered, because onReceive calls
		// expressDialog.isShowing() without a null check first.
		expressDialog = new ExpressDialog(this);
		queryView = (TextView) findViewById(R.id.query);
		scan = (TextView) findViewById(R.id.scan_strip);
		expressEdittext = (EditText) findViewById(R.id.express);
		queryView.setOnClickListener(this);
		scan.setOnClickListener(this);
		scanBroadcastReceiver = new ScanBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The scanner broadcast carries the scanned text in the "code" extra.
		intentFilter.addAction("com.mivevio.scancode");
		registerReceiver(scanBroadcastReceiver, intentFilter);

		TextView index_text = (TextView) findViewById(R.id.index_text);
		index_text.setText(AppCache.getString("courier"));
		notice = (TextView) findViewById(R.id.tv_notice_edit);
		// sp comes from the base class; this shows the last stored message content, or a default
		// notice when none is stored.
		notice.setText(sp.getString("content","当前沒有最新消息"));

		geren = (ImageView) findViewById(R.id.img);
		geren.setOnClickListener(this);

		// 定位城市名称
		locationCity = (TextView) findViewById(R.id.tv_location);
		adViewFlipper = (MyViewFlipper) findViewById(R.id.flipper);
		// 广告栏图标动画切换

		adPointRadioGroup = (RadioGroup) findViewById(R.id.rg_radiobutton);

		// 设置广告part的监听事件
		adViewFlipper.setOnFlipperListener(adFlipListener);
		findViewById(R.id.ll_notice).setOnClickListener(this);
		findViewById(R.id.addressee).setOnClickListener(this);
		findViewById(R.id.website).setOnClickListener(this);
		findViewById(R.id.sendout).setOnClickListener(this);
		findViewById(R.id.topieces).setOnClickListener(this);
		findViewById(R.id.distribute).setOnClickListener(this);

		// 将广告的针位图添加到轮播图中
		addAdFlipperImageViews();

	}

	/**
	 * 添加viewFlipper 的位图
	 */
	private void addAdFlipperImageViews() {

		adFlipperImageViews = new ImageView[AD_POINT_COUNT];

		for (int i = 0; i < AD_POINT_COUNT; i++) {
			ImageView imageView = makeAdFlipperImageView();

			imageView.setImageResource(adIds[i]);

			adFlipperImageViews[i] = imageView;

			adViewFlipper.addView(imageView);
			Log.i("tag", "i--->" + i);

		}

	}

	/**
	 * 创建滑动条图片的位图
	 * 
	 * @return
	 */
	private ImageView makeAdFlipperImageView() {
		Log.i("tag", "--->makeAdFlipperImageView");
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.WHITE);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Each page fills the flipper completely, and FIT_XY stretches the image to match.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		Log.i("tag", "--->makeAdFlipperImageView-->" + imageView);
		return imageView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.addressee:
			RedpocketListActivity.launchActivity(this);
			break;
		case R.id.website:
			UnReceiveActivity.launchActivity(this);
			break;
		case R.id.sendout:
			ExpressListActivity.launchActivity(this, 2);
			break;
		case R.id.topieces:
			ReceiveActivity.launchActivity(this);
			break;
		case R.id.distribute:
			AccomplichActivity.launchActivity(this);
			break;
		case R.id.ll_notice://消息中心
			Intent messageIntent = new Intent(MainActivity.this,
					MessageItemDialog.class);
			startActivity(messageIntent);
			break;
		case R.id.img:// 跳转个人中心
			Intent intent = new Intent(MainActivity.this, MyselfActivity.class);
			startActivity(intent);
			// Opening the personal center also closes this screen.
			finish();
			break;
		case R.id.scan_strip:
			showexpressDialog();
			break;
		case R.id.query:

			query(expressEdittext.getText().toString().trim());

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 120 is the request code used in onScanClick; the capture screen returns the scanned text
		// in the "data" extra, which is queried at once.
		if (requestCode == 120 && resultCode == RESULT_OK) {
			String code = data.getStringExtra("data");
			expressEdittext.setText(code);
			query(expressEdittext.getText().toString().trim());
		}
	}

	private long exitTime;

	public void showStringToastMsg(String msg) {

		Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			exitApp();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出系统
	 */
	protected void exitApp() {
		// exitTime starts at 0, so the first press always shows the hint and records the time. A
		// second press within 2000 ms finishes the activity; a later press only shows the hint
		// again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			showStringToastMsg("再按一次退出应用！");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {

		Intent intent = new Intent(MainActivity.this, BlueToothService.class);
		stopService(intent);
		unregisterReceiver(scanBroadcastReceiver);
		timer.cancel();

		super.onDestroy();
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

	/**
	 * Moving forward replaces this screen with the personal center; moving back only shows a hint
	 * that this is the first page.
	 */
	@Override
	public void showNext() {

		startActivityAndFinishSelf(MyselfActivity.class);
	}

	@Override
	public void showPre() {
		Toast.makeText(getApplicationContext(), "已经是第一页哦！",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class ScanBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (isExist) {
				// With the dialog open, the code goes into the dialog's input and its submit
				// button is clicked in code. Then the main field's current text is queried.
				if (expressDialog.isShowing()) {// 扫描第N单
					String text = intent.getExtras().getString("code");
					if (expressDialog != null && expressDialog.isShowing()) {
						EditText editText = (EditText) expressDialog
								.findViewById(R.id.inputView);
						editText.setText(text);
						TextView submitBtn = (TextView) expressDialog
								.findViewById(R.id.submitBtn);
						submitBtn.performClick();
						query(expressEdittext.getText().toString().trim());
					}
				} else {// 扫描单号框的快递单号

					// With no dialog open, the scanned code replaces the main field and is queried
					// straight away.
					String text = intent.getExtras().getString("code");
					expressEdittext.setText(text);
					query(expressEdittext.getText().toString().trim());
				}
			}
		}
	}

	private ExpressDialog expressDialog = null;;

	private void showexpressDialog() {
		expressDialog.setOnExpressDialogListener(this);
		expressDialog.show();
	}

	@Override
	public void onCancelClick() {
		/** do nothing **/
	}

	@Override
	public void onConfirmClick(String code) {
		// A confirmed code only fills the field; no request is sent until query runs.
		expressEdittext.setText(code);
	}

	@Override
	public void onScanClick() {
		Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
		startActivityForResult(intent, 120);
	}

	/**
	 * 查询
	 */
	private void query(String express) {
		// Empty input shows a toast and sends no request.
		if (express.equals("")) {
			showStringToastMsg("单号不能为空");
			return;
		} else {
			AjaxParams params = new AjaxParams();
			params.put("express", express);
			// HTTP_URL comes from the base class; the number is sent as the "express" form field.
			String URL = HTTP_URL+"/wuxi/searchDeliver.do";
			System.out.println(URL + "URL");
			PDAApplication.http.post(URL, params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					System.out.println("tttttt" + t.toString());
					JSONObject obj;
					try {
						obj = new JSONObject(t.toString());
						List<RunningRecord> list = new ArrayList<RunningRecord>();
						// result_code 0 with a non-empty "data" array opens QueryActivity with one
						// record per element. Code 0 with a missing or empty array opens nothing.
						// Any other code opens QueryActivity with an empty list.
						if (obj.getInt("result_code") == 0) {
							JSONArray array = obj.optJSONArray("data");
							if (array != null && array.length() > 0) {
								JSONObject object;
								for (int i = 0; i < array.length(); i++) {
									object = array.optJSONObject(i);
									Log.i("tag", "object -->" + object);
									// Each array element is turned back into a JSON string so
									// JsonParser can map it onto RunningRecord.
									RunningRecord model = JsonParser
											.deserializeFromJson(
													object.toString(),
													RunningRecord.class);

									list.add(model);
								}
								System.out.println("list" + list.toString());
								ToastUtil.showToast(MainActivity.this,
										"有单号信息");
								Intent intent = new Intent(MainActivity.this,
										QueryActivity.class);
								// Passing the list as a Serializable extra requires RunningRecord
								// to be serializable as well.
								intent.putExtra("list", (Serializable) list);
								startActivity(intent);

							}
						}else{
							ToastUtil.showToast(MainActivity.this,
									"找不到单号信息");
							Intent intent = new Intent(MainActivity.this,
									QueryActivity.class);
							intent.putExtra("list", (Serializable) list);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
				}

			});
		}
	}
}
