/*
 * Stand-in for the Baidu location SDK, which no registry serves and whose location service this
 * machine lacks. It takes the device's last known position from Android's LocationManager and
 * its city from the Geocoder, and hands them to its listeners as the SDK's JSON:
 * {"content":{"point":{"x":latitude,"y":longitude},"addr":{"city":city}}}.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	/** getLocation's answers: handed on, not started, no position yet. */
	public static final int OK = 0, NOT_STARTED = -1, NO_POSITION = -2;
	private final Context context;
	private final Geocoder geocoder;
	private final List<ReceiveListener> listeners = new ArrayList<ReceiveListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	public void setCoorType(String coorType) {
	}

	public void setTimeSpan(int timeSpan) {
	}

	public void setAddrType(String addrType) {
	}

	public void setServiceMode(LocServiceMode mode) {
	}

	public void addRecerveListener(ReceiveListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** Hands the current position to the listeners; a negative answer when there is none. */
	public int getLocation() {
		if (!started) {
			return NOT_STARTED;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : manager.getAllProviders()) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (location == null || last.getTime() > location.getTime())) {
				location = last;
			}
		}
		if (location == null) {
			return NO_POSITION;
		}
		String city = "";
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
				city = addresses.get(0).getLocality();
			}
		} catch (Exception e) {
			// no city for this position
		}
		try {
			JSONObject point = new JSONObject().put("x", String.valueOf(location.getLatitude()))
					.put("y", String.valueOf(location.getLongitude()));
			String json = new JSONObject().put("content",
					new JSONObject().put("point", point).put("addr", new JSONObject().put("city", city)))
					.toString();
			// a listener may add another while it is told
			for (ReceiveListener listener : new ArrayList<ReceiveListener>(listeners)) {
				listener.onReceive(json);
			}
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return OK;
	}
}
