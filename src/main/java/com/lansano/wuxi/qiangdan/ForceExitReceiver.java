/*
 * On any broadcast, whatever its action or extras, inflates the redpocket layout into an
 * AlertDialog and shows it over the activity that ActivityController reports as current.
 */
package com.lansano.wuxi.qiangdan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.util.ActivityController;

public class ForceExitReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("sadasdasdas");
	
		Activity activity = ActivityController.getCurrentActivity();
		Log.d("activity",""+activity);
		// The builder is given that activity because a dialog needs an activity window to attach
		// to.
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		View v = View.inflate(activity, R.layout.redpocket, null);
		dialog.setView(v);
		
		
		
		dialog.create().show();
		
	}

}
