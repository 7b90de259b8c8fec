/*
 * Stand-in for the PDA's scan-head power switch, a device this machine lacks: it keeps the state
 * it is switched to.
 */
package com.mivevio.device;

public class ScanGpio {
	private boolean powerOn;

	public void openPower() {
		powerOn = true;
	}

	public void closePower() {
		powerOn = false;
	}

	public boolean isPowerOn() {
		return powerOn;
	}
}
