package com.lansano.wuxi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.util.ActivityController;

/**
 * Base of every screen: the server address, the app's preferences, the current screen for
 * ActivityController once it comes to the front, and a horizontal fling that shows the previous
 * screen (to the right) or the next one (to the left).
 */
public abstract class BaseSetUpActivity extends Activity {
	/** The delivery server; the setting wuxi.server points it elsewhere. */
	public static final String HTTP_URL = System.getProperty("wuxi.server",
			"http://203.0.113.10:8080/StandardBluetooth");
	protected SharedPreferences sp;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences(AppCache.PREFERENCES_NAME, MODE_PRIVATE);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(e2.getRawY() - e1.getRawY()) > Math.abs(e2.getRawX() - e1.getRawX())) {
					return false;
				}
				if (e2.getRawX() - e1.getRawX() > 100) {
					showPre();
					return true;
				}
				if (e1.getRawX() - e2.getRawX() > 100) {
					showNext();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityController.setCurrentActivity(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	public void startActivityAndFinishSelf(Class<?> cls) {
		startActivity(new Intent(this, cls));
		finish();
	}

	public abstract void showPre();

	public abstract void showNext();
}
