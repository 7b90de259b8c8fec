package com.lansano.wuxi.model;

import java.io.Serializable;

/**
 * One step of a waybill's journey; way tells the step (0 received, 1 passed to another driver,
 * 2 out for dispatch, 3 arrived at a branch, 4 delivered).
 */
public class RunningRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String time;
	private String way;
	private String courier;
	private String phonenumber;
	private String lastpot;

	public String getTime() {
		return time;
	}

	public String getWay() {
		return way;
	}

	public String getCourier() {
		return courier;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public String getLastpot() {
		return lastpot;
	}
}
