/*
 * Opens a Bluetooth socket to a device, reads its output line by line on a background thread, and
 * turns each line into a number. The main-thread handler makes every listener call. The socket
 * field marks the current connection: connect and resetConnector replace or clear it, and send
 * drops messages from any thread whose socket is no longer current, so a reset or a new connect
 * silences the old one.
 */
package com.lansano.bluetooth.library;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connects to a Bluetooth scale and reads its weights.
 * The scale sends one weight a line, a number with or without a unit (e.g. "1.25kg").
 */
public class Connector {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Takes the first signed decimal in a line. "1.25kg" gives 1.25, "-0.50 kg" gives -0.5, and a
	 * line with no digits gives a parse error.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	/**
	 * Message codes that the handler maps to listener calls.
	 */
	private static final int START = 0;
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int DATA = 3;
	private static final int PARSE_ERROR = 4;
	private static final int RECIEVE_ERROR = 5;
	private static final int DISCONNECTED = 6;

	private final ConnectionListener listener;
	private volatile BluetoothSocket socket;

	// 监听回调都在主线程
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				listener.onStartConnecting();
				break;
			case SUCCESS:
				listener.onConnectionSuccess((BluetoothDevice) msg.obj);
				break;
			case FAILED:
				listener.onConnectionFailed((String) msg.obj);
				break;
			case DATA:
				listener.onRecieveData((Double) msg.obj);
				break;
			case PARSE_ERROR:
				listener.onParseRecieveError();
				break;
			case RECIEVE_ERROR:
				listener.onRecieveError();
				break;
			case DISCONNECTED:
				listener.onDisconnected();
				break;
			}
		}
	};

	public Connector(ConnectionListener listener) {
		this.listener = listener;
	}

	public void connect(final BluetoothDevice device) {
		// Closes any earlier socket and drops its queued messages first, so only one connection
		// reports at a time.
		resetConnector();
		handler.sendEmptyMessage(START);
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		} catch (IOException e) {
			// Sent directly, because there is no new socket for send to compare.
			handler.obtainMessage(FAILED, e.getMessage()).sendToTarget();
			return;
		}
		// The thread keeps its own reference, so send can compare it with the field after a later
		// reset.
		final BluetoothSocket s = socket;
		new Thread() {
			@Override
			public void run() {
				try {
					// The connect call blocks, which is why it runs off the main thread.
					s.connect();
				} catch (IOException e) {
					send(s, FAILED, e.getMessage());
					return;
				}
				send(s, SUCCESS, device);
				read(s);
			}
		}.start();
	}

	// 逐行读取电子秤数据
	private void read(BluetoothSocket s) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String line;
			// readLine gives null when the stream ends, which reports DISCONNECTED. An
			// IOException, such as the one raised when resetConnector closes the socket, reports
			// RECIEVE_ERROR instead.
			while ((line = reader.readLine()) != null) {
				Matcher m = NUMBER.matcher(line);
				if (m.find()) {
					send(s, DATA, Double.valueOf(m.group()));
				} else {
					send(s, PARSE_ERROR, null);
				}
			}
			send(s, DISCONNECTED, null);
		} catch (IOException e) {
			send(s, RECIEVE_ERROR, null);
		}
	}

	// 已重置的连接不再回调
	private void send(BluetoothSocket s, int what, Object obj) {
		// This is an identity comparison, so after a reset or a new connect, the messages of the
		// old thread are dropped.
		if (s == socket) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	public void resetConnector() {
		// The field is cleared before close, so the reading thread woken by the close finds
		// another socket in send and stays silent. removeCallbacksAndMessages also drops messages
		// already queued.
		BluetoothSocket s = socket;
		socket = null;
		handler.removeCallbacksAndMessages(null);
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
