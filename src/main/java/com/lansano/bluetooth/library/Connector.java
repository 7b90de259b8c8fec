package com.lansano.bluetooth.library;

import android.bluetooth.BluetoothDevice;

/**
 * Connects to a Bluetooth scale and reads its weights.
 */
public class Connector {
	private final ConnectionListener listener;

	public Connector(ConnectionListener listener) {
		this.listener = listener;
	}

	public void connect(BluetoothDevice device) {
		throw new UnsupportedOperationException("Connector is not written yet");
	}

	public void resetConnector() {
	}
}
