/*
 * Shows a parcel record passed in as the serializable extra "data" with its sender, addressee,
 * goods and note fields locked, and lets the courier set the express number, weight, freight fee
 * and distribution center before confirming receipt. The express number can be typed or scanned in
 * ExpressDialog, returned by CaptureActivity, or pushed by a scanner broadcast. The weight can be
 * typed or filled from Bluetooth scale readings, either broadcast by BlueToothService or delivered
 * through a Connector callback. Submitting chains checkAddressee, a second existence check and
 * post as server requests, each nested in the previous one's success callback. The station list
 * comes from loadPot, whose callback builds the dropdown popup.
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
import com.lansano.wuxi.model.AddresseeData;
import com.lansano.wuxi.service.BlueToothService;
import com.lansano.wuxi.util.ValidateUtil;
import com.lansano.wuxi.widget.CityDialog;
import com.lansano.wuxi.widget.TitleView;
import com.lansano.wuxi.widget.spiner.AbstractSpinerAdapter;
import com.lansano.wuxi.widget.spiner.SpinerPopWindow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit, station, city and repetition views, as the
 * station popup's item listener, and as the listener for the express-number dialog.
 */
public class AddresseeMsgActivity extends BaseActivity implements
		View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener,ExpressDialog.ExpressDialogListener {
	private TextView numberView;
	private EditText sendMsgView;
	private EditText sendphoneView;
	private EditText addresseeMsgView;
	private EditText addresseephoneView;
	private TextView addresseecityView;
	private EditText addresseeaddView;
	private TextView sendcityView;
	private EditText sendaddView;
	private EditText goodsmsgView;
	private EditText remarksView;
	
	/**
	 * Holds "province/city/town" joined by slashes, for example "P/C/T"; post splits these strings
	 * back on "/".
	 */
	private String sendcityText = "";
	private String addresseecityText = "";

	protected CityDialog cityDialog;

	private EditText goodsWeight = null;
	private EditText frightfee = null;
	private TextView repetition = null;

	private BluetoothAdapter mBluetoothAdapter;
	private ArrayList<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
	private ProgressDialog mConnectingDlg;
	private Connector mConnector;
	/**
	 * Request code for the system enable-Bluetooth screen; onActivityResult handles only 110, so
	 * this result goes straight to the superclass.
	 */
	private final int BLUETOOTH_REQUEST_CODE = 100;
	private TitleView titleView;
	private BluetoothDevice bluetoothDevice = null;
	private BluetoothDialog dialog = null;
	/**
	 * True from the moment showDialog posts the 10 second timer until scanRunnable or
	 * onStartConnecting clears it, so repeated showDialog calls never stack a second timer.
	 */
	private boolean isScaning = false;
	private Handler handler = new Handler();
	/**
	 * Runs 10 seconds after a scan starts: it stops discovery and puts the dialog title back to
	 * the device-list text.
	 */
	private Runnable scanRunnable = new Runnable() {

		@Override
		public void run() {
			mBluetoothAdapter.cancelDiscovery();
			isScaning = false;
			setTitleText("蓝牙设备列表");
		}
	};

	private SpinerPopWindow mSpinerPopWindow;
	private TextView changeView;
	private AddresseeData data;
	
	private ExpressDialog expressDialog = null;
	
	private ScanBroadcastReceiver scanBroadcastReceiver;
	/**
	 * Accepts code broadcasts only while the activity is resumed and an ExpressDialog is showing;
	 * it writes the code into the dialog's input and clicks its submit button, so the code takes
	 * the same path as a typed one.
	 */
	class ScanBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// isExist turns false in onPause, so codes arriving while the screen is hidden are
			// dropped.
			if (isExist == false) {
				return;
			}

			String text = intent.getExtras().getString("code");
			if (expressDialog != null && expressDialog.isShowing()) {
				EditText editText = (EditText) expressDialog.findViewById(R.id.inputView);
				editText.setText(text);
				TextView button = (TextView) expressDialog.findViewById(R.id.submitBtn);
				button.performClick();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresseemsg);
		// initData dereferences this model without a null check, so callers must supply it;
		// launchActivity passes an empty AddresseeData.
		data = (AddresseeData) getIntent().getSerializableExtra("data");
		// Views must be bound before initData writes to them; initData also starts loadPot, whose
		// callback creates mSpinerPopWindow.
		initView();
		initData();
		registBlueToothServiceReceiver();
		initScaner();
	}
	
	
	private void initScaner(){
		scanBroadcastReceiver = new ScanBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mivevio.scancode");
		registerReceiver(scanBroadcastReceiver, intentFilter);
	}
	

	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("收件");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

			@Override
			public void onBack() {
				finish();
			}
		});
		// The title's function button starts the Bluetooth flow; showblueTooth hides it again
		// while BlueToothService is running.
		TextView functionBtn = titleView.getFunctionView();
		functionBtn.setVisibility(View.VISIBLE);
		functionBtn.setText("连接蓝牙");
		functionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBluetooth();
			}
		});
		numberView = (TextView) this.findViewById(R.id.numbertext);
		sendMsgView = (EditText) this.findViewById(R.id.sendmsg);
		sendphoneView = (EditText) this.findViewById(R.id.sendphone);
		addresseeMsgView = (EditText) this.findViewById(R.id.addresseemsg);
		addresseephoneView = (EditText) this
				.findViewById(R.id.addresseephone);
		sendcityView = (TextView) this.findViewById(R.id.sendcity);
		sendcityView.setOnClickListener(this);
		sendaddView = (EditText) this.findViewById(R.id.sendadd);
		addresseecityView = (TextView) this.findViewById(R.id.addcity);
		addresseecityView.setOnClickListener(this);
		addresseeaddView = (EditText) this.findViewById(R.id.addadd);
		goodsmsgView = (EditText) this.findViewById(R.id.goodsmsg);

		remarksView = (EditText) this.findViewById(R.id.remarks);
		this.findViewById(R.id.post).setOnClickListener(this);
		this.findViewById(R.id.repetition).setOnClickListener(this);
		goodsWeight = (EditText) this.findViewById(R.id.goodsWeight);

		frightfee = (EditText) this.findViewById(R.id.frightfee);

		changeView = (TextView) this.findViewById(R.id.spiner);
		changeView.setOnClickListener(this);
		// Matches the second entry that createSelectPot always puts in the station list.
		changeView.setText("分拨中心");
	}

	/**
	 * Copies the model into the form and disables every copied field, so only the weight, freight
	 * fee, station and express number can still change. A disabled view does not fire its click
	 * listener, so the two city branches in onClick do not run from these views.
	 */
	private void initData() {
		numberView.setText(data.getExpress());
		sendMsgView.setText(data.getSender());
		sendMsgView.setEnabled(false);
		sendphoneView.setText(data.getSendphone());
		sendphoneView.setEnabled(false);
		// Nulls are appended as the text "null"; province "P", city "C" and town "T" give "P/C/T".
		sendcityText = new StringBuilder().append(data.getProvince())
				.append("/").append(data.getCity()).append("/")
				.append(data.getTown()).toString();
		sendcityView.setText(sendcityText);
		sendcityView.setEnabled(false);
		sendaddView.setText(data.getAddress());
		sendaddView.setEnabled(false);
		addresseeMsgView.setText(data.getRename());
		addresseeMsgView.setEnabled(false);
		addresseephoneView.setText(data.getRephone());
		addresseephoneView.setEnabled(false);
		addresseecityText = new StringBuilder()
				.append(data.getReprovince()).append("/")
				.append(data.getRecity()).append("/")
				.append(data.getRetown()).toString();
		addresseecityView.setText(addresseecityText);
		addresseecityView.setEnabled(false);
		addresseeaddView.setText(data.getReaddress());
		addresseeaddView.setEnabled(false);
		goodsmsgView.setText(data.getHuopin());
		goodsmsgView.setEnabled(false);
		remarksView.setText(data.getNote());
		remarksView.setEnabled(false);
		loadPot();
	}

	

	@Override
	protected void onDestroy() {
		// Removes the bond with the device that the Connector reported as connected, but only
		// while the adapter is still on.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				if (bluetoothDevice != null) {
					unpairDevice(bluetoothDevice);
				}
				
		}


		// Unregisters the two receivers registered in onCreate; the order relative to
		// resetConnector has no dependency.
		unregisterReceiver(blueToothServiceReceiver);
		if (mConnector != null) {
			mConnector.resetConnector();
		}

		unregisterReceiver(scanBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Three outcomes: a toast when the device has no adapter, the enable prompt when the adapter
	 * is off, or BlueToothService when it is on, which then reports weights through
	 * blueToothServiceReceiver.
	 */
	private void openBluetooth() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(AddresseeMsgActivity.this, "该设备不支持蓝牙功能",
					Toast.LENGTH_SHORT).show();
		} else if (!mBluetoothAdapter.isEnabled()) {
			startBluetooth();
		} else {
			Intent service = new Intent(AddresseeMsgActivity.this, BlueToothService.class);
			startService(service);
		}
	}

	/**
	 * 注册ConnectionListener
	 */
	private void registReceiver() {

		// The progress dialog cannot be cancelled, so it stays up until a Connector callback
		// dismisses it.
		mConnectingDlg = new ProgressDialog(this);
		mConnectingDlg.setMessage("正在连接蓝牙设备...");
		mConnectingDlg.setCancelable(false);

		// Every error, failure, cancel and disconnect path calls resetConnector, so a later
		// connect starts from a reset connector.
		mConnector = new Connector(new ConnectionListener() {
			@Override
			public void onError(String msg) {
				showToast(msg);
				mConnector.resetConnector();
			}

			@Override
			public void onStartConnecting() {
				mConnectingDlg.show();
				mBluetoothAdapter.cancelDiscovery();
				isScaning = false;
				setTitleText("蓝牙设备列表");
			}

			@Override
			public void onConnectionSuccess(BluetoothDevice device) {
				mConnectingDlg.dismiss();
				showToast("连接成功");
				bluetoothDevice = device;
				// dialog already exists here because searchDevice at the end of this method
				// creates it before any device can be chosen.
				dialog.setConnectedDevice(bluetoothDevice);
			}

			@Override
			public void onConnectionFailed(String msg) {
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

			@Override
			public void onRecieveData(double data) {
				// The reading is formatted by string concatenation, so 1.5 becomes "1.5".
				goodsWeight.setText("" + data);
			}

			@Override
			public void onParseRecieveError() {

			}

			@Override
			public void onRecieveError() {
				mConnector.resetConnector();
			}
		});
		// These actions are all handled by mReceiver, which adds found devices to the open device
		// dialog.
		IntentFilter filter = new IntentFilter();

		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		registerReceiver(mReceiver, filter);

		// Runs after mConnector is built because choosing a device in the dialog calls
		// connectDevice, which uses it.
		searchDevice();
	}

	private void startBluetooth() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请先开启蓝牙功能");
		builder.setIcon(R.drawable.logout_warning);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Only request code 110 is handled in onActivityResult, so BlueToothService starts
				// only on a later openBluetooth call once the adapter is on.
				startActivityForResult(enableBtIntent, BLUETOOTH_REQUEST_CODE);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.create().show();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the keyboard is hidden when ValidateUtil.isShouldHideInput approves for the
		// focused view; inputMethodManager comes from BaseActivity.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ValidateUtil.isShouldHideInput(v, ev)) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(ev);
		} else {
			// Other touch actions bypass the superclass dispatch: the window gets them first, and
			// onTouchEvent gets them only when the window does not consume them.
			if (getWindow().superDispatchTouchEvent(ev)) {
				return true;
			}
			return onTouchEvent(ev);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post:
			// A blank express number stops submission with a scan prompt; a blank weight asks for
			// confirmation in weightIsNull, and both paths end in checkAddressee.
			if (data != null&&data.getExpress()!=null&&!data.getExpress().trim().equals("")) {
				String weight = goodsWeight.getText().toString();
				if (weight != null && !weight.trim().equals("")) {
					checkAddressee(numberView.getText().toString());
				} else {
					weightIsNull();
				}
			}else{
				showStringToastMsg("请扫描获取单号");
			}
			
			break;
		case R.id.spiner:
			// Sizes the popup to the anchor's width so the dropdown lines up under it.
			mSpinerPopWindow.setWidth(changeView.getWidth());
			mSpinerPopWindow.showAsDropDown(changeView);
			break;
		case R.id.sendcity:
			cityDialog = new CityDialog(AddresseeMsgActivity.this,
					new CityDialog.SureListener() {
						public void onSure(String province, String city,
								String area) {
							sendcityText = new StringBuilder()
									.append(province).append("/").append(city)
									.append("/").append(area).toString();
							sendcityView.setText(sendcityText);

						}
					});
			cityDialog.show();
			break;
		case R.id.addcity:
			cityDialog = new CityDialog(AddresseeMsgActivity.this,
					new CityDialog.SureListener() {
						public void onSure(String province, String city,
								String area) {
							addresseecityText = new StringBuilder()
									.append(province).append("/").append(city)
									.append("/").append(area).toString();
							addresseecityView.setText(addresseecityText);

						}
					});
			cityDialog.show();
			break;
		case R.id.repetition:
			showexpressDialog();
			break;
		}
	}
	
	/**
	 * First asks the server for the record; result_code 0 means the number is already used and
	 * stops there. Any other code starts checkExpressExist, where code 0 with exist false calls
	 * post, exist true reports the parcel already received, and other codes show the server's
	 * message. The number comes from numberView, which onConfirmClick and onActivityResult keep
	 * equal to the model's express field, which post sends.
	 */
	private void checkAddressee(final String number){
		String URL = HTTP_URL + "/wuxi/sendDeliverForDetail.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("express",number);
		// The outlet and classify values come from AppCache.
		map.put("wangdian",AppCache.getString("wangdian"));
		map.put("classify",AppCache.getString("classify"));
		Request request = new Request(URL, map);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject response) {
				hideLoadingDialog();
				if (response.optInt("result_code") == 0) {
					showStringToastMsg("该单据已经使用");
				} else {
					// 检测该快件是否已收件
					String URL = HTTP_URL + "/wuxi/checkExpressExist.do";
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("express", number);
					Request request = new Request(URL, map);
					request.setCallback(new Callback() {

						@Override
						public void onSuccess(JSONObject response) {
							hideLoadingDialog();
							if (response.optInt("result_code") == 0) {
								if (response.optBoolean("exist")) {
									showStringToastMsg("该快件已收件");
								} else {
									post(sendMsgView.getText().toString()
											.trim(), sendphoneView.getText()
											.toString().trim(), sendcityText,
											sendaddView.getText().toString()
													.trim(), addresseeMsgView
													.getText().toString().trim(),
													addresseephoneView.getText()
													.toString().trim(), addresseecityText,
													addresseeaddView.getText().toString()
													.trim(), goodsmsgView.getText()
													.toString().trim(), remarksView
													.getText().toString().trim());
								}
							} else {
								showStringToastMsg(response
										.optString("message"));
							}
						}

						@Override
						public void onFailure(AppException exception) {
							super.onFailure(exception);
							hideLoadingDialog();
							showToastMsg(R.string.error_network);
						}
					});
					// The request is queued before the loading dialog appears; each callback hides
					// it.
					requestManager.addRequest(request);
					showLoadingDialog();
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

	// 未称入重量时的提示框
	private void weightIsNull() {
		showIOSdialog("提示", "单据没有称入重量，是否仍要提交？", "继续提交", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submits the same way as when a weight is present; the empty weight is then sent
				// as an empty string.
				checkAddressee(numberView.getText().toString());
			}
		}, "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	private void post(String sendMsg, String sendphone, String sendcity,
			String sendadd, String addresseeMsg, String addresseephone,
			String addresseecity, String addresseeadd, String goodsmsg,
			String remarks) {
		String[] sendCity;
		// A null or blank string gives three empty parts instead of a split; "P/C/T" splits into
		// {"P","C","T"}.
		if (sendcity != null && !sendcity.trim().equals("")) {
			sendCity = sendcity.split("/");
		} else {
			sendCity = new String[] { "", "", "" };
		}
		String[] addresseeCity;
		if (addresseecity != null && !addresseecity.trim().equals("")) {
			addresseeCity = addresseecity.split("/");
		} else {
			addresseeCity = new String[] { "", "", "" };
		}
		HashMap<String, String> map = new HashMap<String, String>();
		String URL = HTTP_URL + "/wuxi/updateRecieve.do";
		// Sends the record ID and express number from the model, the courier name and phone from
		// AppCache, and weight, fee and station as raw view text. The station can be empty when
		// the popup's first entry was chosen.
		map.put("ID", String.valueOf(data.getID()));
		map.put("express", data.getExpress());// 单号
		map.put("courier", AppCache.getString("courier"));
		map.put("couphone", AppCache.getString("phonenumber"));
		map.put("weight", goodsWeight.getText().toString());
		map.put("frightfee", frightfee.getText().toString());
		map.put("receivepot", changeView.getText().toString());
		Request request = new Request(URL, map);
		request.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject response) {
				hideLoadingDialog();
				// On result_code 0, returns RESULT_OK with the launching intent and closes; any
				// other code keeps the screen open with a failure toast.
				if (response.optInt("result_code") == 0) {
					showStringToastMsg("收件成功");
					setResult(RESULT_OK, getIntent());
					finish();
				} else {
					showStringToastMsg("收件失败");
				}
			}

			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);
				hideLoadingDialog();
				// After a network failure the confirm button keeps the form open for another try,
				// and cancel closes the activity.
				showIOSdialog("提示", "收件信息发布失败", "确定", new View.OnClickListener() {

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

	/**
	 * 分拨中心列表
	 */
	private List<String> potList = null;

	/**
	 * Loads the station list with no parameters. Both failure paths still call createSelectPot
	 * with null, so the popup exists with its two fixed entries.
	 */
	public void loadPot() {

		String url = HTTP_URL + "/wuxi/queryPot.do";
		Map<String, String> params = new HashMap<String, String>();
		Request request = new Request(url, params);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject response) {
				hideLoadingDialog();
				if (response.optInt("result_code") == 0) {
					JSONArray array = response.optJSONArray("data");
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		switch (requestCode) {
		// 110 is the code used by onScanClick for CaptureActivity; its "data" extra replaces the
		// express number in both the model and the view.
		case 110:
			if (resultCode == RESULT_OK) {
				data.setExpress(resultIntent.getStringExtra("data"));
				numberView.setText(resultIntent.getStringExtra("data"));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, resultIntent);
	}

	/**
	 * 自动连接
	 */
	private void autoConnect() {
		// Takes the first device the bonded set yields, bonds it through createBond if its state
		// is BOND_NONE, and connects; a bonding exception shows a toast and skips connecting.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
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

	/**
	 * Calls createBond on the device through reflection; the exception is printed and rethrown so
	 * autoConnect can stop.
	 */
	private void createBond(BluetoothDevice device) throws Exception {
		try {
			Class<?> cl = Class.forName("android.bluetooth.BluetoothDevice");
			Class[] par = {};
			// 得到配对方法
			Method method = cl.getMethod("createBond", par);
			// 调用配对方法
			method.invoke(device);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Calls removeBond through reflection; any exception is printed and swallowed, so onDestroy
	 * carries on with its cleanup.
	 */
	public void unpairDevice(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	private void scanDevice() {
		mBluetoothAdapter.startDiscovery();
	}

	/**
	 * scan device
	 */
	private void searchDevice() {
		// Seeds mDeviceList with bonded devices, opens the device dialog and starts discovery; the
		// discovery-started broadcast then replaces mDeviceList with a new empty list.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (pairedDevices != null) {
			mDeviceList.addAll(pairedDevices);
		}

		showDialog();
		scanDevice();
	}

	private void showDialog() {
		if (!isScaning) {
			isScaning = true;
			// 10000 ms, so a scan is cut off after 10 seconds unless discovery or a connection
			// attempt stops it sooner.
			handler.postDelayed(scanRunnable, 10000);
			setTitleText("正在扫描...");
		}

		// The dialog is built once and reused; every bonded device is passed to setConnectedDevice
		// when it is first created.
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
				for (BluetoothDevice bluetoothDevice : pairedDevices) {
							dialog.setConnectedDevice(bluetoothDevice);
				}
			}
			
		}
		dialog.show();
	}

	public void hideDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void addDevice() {
		if (dialog != null) {

			dialog.dismiss();
		}
	}

	/**
	 * Null-safe because scanRunnable and the broadcasts can call it before the dialog exists.
	 */
	private void setTitleText(String text) {
		if (dialog != null) {
			dialog.setTitleText(text);
		}
	}

	/**
	 * 分拨中心
	 * 
	 * @param array
	 */
	private void createSelectPot(JSONArray array) {
		// The list always starts with "" and the default center name, then adds each non-blank
		// trimmed "customer". For example, [{"customer":" A "},{"customer":""},{}] gives ["",
		// "分拨中心", "A"], since optString returns "" for a missing key.
		potList = new ArrayList<String>();
		potList.add("");
		potList.add("分拨中心");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null && object.optString("customer") != null
						&& !object.optString("customer").trim().equals("")) {
					potList.add(object.optString("customer").trim());
				}
			}
		}
		// Each call replaces the popup, which is refreshed with index 0 selected.
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(potList, 0);
		// 点击监听
		mSpinerPopWindow.setItemListener(this);
	}

	/**
	 * 选择分拨中心
	 */
	@Override
	public void onItemClick(int pos) {
		// pos indexes potList directly, so choosing index 0 sets the station text to "".
		changeView.setText(potList.get(pos));
	}
	
	private void showexpressDialog(){
		// A new dialog each time; the field keeps the latest so ScanBroadcastReceiver can find it
		// and fill it in.
		expressDialog = new ExpressDialog(this);
		expressDialog.setOnExpressDialogListener(this);
		expressDialog.show();
	}

	// 单号监听
	@Override
	public void onCancelClick() {
		
	}

	@Override
	public void onConfirmClick(String code) {
		// The view is updated even when there is no model; the model copy is what post sends.
		if (data != null) {
			data.setExpress(code);
		}
		numberView.setText(code);
	}

	@Override
	public void onScanClick() {
		Intent mIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(mIntent, 110);
	}

	// 蓝牙广播
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// State changes, including STATE_ON, and bond changes are received but do nothing.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {// 状态改变的广播
				int blueState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
				switch (blueState) {
				case BluetoothAdapter.STATE_ON:
					break;

				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {// 搜索设备的广播

				mDeviceList = new ArrayList<BluetoothDevice>();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {// 完成搜索的广播

				setTitleText("蓝牙设备列表");
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 发现设备的广播
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (dialog != null) {
					dialog.addDevice(device);
				}
				// A device without a name appears as "null", because string concatenation turns
				// null into that text.
				showToast("发现蓝牙设备：" + device.getName());
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
					.equals(action)) {
			}
		}
	};
	
	/**
	 * Copies the weight text from BlueToothService's "com.blueToothServiceReceiver" broadcast into
	 * the weight field. It is registered in onCreate and removed in onDestroy, so it also updates
	 * while paused. The local data is the extra string and shadows the model field.
	 */
	private final BroadcastReceiver blueToothServiceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context content, Intent intent) {
			String action = intent.getAction();
			if ("com.blueToothServiceReceiver".equals(action)) {
				String data = intent.getStringExtra("data");
				goodsWeight.setText(data);

			}
		}
	};

	private void registBlueToothServiceReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.blueToothServiceReceiver");
		registerReceiver(blueToothServiceReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Turns scanner-code handling back on, then hides the connect button if the service was
		// started, for example by an earlier openBluetooth.
		isExist = true;
		showblueTooth();
	}
	
	private void showblueTooth(){
		TextView functionBtn = titleView.getFunctionView();
		if (BlueToothService.isServiceWork(this)) {
			functionBtn.setVisibility(View.GONE);
		} else {
			functionBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Supplies an empty AddresseeData so initData has a model; until a number is entered, pressing
	 * submit only asks for a scan.
	 */
	public static void launchActivity(Context context){
		Intent mIntent = new Intent(context,AddresseeMsgActivity.class);
		mIntent.putExtra("data", new AddresseeData());
		context.startActivity(mIntent);
	}
	
	/**
	 * True from creation and from each onResume, false after each onPause; it is read only by
	 * ScanBroadcastReceiver.
	 */
	private boolean isExist = true;
	
	@Override
	protected void onPause() {
		isExist = false;
		super.onPause();
	}

}
