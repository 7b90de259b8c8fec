package com.lansano.bluetooth.library;

import android.bluetooth.BluetoothDevice;

/**
 * Told, on the main thread, how a Connector's connection to a scale goes.
 */
public interface ConnectionListener {
	void onStartConnecting();

	void onConnectionSuccess(BluetoothDevice device);

	void onConnectionFailed(String error);

	void onConnectionCancelled();

	void onDisconnected();

	void onRecieveData(double value);

	void onRecieveError();

	void onParseRecieveError();

	void onError(String error);
}
