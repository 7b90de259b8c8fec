/*
 * Reacts to its broadcast by logging and then turning off power through the static scanGpio held
 * by CaptureService.
 */
package com.mivevio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivevio.service.CaptureService;

/**
 * @describe 关机广播
 *
 */
public class ShutdownReceiver extends BroadcastReceiver {
    private final String TAG = "ShutdownReceiver";

    public ShutdownReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "\ufffd\u063b\ufffd\ufffd\ufffd\u03e2,\ufffd\u0631\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0534.........");
        // scanGpio is dereferenced directly, so it must already be set when the broadcast arrives.
        CaptureService.scanGpio.closePower();

    }
}
