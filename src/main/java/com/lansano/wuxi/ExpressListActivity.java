/*
 * Shows the logged-in user's locally stored parcel records for one operation type, chosen by the
 * "type" extra, and submits new waybill numbers for that type. A number can be typed in, entered
 * in the input dialog, read by the camera scanner (request code 1023) or received from a scanner
 * broadcast. Every one of these paths fills expressEdit and clicks btn_add, so onClick and
 * onResponse are the single entry point. Type 0 checks the number first, types 4 and 5 hand off to
 * other screens, and types 1 to 3 post in postdata, storing an ExpressData row and reloading the
 * list on success. The distribution flow temporarily rewrites the shared type and isrequest
 * fields.
 */
package com.lansano.wuxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.library.capture.CaptureActivity;
import com.lansano.library.capture.ExpressDialog;
import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.adapter.ExpressListAdapter;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.database.ExpressDao;
import com.lansano.wuxi.database.ExpressData;
import com.lansano.wuxi.model.AddresseeData;
import com.lansano.wuxi.util.DateUtil;
import com.lansano.wuxi.util.ValidateUtil;
import com.lansano.wuxi.widget.TitleView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExpressListActivity extends BaseActivity implements View.OnClickListener, ExpressDialog.ExpressDialogListener{

    //扫描广播接收者
    private ScanBroadcastReceiver scanBroadcastReceiver;

	/** 0 = 收件; 1 = 到件; 2 = 发件 ; 3 = 派件 ; 4 = 签收; 5 = 问题件*/
	private int type = 0;
	private TitleView titleView;
	private String titleText = "";//标题文本
	private ListView listview = null;
	private ExpressListAdapter adapter = null;
	private List<ExpressData> list = null;
	private View listview_head = null;
	private View btn_add = null;
	private EditText expressEdit = null;
	private TextView express_num = null;
	private TextView potType = null;
	private String potText = null;
	/**
	 * Set from the "newpot" value of the send-detail lookup in the type 2 flow.
	 */
	private String lastPO = "";
	/**
	 * Holds the type 1 arrival request; the other branches build local requests.
	 */
	private Request request = null;
	
	/**
	 * Overwritten with each postdata branch's endpoint before its request is built.
	 */
	private String URL = ""; 
	List<Map<String, String>> listData = new ArrayList<Map<String, String>>(); 
	
	//是否在前台显示
	private boolean isExist = true;
	//判断是否发送请求
	private boolean isrequest = true;

	//操作弹窗
	private ExpressDialog expressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_list);
		// Missing extra gives 0. The switch only sets labels, so a value outside 1 to 5 keeps the
		// type 0 labels but stays in type, reaches postdata through onResponse and matches no
		// branch there.
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 1:
			titleText = "到件";
			potText = "到件网点";
			break;
		case 2:
			titleText = "发件";
			potText = "发件网点";
			break;
		case 3:
			titleText = "派件";
			potText = "派件网点";
			break;
		case 4:
			titleText = "签收";
			potText = "签收网点";
			break;
		case 5:
			titleText = "问题件";
			potText = "问题件网点";
			break;

		default:
			titleText = "收件";
			potText = "收件网点";
			break;
		}
		
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		findViewById(R.id.reBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.reScan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CaptureActivity.launcherActivity(ExpressListActivity.this, 1023);
			}
		});
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle(titleText);
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

			@Override
			public void onBack() {
				exitActivity();
			}
		});
		titleView.setFunctionText("输入").setOnFunctionListener(new TitleView.FunctionListener() {

			@Override
			public void onFunction() {
				showexpressDialog();
			}
		});

        // The count label, site label, input field and add button all live in this header, not in
        // the activity layout.
        listview_head = LayoutInflater.from(this).inflate(R.layout.activity_express_list_header, null);
		express_num = (TextView) listview_head.findViewById(R.id.express_num);
		potType = (TextView) listview_head.findViewById(R.id.potType);
		potType.setText(potText);
		expressEdit = (EditText) listview_head.findViewById(R.id.express);
		btn_add = listview_head.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview);
		// The header is added before setAdapter, an order ListView required on older platform
		// versions.
		listview.addHeaderView(listview_head);
		// list is still null here; updateView below loads the real rows, which is why the adapter
		// must exist before it is called.
		adapter = new ExpressListAdapter(this, list);
		listview.setAdapter(adapter);
		updateView();

		//初始化扫描枪
        initScaner();
	}

	/**
     * 初始化扫描枪
     */
	private void initScaner() {
        //注册广播接收者  需要发送的广播
        scanBroadcastReceiver = new ScanBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mivevio.scancode");
        // Registered from onCreate and unregistered in onDestroy, so one receiver lives for the
        // whole activity.
        registerReceiver(scanBroadcastReceiver, intentFilter);
	}
	
	/**
	 * 获取Overflow menu(右上方菜单）
	 */
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Forces the private static field false by reflection; if the field doesn't exist,
			// getDeclaredField throws and the catch only prints the stack trace.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新视图
	 */
	private void updateView() {
		String username = AppCache.getString("username");
		// Replaces list with a fresh database query for the current username and the current value
		// of type on every call.
		list = new ExpressDao(this).listByExpressType(username, type);
		adapter.updateView(list);
		// A null result from the DAO shows a count of 0.
		int count = list == null ? 0 : list.size();
		express_num.setText(count + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			String text = expressEdit.getText().toString();
			// Only emptiness is checked; onResponse reads the text again, so every caller sets
			// expressEdit before clicking.
			if (!TextUtils.isEmpty(text)) {
				onResponse();
			}else {
				showStringToastMsg("请输入单号");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 回退键
	 */
	@Override
	public void onBackPressed() {
		exitActivity();
	}
	
	private void exitActivity() {
		finish();
	}

	private void checkExpress() {
		// Uses its own local URL and request, leaving the URL and request fields untouched.
		String URL = HTTP_URL + "/wuxi/checkExpressExist.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("express", expressEdit.getText().toString());
		Request request = new Request(URL, map);
		request.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				// Code 0 means the lookup ran; any other code shows the server's message.
				int resultCode = result.optInt("result_code");
				if(resultCode == 0) {
					boolean exist = result.optBoolean("exist");
					if(exist) {
						//已收件 不做操作
						showStringToastMsg("该快件已收件");
					}else {
						if(type == 0) {
							// The detail screen gets a new AddresseeData holding only the number,
							// with type "new". Request code 0 means its RESULT_OK reloads the list
							// in onActivityResult.
							Intent mIntent = new Intent(ExpressListActivity.this, ExpressDetailActivity.class);
							AddresseeData model = new AddresseeData();
							model.setExpress(expressEdit.getText().toString());
							mIntent.putExtra("data", model);
							mIntent.putExtra("type", "new");
							ExpressListActivity.this.startActivityForResult(mIntent, 0);
						}
					}
				}else {
					showStringToastMsg(result.optString("message"));
				}
			}
			@Override
			public void onFailure(AppException e) {
				super.onFailure(e);
				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}
		});
		requestManager.addRequest(request);
		// Shown after queueing; both callbacks hide it.
		showLoadingDialog();
	}

	private void onResponse() {
		String code = expressEdit.getText().toString();
		// Types 0, 4 and 5 hand off elsewhere and the rest go to postdata. The sign-for and
		// problem screens get the raw number and return with request code 0.
		if(type == 0) {//收件
			checkExpress();
		}else if(type == 4) {//签收
            Intent mIntent = new Intent(this, SignforActivity.class);
            mIntent.putExtra("data", code);
            startActivityForResult(mIntent, 0);
		}else if(type == 5) {//问题件
            Intent mIntent = new Intent(this, ProblemActivity.class);
            mIntent.putExtra("data", code);
            startActivityForResult(mIntent, 0);
        }else {
			  postdata(code);
		}
	}


	//提交网络
	private void postdata(final String code){
		// Arrival is reached directly for type 1 and, as a make-up step, from the distribution
		// branch below.
		if(type == 1) {//到件
			URL = HTTP_URL + "/wuxi/insertRunningRecord.do";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("express", code);
			map.put("newpot", AppCache.getString("wangdian"));
			map.put("courier", AppCache.getString("courier"));
			map.put("plate", AppCache.getString("plate"));
			map.put("phone", AppCache.getString("phonenumber"));
			request = new Request(URL, map);
			request.setCallback(new Callback() {
				@Override
				public void onSuccess(JSONObject result) {
					hideLoadingDialog();
					int resultCode = result.optInt("result_code");
					if (resultCode == 0) {
						showStringToastMsg("上传成功");
						String express = code;
						String pot = AppCache.getString("wangdian");
						String create_time = DateUtil.getCurrentTimeStr(new Date());
						String username = AppCache.getString("username");
						// The row is stored as expressType 1. During a make-up arrival, type is
						// already back at 3 when this runs, so updateView reloads type 3 rows and
						// this row isn't shown.
						ExpressData model = new ExpressData();
						model.setExpress(express);
						model.setPot(pot);
						model.setCreate_time(create_time);
						model.setUsername(username);
						model.setExpressType(1);
						model.setCreate_date(DateUtil.getDate(new Date()));

						new ExpressDao(ExpressListActivity.this).add(model);
						setResult(RESULT_OK);
						updateView();
						// isrequest is false only after the distribution branch saw the
						// missing-arrival message. Since type is 3 again, this call resends the
						// distribution and isrequest is reset first so it does so only once.
						if (!isrequest) {//补做的到件已上传，再重新派件
							isrequest = true;
							postdata(code);
						}
					}else {
						showStringToastMsg("到件失败，请检查");
					}
				}

				@Override
				public void onFailure(AppException e) {
					super.onFailure(e);
					hideLoadingDialog();
					showStringToastMsg("到件失败，请检查");
				}
			});
			requestManager.addRequest(request);
			showLoadingDialog();
		}
		else if(type == 2) {//发件
			// Step one asks the send-detail endpoint. Only result_code 0 or 200001 continues to
			// sendDeliver; anything else ends with a not-found toast.
			URL = HTTP_URL + "/wuxi/sendDeliverForDetail.do";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("express", code);
			map.put("wangdian", AppCache.getString("wangdian"));
			map.put("classify", AppCache.getString("classify"));
			Request request = new Request(URL, map);
			request.setCallback(new Callback() {
				@Override
				public void onSuccess(JSONObject result) {
					hideLoadingDialog();
					if(result.optInt("result_code") == 0 || result.optInt("result_code") == 200001 ) {
						JSONObject obj = result.optJSONObject("data");
						lastPO = ValidateUtil.isCacheNotEmpty(obj.optString("newpot"));
					}
					else{
						showStringToastMsg("找不到单号记录");
						return;
					}
					String URL = HTTP_URL + "/wuxi/sendDeliver.do";
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("express", code);
					map.put("wangdian", AppCache.getString("wangdian"));
					map.put("classify", AppCache.getString("classify"));
					map.put("courier", AppCache.getString("courier"));
					map.put("phonenumber", AppCache.getString("phonenumber"));
					// The second request is queued without showing the loading dialog again; the
					// first callback already hid it.
					Request request = new Request(URL, map);
					request.setCallback(new Callback() {
						@Override
						public void onSuccess(JSONObject result) {
							hideLoadingDialog();
							int resultCode = result.optInt("result_code");
							 if(resultCode == 0) {
								showStringToastMsg("发件成功!");
								String express = code;
								String pot = AppCache.getString("wangdian");
								String create_time = DateUtil.getCurrentTimeStr(new Date());
								String username = AppCache.getString("username");
								ExpressData model = new ExpressData();
								model.setExpress(express);
								model.setPot(pot);
								model.setCreate_time(create_time);
								model.setUsername(username);
								// Stored as expressType 2, matching the list this screen shows.
								model.setExpressType(2);
								model.setCreate_date(DateUtil.getDate(new Date()));

								new ExpressDao(ExpressListActivity.this).add(model);
								setResult(RESULT_OK);
								updateView();
							}else {
								showStringToastMsg("发件失败");
							}
						}
						@Override
						public void onFailure(AppException e) {
							super.onFailure(e);
							hideLoadingDialog();
							showStringToastMsg("发件失败");
						}
					});
					requestManager.addRequest(request);
				}
				
				@Override
				public void onFailure(AppException e) {
					super.onFailure(e);
					hideLoadingDialog();
					showStringToastMsg(e.toString());
				}
			});
			requestManager.addRequest(request);
			showLoadingDialog();
			
		}else if(type == 3) {//派件
			// The distribution request carries courier, site, classify, phone and plate from
			// AppCache.
			URL = HTTP_URL + "/wuxi/distributeDeliver.do";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("express", code);
			map.put("courier", AppCache.getString("courier"));
			map.put("wangdian", AppCache.getString("wangdian"));
			map.put("classify", AppCache.getString("classify"));
			map.put("phonenumber", AppCache.getString("phonenumber"));
			map.put("plate", AppCache.getString("plate"));

			Request request = new Request(URL, map);
			request.setCallback(new Callback() {
				@Override
				public void onSuccess(JSONObject result) {
					hideLoadingDialog();
					int resultCode = result.optInt("result_code");
					if (resultCode == 0) {
						showStringToastMsg("派件成功");
						String express = code;
						String pot = AppCache.getString("wangdian");
						String create_time = DateUtil.getCurrentTimeStr(new Date());
						String username = AppCache.getString("username");
						ExpressData model = new ExpressData();
						model.setExpress(express);
						model.setPot(pot);
						model.setCreate_time(create_time);
						model.setUsername(username);
						model.setExpressType(3);
						model.setCreate_date(DateUtil.getDate(new Date()));

						new ExpressDao(ExpressListActivity.this).add(model);
						setResult(RESULT_OK);
						updateView();
					}else if(result.optString("message").equals("未做到件扫描，不能派件")) {
						//先补做到件，再重新派件
						isrequest = false;
						// This exact-message check runs before the resultCode == 1 check. type is
						// 1 only during the synchronous postdata call, which queues the arrival
						// request, and is back to 3 before that request completes. isrequest =
						// false tells the arrival callback to resend the distribution.
						type = 1;
						postdata(code);
						type = 3;
					}
					else if(resultCode == 1){
						// Reached only for code 1 without the missing-arrival message.
						showStringToastMsg(result.optString("message"));
					}
					else {
						showStringToastMsg("派件失败，请检查");
					}
				}
				@Override
				public void onFailure(AppException e) {
					super.onFailure(e);
					hideLoadingDialog();
					showStringToastMsg("派件失败，请检查");
				}
			});
			requestManager.addRequest(request);
			showLoadingDialog();
		}

	}

	/**
	 * 响应其他界面操作事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//判断是否扫描完成
		if(requestCode == 1023 && resultCode == RESULT_OK) {
			// Scanner output is submitted through the same button path as typed input.
			String code = data.getStringExtra("data");
			expressEdit.setText(code);
			btn_add.performClick();
		}else if(resultCode == RESULT_OK) {
			// Any other RESULT_OK comes from the detail, sign-for or problem screens, all started
			// with request code 0.
			expressEdit.setText("");
			updateView();
		}
	}

	/**
	 * 删除广播注册
	 */
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initScaner.
		unregisterReceiver(scanBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 启动Activity
	 * 
	 * @param context
	 */
	public static void launchActivity(Context context, int type) {
		// onCreate reads this extra back.
		Intent mIntent = new Intent(context, ExpressListActivity.class);
		mIntent.putExtra("type", type);
		context.startActivity(mIntent);
	}


	/**
	 * 显示操作框
	 */
	private void showexpressDialog() {
		// A new dialog is built on each call; its confirm and scan callbacks below feed the usual
		// input path.
		expressDialog = new ExpressDialog(this);
		expressDialog.setOnExpressDialogListener(this);
		expressDialog.show();
	}

	@Override
	public void onCancelClick() {

	}
	@Override
	public void onConfirmClick(String code) {
		expressEdit.setText(code);
		// Submits the dialog's code exactly like a typed entry.
		btn_add.performClick();
	}

	@Override
	public void onScanClick() {
		// Same request code as the title-bar scan button, so onActivityResult handles both alike.
		CaptureActivity.launcherActivity(this, 1023);

	}

	/**
	 * 界面激活
	 */
	@Override
	protected void onResume() {
		isExist = true;
		super.onResume();
	}
	
	/**
	 * 界面停止
	 */
	@Override
	protected void onPause() {
		// isExist is cleared here so the receiver ignores broadcasts while another screen is in
		// front.
		isExist = false;
		super.onPause();
	}
	/**
	 * 接收其他程序通过广播传输的数据
	 */
	class ScanBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(isExist) {
				Bundle bunde = intent.getExtras();
				// The barcode comes from the broadcast's "code" extra and is submitted like a
				// manual entry.
				String scanResult = bunde.getString("code");//条码内容
				expressEdit.setText(scanResult);
				btn_add.performClick();
			}

		}

	}
}
