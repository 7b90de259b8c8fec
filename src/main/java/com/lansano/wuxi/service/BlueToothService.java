/*
 * Runs a Bluetooth pick-and-connect flow as a service. On creation it registers for adapter and
 * device broadcasts, shows a system-alert BluetoothDialog listing bonded devices and starts a
 * discovery that is cancelled after ten seconds. Tapping a device connects it through Connector,
 * and each reading received is rebroadcast as string extra "data" under action
 * com.blueToothServiceReceiver. Errors, failures, cancels and disconnects stop the service;
 * onDestroy then unpairs the connected device and releases the receiver, timer, connector and
 * dialog.
 */
package com.lansano.wuxi.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.Toast;

import com.lansano.bluetooth.library.BluetoothDialog;
import com.lansano.bluetooth.library.ConnectionListener;
import com.lansano.bluetooth.library.Connector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class BlueToothService extends Service {
	/**
	 * Set true in onCreate and false in onDestroy.
	 */
	private static boolean isExist = false;
	private BluetoothAdapter mBluetoothAdapter;
	private Connector mConnector;
	/**
	 * Set only in onConnectionSuccess; onDestroy unpairs this device.
	 */
	private BluetoothDevice bluetoothDevice = null;
	private BluetoothDialog dialog = null;
	/**
	 * Starts with bonded devices and is replaced by a new empty list on each
	 * ACTION_DISCOVERY_STARTED.
	 */
	private ArrayList<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
	/**
	 * Bound to the looper of the thread constructing the service; it runs the ten-second discovery
	 * stop.
	 */
	private Handler handler = new Handler();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Beyond registering, this creates the connector, shows the dialog and starts scanning;
		// isExist is set only after all of that.
		registReceiver();
		isExist = true;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	private void registReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 蓝牙状态变化
		filter.addAction(BluetoothDevice.ACTION_FOUND);// 找到设备
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);// 开始查找
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);// 查找结束
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 蓝牙配对
		registerReceiver(mReceiver, filter);

		// Assumes the device has Bluetooth; a null adapter would fail at the first
		// getBondedDevices call.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mConnector = new Connector(new ConnectionListener() {
			@Override
			public void onStartConnecting() {
				// Discovery is cancelled before connecting because an ongoing scan slows Bluetooth
				// connections.
				mBluetoothAdapter.cancelDiscovery();
			}

			@Override
			public void onError(String message) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				mConnector.resetConnector();
				stopservice();
			}

			@Override
			public void onConnectionSuccess(BluetoothDevice connectedDevice) {
				Toast.makeText(getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();
				bluetoothDevice = connectedDevice;
				// dialog is non-null here because a connection only starts from a click in the
				// dialog that showDialog created.
				dialog.setConnectedDevice(bluetoothDevice);
			}

			@Override
			public void onRecieveData(double data) {
				Intent intent = new Intent();
				intent.setAction("com.blueToothServiceReceiver");
				// A reading of 12.5 is sent as the string "12.5".
				intent.putExtra("data", String.valueOf(data));
				BlueToothService.this.sendBroadcast(intent);
			}
			@Override
			public void onRecieveError() {
				mConnector.resetConnector();
				stopservice();
			}
			
			@Override
			public void onParseRecieveError() {
				// This path skips resetConnector, but onDestroy resets the connector anyway once
				// stopSelf takes effect.
				stopservice();
			}

			@Override
			public void onConnectionFailed(String message) {
				Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
				mConnector.resetConnector();
				stopservice();
			}

			@Override
			public void onConnectionCancelled() {
				mConnector.resetConnector();
				stopservice();
			}

			@Override
			public void onDisconnected() {
				mConnector.resetConnector();
				stopservice();
			}
		});
		// Runs after the connector exists, so a device click in the dialog can connect
		// immediately.
		searchDevice();
	}
	
    private void stopservice(){
    	stopSelf();
    }

	// 开始查找设备
	private void searchDevice() {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		if (pairedDevices != null) {
			mDeviceList.addAll(pairedDevices);
		}
		showDialog(); // 显示蓝牙设备列表
		scanDevice();
	}

	private void scanDevice() {
		mBluetoothAdapter.startDiscovery();
		// 10000 ms; scanRunnable then cancels discovery and restores the title.
		handler.postDelayed(scanRunnable, 10000); // 扫描10秒后停止扫描
		setTitleText("正在扫描...");
	}

	// 开始连接
	private void connectDevice(BluetoothDevice device) {
		mConnector.connect(device);
	}

	// 停止扫描
	private Runnable scanRunnable = new Runnable() {
		@Override
		public void run() {
			mBluetoothAdapter.cancelDiscovery();
			setTitleText("蓝牙设备列表");
		}
	};

	// 蓝牙广播监听
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) { // 状态变化
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_ON:
					break;
				case BluetoothAdapter.STATE_OFF:
					break;
				default:
					break;
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// A new list instance replaces the old one, dropping the bonded devices added in
				// searchDevice.
				mDeviceList = new ArrayList<BluetoothDevice>();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setTitleText("蓝牙设备列表");
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (dialog != null)  { dialog.addDevice(device); }
				// A device with no name is shown as "null" through string concatenation.
				Toast.makeText(getApplicationContext(), "发现蓝牙设备：" + device.getName(), Toast.LENGTH_SHORT).show();
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			}
		}
	};

	@Override
	public void onDestroy() {
		// Unpairing is attempted only when the adapter is on and a connection succeeded earlier.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			if (bluetoothDevice != null) {
				unpairDevice(bluetoothDevice);
			}
		}
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		if (mConnector != null)
			mConnector.resetConnector();
		// Cancels a pending stop so it cannot touch the dialog after dismissal.
		handler.removeCallbacks(scanRunnable);
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
		isExist = false;
	}

	public void unpairDevice(BluetoothDevice device) {
		try {
			// removeBond is reached by reflection; any failure is printed and not rethrown, so
			// onDestroy continues.
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showDialog() {
		if (dialog == null) {
			dialog = new BluetoothDialog(this);
			dialog.setOnDeviceListener(new BluetoothDialog.DeviceListener() {
				@Override
				public void onItemClick(BluetoothDevice device) {
					connectDevice(device);
				}
			});
		}
		// A service has no activity window, so the dialog needs the system-alert window type,
		// which requires overlay permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();

		// Bonded devices are added to the dialog again on every call.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices != null) {
			for (BluetoothDevice device : pairedDevices) {
				dialog.addDevice(device);
			}
		}
	}

	private void setTitleText(String title) {
		if (dialog != null)
			dialog.setTitleText(title);
	}
	
	/**
	 * Whether the service is running.
	 */
	public static boolean isServiceWork(Context mContext) {
	      // Ignores its argument and reports only the static flag, which covers this process.
	      return isExist;
	      }

}
