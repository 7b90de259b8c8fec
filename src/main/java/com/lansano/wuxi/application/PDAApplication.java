/*
 * Sets up the process-wide pieces once, before any screen opens: the instance returned by
 * getInstance, the preferences behind AppCache, one FinalHttp client in a static field, and the
 * image loader with in-memory caching by default. Then it starts the location service and the
 * scan-head service.
 */
package com.lansano.wuxi.application;

import android.app.Application;
import android.content.Intent;

import com.lansano.wuxi.LocationServer;
import com.mivevio.service.CaptureService;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalHttp;

public class PDAApplication extends Application {
	private static PDAApplication instance;
	public static FinalHttp http;
	private DisplayImageOptions displayImageOptions;

	public static PDAApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// AppCache's static getters read preferences, which stays null until this init runs.
		AppCache.init(this);
		http = new FinalHttp();
		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(displayImageOptions).build());
		startService(new Intent(this, LocationServer.class));
		startService(new Intent(this, CaptureService.class));
	}

	public DisplayImageOptions getDisplayImageOptions() {
		return displayImageOptions;
	}
}
