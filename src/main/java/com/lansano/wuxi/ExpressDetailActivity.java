/*
 * Records the pickup of one parcel: the tracking number arrives in an AddresseeData from the
 * launching intent and can be replaced by manual entry in ExpressDialog, by the camera capture
 * screen (request code 110) or by a scanner broadcast that fills and submits that dialog. Sender
 * and recipient regions start from the shared preferences and are changed through CityDialog; both
 * are kept as "province/city/area" strings that post splits back into three fields. Weight can be
 * typed, or filled from Bluetooth readings delivered by BlueToothService broadcasts or by the
 * Connector built in registReceiver. Submitting sends the form plus courier values from AppCache
 * to insertRecieve.do, and on result_code 0 stores a local ExpressData record and finishes with
 * RESULT_OK; a station list from queryPot.do fills the receiving-point popup.
 */
package com.lansano.wuxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lansano.bluetooth.library.BluetoothDialog;
import com.lansano.bluetooth.library.ConnectionListener;
import com.lansano.bluetooth.library.Connector;
import com.lansano.library.capture.CaptureActivity;
import com.lansano.library.capture.ExpressDialog;
import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.database.ExpressDao;
import com.lansano.wuxi.database.ExpressData;
import com.lansano.wuxi.model.AddresseeData;
import com.lansano.wuxi.service.BlueToothService;
import com.lansano.wuxi.util.DateUtil;
import com.lansano.wuxi.util.ValidateUtil;
import com.lansano.wuxi.widget.CityDialog;
import com.lansano.wuxi.widget.TitleView;
import com.lansano.wuxi.widget.spiner.AbstractSpinerAdapter;
import com.lansano.wuxi.widget.spiner.SpinerPopWindow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收件界面
 */
public class ExpressDetailActivity extends BaseActivity implements
		View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener,
		ExpressDialog.ExpressDialogListener {
	/**
	 * Tags passed to LocationCache.setMtype so the cache knows whether the open city picker edits
	 * the sender region (ONE) or the recipient region (TWO).
	 */
	private final String ONE = "one";
	private final String TWO = "two";

	/**
	 * 当前发送人区域
	 **/
	private String sendcityText = "";
	/**
	 * 当前接收人区域
	 **/
	private String addresseecityText = "";

	private TitleView titleView;

	/**
	 * Parcel being received, read from the intent extra "data" in onCreate; initData dereferences
	 * it at once, so the launching intent must carry one (launchActivity supplies an empty
	 * AddresseeData).
	 */
	private AddresseeData data;
	/**
	 * Holds the region picks from both city pickers; deleCache clears both sets in onDestroy.
	 */
	private LocationCache lc;

	private EditText goodsWeight = null;
	private EditText frightfee = null;
	/**
	 * Filled with bonded devices by searchDevice and replaced by an empty list each time discovery
	 * starts; the device dialog is fed separately.
	 */
	private ArrayList<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();

	private final int BLUETOOTH_REQUEST_CODE = 100;

	/**
	 * Last device the Connector reported as connected; onDestroy removes its bond when it is set
	 * and the adapter is enabled.
	 */
	private BluetoothDevice bluetoothDevice = null;
	private BluetoothDialog dialog = null;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Guards showDialog so only one 10-second discovery timeout is posted per scan; scanRunnable
	 * and onStartConnecting set it back to false.
	 */
	private boolean isScaning = false;
	private Handler handler = new Handler();
	/**
	 * Timeout posted by showDialog 10 s after a scan starts: stops discovery and restores the
	 * dialog title. It relies on mBluetoothAdapter, which openBluetooth assigns before any scan
	 * begins.
	 */
	private Runnable scanRunnable = new Runnable() {

		@Override
		public void run() {
			mBluetoothAdapter.cancelDiscovery();
			isScaning = false;
			setTitleText("蓝牙设备列表");

		}
	};

	/**
	 * Built only by createSelectPot, so it is null until the loadPot request has returned through
	 * one of its callbacks.
	 */
	private SpinerPopWindow mSpinerPopWindow;
	private TextView changeView;
	private TextView numberView;

	/**
	 * Progress dialog and Connector are created together in registReceiver; connectDevice,
	 * autoConnect and onDestroy use mConnector afterwards.
	 */
	private ProgressDialog mConnectingDlg;
	private Connector mConnector;

	/**
	 * 保存发件人数据
	 **/
	private EditText sendMsgView;
	private EditText sendphoneView;
	private TextView sendcityView;
	private EditText sendaddView;

	private EditText addresseeMsgView;
	private EditText addresseephoneView;
	private TextView addresseecityView;
	private EditText addresseeaddView;

	private EditText goodsmsgView;
	private EditText remarksView;

	/**
	 * Most recent number-entry dialog; ScanBroadcastReceiver writes into it only while it is
	 * showing.
	 */
	private ExpressDialog expressDialog = null;

	protected CityDialog cityDialog;
	private ScanBroadcastReceiver scanBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresseemsg);
		data = (AddresseeData) getIntent().getSerializableExtra("data");
		// initView must run before initData, because initData writes into views that initView
		// looks up.
		initView();
		initData();
		registBlueToothServiceReceiver();
		initScaner();
		
	}

	private void initScaner() {
		// The receiver stays registered for the activity's lifetime and is unregistered in
		// onDestroy.
		scanBroadcastReceiver = new ScanBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mivevio.scancode");
		registerReceiver(scanBroadcastReceiver, intentFilter);
	}

	/**
	 * TODO(初始化View)
	 * 
	 *
	 */
	private void initView() {
		lc = new LocationCache();
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("收件");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

			@Override
			public void onBack() {
				finish();
			}
		});
		// Title-bar button that starts the Bluetooth flow; showblueTooth hides it again whenever
		// BlueToothService is running.
		TextView functionBtn = titleView.getFunctionView();
		functionBtn.setVisibility(View.VISIBLE);
		functionBtn.setText("连接蓝牙");
		functionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openBluetooth();
			}
		});

		numberView = (TextView) findViewById(R.id.numbertext);

		sendMsgView = (EditText) findViewById(R.id.sendmsg);
		sendphoneView = (EditText) findViewById(R.id.sendphone);
		addresseeMsgView = (EditText) findViewById(R.id.addresseemsg);
		addresseephoneView = (EditText) findViewById(R.id.addresseephone);
		sendcityView = (TextView) findViewById(R.id.sendcity);
		sendcityView.setOnClickListener(this);
		sendaddView = (EditText) findViewById(R.id.sendadd);
		addresseecityView = (TextView) findViewById(R.id.addcity);
		addresseecityView.setOnClickListener(this);
		addresseeaddView = (EditText) findViewById(R.id.addadd);
		goodsmsgView = (EditText) findViewById(R.id.goodsmsg);
		remarksView = (EditText) findViewById(R.id.remarks);

		findViewById(R.id.post).setOnClickListener(this);
		findViewById(R.id.repetition).setOnClickListener(this);
		goodsWeight = (EditText) findViewById(R.id.goodsWeight);
		frightfee = (EditText) findViewById(R.id.frightfee);
		changeView = (TextView) findViewById(R.id.spiner);
		changeView.setOnClickListener(this);
		// Default receiving point, also the second entry createSelectPot puts into potList.
		changeView.setText("分拨中心");
	}

	/**
	 * TODO(初始化Data)
	 * 
	 *
	 */
	private void initData() {
		numberView.setText(data.getExpress());

		// Sender and recipient start from the same three preference values, joined in the "a/b/c"
		// shape that post splits. Example: province A, city B, town C gives "A/B/C"; with none
		// stored the text is "//", which still splits into three empty parts.
		sendcityText = sp.getString("province", "") + "/"
				+ sp.getString("city", "") + "/" + sp.getString("town", "");
		sendcityView.setText(sendcityText);

		addresseecityText = sp.getString("province", "") + "/"
				+ sp.getString("city", "") + "/" + sp.getString("town", "");
		addresseecityView.setText(addresseecityText);
		
		// Starts the station request and shows the loading dialog; the popup exists only after the
		// callback runs.
		loadPot();
	}

	/**
	 * 删除地址缓存
	 */
	private void deleCache() {
		// Clears the sender region set first, then the recipient set, so no pick outlives the
		// activity in LocationCache.
		lc.setMprovinceInt("");
		lc.setMcityInt("");
		lc.setMareaInt("");

		lc.setTwoareaInt("");
		lc.setTwocityInt("");
		lc.setTwoprovinceInt("");
	}

	@Override
	protected void onDestroy() {
		deleCache();
		// Bond removal needs an enabled adapter, so it is skipped if the user turned Bluetooth
		// off. The two receivers unregistered here are the ones registered in onCreate.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
				&& bluetoothDevice != null) {
			unpairDevice(bluetoothDevice);
		}
		unregisterReceiver(blueToothServiceReceiver);
		if (mConnector != null) {
			mConnector.resetConnector();
		}
		unregisterReceiver(scanBroadcastReceiver);
		super.onDestroy();
	}

	private void openBluetooth() {
		// Three cases: no adapter shows a toast, a disabled adapter asks the user to enable it,
		// and an enabled one starts BlueToothService; this path does not call registReceiver.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "该设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
		} else if (!mBluetoothAdapter.isEnabled()) {
			startBluetooth();
		} else {
			Intent service = new Intent(this, BlueToothService.class);
			startService(service);
		}
	}

	private void registReceiver() {
		// Builds the connecting dialog and a Connector whose callbacks drive the UI, registers
		// mReceiver for discovery and bond broadcasts, then searchDevice opens the device list and
		// starts discovery. Every error, failure, cancel and disconnect callback resets the
		// connector so a new attempt starts clean.
		mConnectingDlg = new ProgressDialog(this);
		mConnectingDlg.setMessage("正在连接蓝牙设备...");
		mConnectingDlg.setCancelable(false);
		mConnector = new Connector(new ConnectionListener() {

			@Override
			public void onError(String error) {
				showToast(error);
				mConnector.resetConnector();
			}

			@Override
			public void onStartConnecting() {
				mConnectingDlg.show();
				// Discovery is stopped once a connection attempt begins, and isScaning is cleared
				// so a later showDialog can post a fresh timeout.
				mBluetoothAdapter.cancelDiscovery();
				isScaning = false;
				setTitleText("蓝牙设备列表");
			}

			@Override
			public void onConnectionSuccess(BluetoothDevice device) {
				mConnectingDlg.dismiss();
				showToast("连接成功");
				bluetoothDevice = device;
				// The dialog is told which device is connected so it can mark it in its list.
				dialog.setConnectedDevice(bluetoothDevice);
			}

			@Override
			public void onRecieveData(double value) {
				// Each reading replaces the weight field, e.g. 1.5 becomes the text "1.5".
				goodsWeight.setText("" + value);
			}

			@Override
			public void onRecieveError() {
				mConnector.resetConnector();
			}

			@Override
			public void onParseRecieveError() {
			}

			@Override
			public void onConnectionFailed(String error) {
				mConnectingDlg.dismiss();
				showToast("连接失败");
				mConnector.resetConnector();
			}

			@Override
			public void onConnectionCancelled() {
				mConnectingDlg.dismiss();
				mConnector.resetConnector();
			}

			@Override
			public void onDisconnected() {
				mConnector.resetConnector();
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 配对状态改变广播

		registerReceiver(mReceiver, filter);

		searchDevice();
	}

	private void startBluetooth() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请先开启蓝牙功能");
		builder.setIcon(R.drawable.logout_warning);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The enable request uses code 100, which onActivityResult has no case for, so
				// after enabling the user taps the connect button again.
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, BLUETOOTH_REQUEST_CODE);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int arg1) {
			}
		});
		builder.create().show();
	}

	/**
	 * TODO(监听非EditText点击)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the keyboard is hidden when ValidateUtil decides the touch left the focused
		// field, then normal dispatch runs. Other actions use the same window-then-onTouchEvent
		// order that Activity's default dispatch uses for them.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ValidateUtil.isShouldHideInput(v, ev)) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Posting needs a non-blank tracking number; an empty weight asks for confirmation through
		// weightIsNull first. Region strings come from the stored fields rather than from the
		// views.
		case R.id.post: // 发布
			if (data == null || data.getExpress() == null
					|| data.getExpress().trim().equals("")) {
				// 提示信息
				showStringToastMsg("请扫描获取单号");
			} else {
				String weight = goodsWeight.getText().toString();
				if (weight == null || weight.trim().equals("")) {
					weightIsNull();
				} else {
					post(sendMsgView.getText().toString().trim(),
							sendphoneView.getText().toString().trim(),
							sendcityText, sendaddView.getText().toString()
									.trim(), addresseeMsgView.getText()
									.toString().trim(), addresseephoneView
									.getText().toString().trim(),
							addresseecityText, addresseeaddView.getText()
									.toString().trim(), goodsmsgView.getText()
									.toString().trim(), remarksView.getText()
									.toString().trim());
				}
			}
			break;
		case R.id.spiner:
			// The popup is made as wide as its anchor before dropping below it.
			mSpinerPopWindow.setWidth(changeView.getWidth());
			mSpinerPopWindow.showAsDropDown(changeView);
			break;
		case R.id.sendcity:
			// The side is set before the picker opens; onSure then stores the pick in
			// LocationCache and rebuilds the "province/city/area" string for that side.
			lc.setMtype(ONE);
			cityDialog = new CityDialog(ExpressDetailActivity.this, new CityDialog.SureListener(){

				@Override
				public void onSure(String province, String city, String area) {
					cache(province, city, area);
					sendcityText = province + "/" + city + "/" + area;
					sendcityView.setText(sendcityText);
				}
			});
			cityDialog.show();
			break;
		case R.id.addcity:
			lc.setMtype(TWO);
			cityDialog = new CityDialog(ExpressDetailActivity.this, new CityDialog.SureListener(){

				@Override
				public void onSure(String province, String city, String area) {
					twocache(province, city, area);
					addresseecityText = province + "/" + city + "/" + area;
					addresseecityView.setText(addresseecityText);
				}
			});
			cityDialog.show();
			break;
		case R.id.repetition:// 修改单号
			showexpressDialog();
			break;
		}
	}

	/**
	 * Stores the sender-side pick; twocache below is the recipient-side counterpart.
	 */
	private void cache(String province,String city,String area) {
		lc.setMprovinceInt(province);
		lc.setMcityInt(city);
		lc.setMareaInt(area);
	}

	private void twocache(String province,String city,String area) {
		lc.setTwoprovinceInt(province);
		lc.setTwocityInt(city);
		lc.setTwoareaInt(area);
	}

	private void weightIsNull() {
		// "Continue" posts the same trimmed fields as the direct path in onClick, with an empty
		// weight; "Cancel" does nothing and leaves the form as it is.
		showIOSdialog("提示", "单据没有称入重量，是否仍要提交？", "继续提交",
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						post(sendMsgView.getText().toString().trim(),
								sendphoneView.getText().toString().trim(),
								sendcityText,
								sendaddView.getText().toString().trim(),
								addresseeMsgView.getText().toString().trim(),
								addresseephoneView.getText().toString().trim(),
								addresseecityText, addresseeaddView.getText()
										.toString().trim(), goodsmsgView
										.getText().toString().trim(),
								remarksView.getText().toString().trim());
					}
				}, "取消", new View.OnClickListener() {

					@Override
					public void onClick(View view) {
					}
				});
	}

	private void post(String sendMsg, String sendphone, String sendcity,
			String sendadd, String addresseeMsg, String addresseephone,
			String addresseecity, String addresseeadd, String goodsmsg,
			String remarks) {
		// Both sources join three parts with "/", so the split yields at least three entries;
		// limit -1 keeps trailing empties, e.g. "A/B/" gives ["A","B",""]. Null or blank input
		// falls back to three empty strings.
		String[] sendcitys;
		if (sendcity != null && !sendcity.trim().equals("")) {
			sendcitys = sendcity.split("/", -1);
		} else {
			sendcitys = new String[] { "", "", "" };
		}

		String[] addresseecitys;
		if (addresseecity != null && !addresseecity.trim().equals("")) {
			addresseecitys = addresseecity.split("/", -1);
		} else {
			addresseecitys = new String[] { "", "", "" };
		}

		// Request parameters for the pickup record; keys are sent exactly as written here.
		Map<String, String> map = new HashMap<String, String>();
		map.put("express", data.getExpress());

		map.put("sender", sendMsg);
		map.put("sendphone", sendphone);
		map.put("province", sendcitys[0]);
		map.put("city", sendcitys[1]);
		map.put("town", sendcitys[2]);
		map.put("address", sendadd);

		map.put("rename", addresseeMsg);
		map.put("rephone", addresseephone);
		map.put("reprovince", addresseecitys[0]);
		map.put("recity", addresseecitys[1]);
		map.put("retown", addresseecitys[2]);
		map.put("readdress", addresseeadd);

		map.put("huopin", goodsmsg);
		map.put("note", remarks);

		// Courier identity comes from AppCache, not from the form.
		map.put("wangdian", AppCache.getString("wangdian"));
		map.put("courier", AppCache.getString("courier"));
		map.put("couphone", AppCache.getString("phonenumber"));
		// Weight is read again from the view and may be empty when the user confirmed through
		// weightIsNull.
		map.put("weight", goodsWeight.getText().toString());
		map.put("frightfee", frightfee.getText().toString());
		// Receiving point is the current spinner text: the default, the blank first entry, or a
		// station from queryPot.do.
		map.put("receivepot", changeView.getText().toString());

		Request request = new Request(HTTP_URL + "/wuxi/insertRecieve.do", map);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				// optInt returns 0 when the key is missing, so a reply without result_code is also
				// treated as success.
				if (result.optInt("result_code") == 0) {
					//提示信息
					showStringToastMsg("收件成功");
					
					// Stores a local record of type 0 with the current timestamp and date plus
					// station and user from AppCache, then returns RESULT_OK to the caller.
					String express = ExpressDetailActivity.this.data.getExpress();
					String pot = AppCache.getString("wangdian");
					String create_time = DateUtil.getCurrentTimeStr(new Date());
					String username = AppCache.getString("username");
					ExpressData expressdata = new ExpressData();
					expressdata.setExpress(express);
					expressdata.setPot(pot);
					expressdata.setCreate_time(create_time);
					expressdata.setUsername(username);
					expressdata.setExpressType(0);
					expressdata.setCreate_date(DateUtil.getDate(new Date()));
					new ExpressDao(ExpressDetailActivity.this).add(expressdata);

					setResult(RESULT_OK);
					finish();
				} else {
					showStringToastMsg("收件失败");
				}
			}

			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				hideLoadingDialog();
				// "OK" keeps the form open so the user can retry; "Cancel" closes the activity.
				showIOSdialog("提示", "收件信息发布失败", "确定", new View.OnClickListener() {

					@Override
					public void onClick(View view) {

					}
				}, "取消", new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}
		});
		// The request is queued first and the loading dialog shown after; each callback hides it.
		requestManager.addRequest(request);
		showLoadingDialog();
	}
	
	/**
	 * TODO(获取服务端站点)
	 * 
	 */
	public void loadPot(){
		// Sends an empty parameter map. Every callback branch calls createSelectPot, null on
		// failure, so the popup exists after any reply.
		String url = HTTP_URL + "/wuxi/queryPot.do";

		Map<String, String> params = new HashMap<String, String>();
		Request request = new Request(url, params);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				if (result.optInt("result_code") == 0) {
					JSONArray array = result.optJSONArray("data");
					createSelectPot(array);
				} else {
					createSelectPot(null);
					showStringToastMsg("获取站点失败");
				}
			}

			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				hideLoadingDialog();
				createSelectPot(null);
				showStringToastMsg("获取站点失败");
			}
		});
		requestManager.addRequest(request);
		showLoadingDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Code 110 matches onScanClick; the result extra "data" becomes the new tracking number. A
		// cancelled scan leaves the number unchanged.
		case 110:// 扫描二维码
			if (resultCode == RESULT_OK) {
				data.setExpress(intent.getStringExtra("data"));
				numberView.setText(intent.getStringExtra("data"));
			}
			break;
		default:

			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@SuppressWarnings("unused")
	private void autoConnect() {
		// Takes the first bonded device, bonds it by reflection when its state is BOND_NONE, and
		// connects through mConnector, which registReceiver must have created.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		ArrayList<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
		list.addAll(pairedDevices);
		if (list != null && list.size() != 0) {
			BluetoothDevice device = list.get(0);
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				try {
					createBond(device);
				} catch (Exception e) {
					showToast("连接失败");
					return;
				}
			}
			mConnector.connect(device);
		}
	}

	private void connectDevice(BluetoothDevice device) {
		mConnector.connect(device);
	}

	private void createBond(BluetoothDevice btDev) throws Exception {
		try {
			// createBond is invoked by reflection on BluetoothDevice; the exception is rethrown so
			// autoConnect can show its failure toast.
			Class<?> cl = Class.forName("android.bluetooth.BluetoothDevice");
			@SuppressWarnings("rawtypes")
			Class[] par = {};
			Method method = cl.getMethod("createBond", par);
			method.invoke(btDev);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void unpairDevice(BluetoothDevice device) {
		try {
			// removeBond is called by reflection; any failure is only logged, so onDestroy
			// continues.
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// 蓝牙开关状态改变时不做处理
			}
			// 搜索发现设备时，取得设备的信息；注意，这里有可能重复搜索同一设备
			else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Each found device goes to the dialog when it exists, and its name is shown in a
				// toast.
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (dialog != null) {
					dialog.addDevice(device);
				}
				showToast("发现蓝牙设备：" + device.getName());
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// A new discovery starts with an empty list.
				mDeviceList = new ArrayList<BluetoothDevice>();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setTitleText("蓝牙设备列表");
			}
		}
	};

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	private void scanDevice() {
		mBluetoothAdapter.startDiscovery();
	}

	private void searchDevice() {
		// Bonded devices are listed before discovery starts; showDialog must run first so found
		// devices have a dialog to go to.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices != null) {
			mDeviceList.addAll(pairedDevices);
		}
		// 搜索设备
		showDialog();
		scanDevice();
	}

	private void showDialog() {
		// Starting a scan posts the 10-second timeout and sets the scanning title only when no
		// scan is already marked running.
		if (!isScaning) {
			isScaning = true;
			handler.postDelayed(scanRunnable, 10 * 1000);
			setTitleText("正在扫描...");
		}
		// The dialog is built once and reused; on creation its tap handler connects through
		// mConnector and each bonded device is passed to setConnectedDevice.
		if (dialog == null) {
			dialog = new BluetoothDialog(this);
			dialog.setOnDeviceListener(new BluetoothDialog.DeviceListener() {

				@Override
				public void onItemClick(BluetoothDevice device) {
					connectDevice(device);
				}
			});

			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			if (pairedDevices != null) {
				for (BluetoothDevice device : pairedDevices) {
					dialog.setConnectedDevice(device);
				}
			}
		}
		dialog.show();
	}

	public void hideDialog() {
		// Both hideDialog and addDevice only dismiss the dialog when it exists.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void addDevice() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void setTitleText(String text) {
		// Title changes are dropped until the device dialog exists.
		if (dialog != null) {
			dialog.setTitleText(text);
		}
	}

	private List<String> potList = null;

	private void createSelectPot(JSONArray array) {
		// List always starts with a blank entry and the default point, then adds each non-blank
		// trimmed "customer". Example: [{"customer":" A "},{"customer":""}] gives ["", default,
		// "A"]; null or empty input gives just the first two.
		potList = new ArrayList<String>();
		potList.add("");
		potList.add("分拨中心");
		if (array != null&&array.length()>0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object!=null) {
					if (object.optString("customer")!=null&&!object.optString("customer").trim().equals("")) {
						potList.add(object.optString("customer").trim());
					}
				}
			}
		}

		mSpinerPopWindow = new SpinerPopWindow(this);
		// The popup and potList are rebuilt together, so the index onItemClick receives matches
		// this list; 0 starts at the blank entry.
		mSpinerPopWindow.refreshData(potList, 0);
		mSpinerPopWindow.setItemListener(this);
	}

	@Override
	public void onItemClick(int pos) {
		// pos indexes the potList that was given to the current popup.
		changeView.setText(potList.get(pos));
	}

	private void showexpressDialog() {
		expressDialog = new ExpressDialog(this);
		expressDialog.setOnExpressDialogListener(this);
		expressDialog.show();
	}

	@Override
	public void onCancelClick() {
	}

	@Override
	public void onConfirmClick(String code) {
		// A confirmed code replaces the tracking number in both the data object and the visible
		// label.
		data.setExpress(code);
		numberView.setText(code);
	}

	@Override
	public void onScanClick() {
		Intent mIntent = new Intent(this, CaptureActivity.class);
		// Code 110 is handled in onActivityResult, which writes the scanned number back.
		startActivityForResult(mIntent, 110);
	}

	private void registBlueToothServiceReceiver() {

		IntentFilter filter = new IntentFilter();
		// BlueToothService readings arrive on this action; the receiver is unregistered in
		// onDestroy.
		filter.addAction("com.blueToothServiceReceiver");
		registerReceiver(blueToothServiceReceiver, filter);
	}

	private final BroadcastReceiver blueToothServiceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.blueToothServiceReceiver".equals(action)) {
				// The "data" text is copied unchanged into the weight field; this local shadows
				// the activity's data field.
				String data = intent.getStringExtra("data");
				goodsWeight.setText(data);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// isExist is true only between onResume and onPause, so scanner broadcasts act only while
		// the screen is in front.
		isExist = true;
		showblueTooth();
	}

	private void showblueTooth() {
		TextView functionBtn = titleView.getFunctionView();
		// The connect button is hidden while BlueToothService runs and shown otherwise, checked on
		// every resume.
		if (BlueToothService.isServiceWork(getApplicationContext())) {
			functionBtn.setVisibility(View.GONE);
		} else {
			functionBtn.setVisibility(View.VISIBLE);
		}
	}

	private boolean isExist = true;

	public static void launchActivity(Context context) {
		Intent mIntent = new Intent(context, ExpressDetailActivity.class);
		// An empty AddresseeData lets initData run; the number stays blank until scanned, so
		// posting first prompts for a scan.
		mIntent.putExtra("data", new AddresseeData());
		context.startActivity(mIntent);
	}

	@Override
	protected void onPause() {
		isExist = false;
		super.onPause();
	}

	/**
	 * 接收扫描头广播，将单号填入单号输入框并提交
	 */
	class ScanBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only in the foreground and only while the number dialog is showing: it fills
			// the input and performs a click on the dialog's submit button, so the code takes the
			// same path as a hand-typed number.
			if (isExist) {
				String code = intent.getExtras().getString("code");
				if (expressDialog != null && expressDialog.isShowing()) {
					EditText editText = (EditText) expressDialog
							.findViewById(R.id.inputView);
					editText.setText(code);
					TextView button = (TextView) expressDialog
							.findViewById(R.id.submitBtn);
					button.performClick();
				}
			}
		}
	}
}
