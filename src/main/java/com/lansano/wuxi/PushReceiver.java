package com.lansano.wuxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.lansano.wuxi.application.AppCache;

/**
 * Takes the push service's registration id and custom messages into the app's preferences, where
 * the login, the main screen and the message screen read them.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences.Editor editor = context.getSharedPreferences(AppCache.PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			editor.putString("registerId", intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			editor.putString("title", intent.getStringExtra(JPushInterface.EXTRA_TITLE));
			editor.putString("content", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		}
		editor.commit();
	}
}
