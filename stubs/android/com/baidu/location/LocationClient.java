/*
 * Stand-in for the Baidu location SDK, which no registry serves and whose location service this
 * machine lacks.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	public LocationClient(Context context) {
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
	}

	public void start() {
	}

	public void stop() {
	}

	public int getLocation() {
		return -1;
	}
}
