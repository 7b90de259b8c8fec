package com.lansano.wuxi.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live screens and the current one: the one created or brought to the front last.
 */
public class ActivityController {
	private static final List<Activity> activities = new ArrayList<Activity>();
	private static Activity currentActivity;

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
		if (currentActivity == activity) {
			currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		}
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}
}
