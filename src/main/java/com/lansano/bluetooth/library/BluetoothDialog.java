/*
 * Lists Bluetooth devices as they are reported, without duplicates, and hands the tapped one to
 * the listener. addDevice and setConnectedDevice change the list and the mark that the inner
 * adapter reads, and each refreshes the rows.
 */
package com.lansano.bluetooth.library;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.wuxi.baida.R;

import java.util.ArrayList;

/**
 * The list of Bluetooth devices to pick a scale from.
 */
public class BluetoothDialog extends Dialog {

	public interface DeviceListener {
		void onItemClick(BluetoothDevice device);
	}

	private DeviceListener listener;
	private BluetoothDevice connectedDevice;
	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private TextView titleView;
	private DeviceAdapter adapter = new DeviceAdapter();

	public BluetoothDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_bluetooth_dialog);
		titleView = (TextView) findViewById(R.id.title);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// Positions match indexes in devices because the adapter reads that same list.
					listener.onItemClick(devices.get(position));
				}
			}
		});
	}

	public void setOnDeviceListener(DeviceListener listener) {
		this.listener = listener;
	}

	public void setConnectedDevice(BluetoothDevice device) {
		// Passing null clears the connected mark from every row.
		connectedDevice = device;
		adapter.notifyDataSetChanged();
	}

	public void addDevice(BluetoothDevice device) {
		// contains compares with BluetoothDevice.equals, so a device reported again by a scan is
		// not added twice.
		if (!devices.contains(device)) {
			devices.add(device);
			adapter.notifyDataSetChanged();
		}
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	private class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused. Both texts are set on every call, and the state text is set to
			// empty, so a recycled row never keeps an old name or mark.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.bluetooth_dialog_item, null);
			}
			BluetoothDevice device = devices.get(position);
			String name = device.getName();
			((TextView) convertView.findViewById(R.id.deviceName)).setText(name == null ? device.getAddress() : name);
			((TextView) convertView.findViewById(R.id.state)).setText(device.equals(connectedDevice) ? "已连接" : "");
			return convertView;
		}
	}
}
