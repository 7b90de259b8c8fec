/*
 * Powers the scan head on when the service is created and off when it is destroyed. The ScanGpio
 * is kept in a static field that other code can reach, and binding returns null.
 */
package com.mivevio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivevio.device.ScanGpio;

/**
 * Keeps the scan head powered while it runs.
 */
public class CaptureService extends Service {
	public static ScanGpio scanGpio;

	@Override
	public void onCreate() {
		super.onCreate();
		scanGpio = new ScanGpio();
		scanGpio.openPower();
	}

	@Override
	public void onDestroy() {
		scanGpio.closePower();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
