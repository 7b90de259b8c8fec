package com.lansano.bluetooth.library;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The list of Bluetooth devices to pick a scale from.
 */
public class BluetoothDialog extends Dialog {

	public interface DeviceListener {
		void onItemClick(BluetoothDevice device);
	}

	public BluetoothDialog(Context context) {
		super(context);
	}

	public void setOnDeviceListener(DeviceListener listener) {
	}

	public void setConnectedDevice(BluetoothDevice device) {
	}

	public void addDevice(BluetoothDevice device) {
	}

	public void setTitleText(String text) {
	}
}
