/*
 * Holds one locally stored scan as plain fields with getters and setters, one for each column of
 * ExpressDao's table other than _id. Times and dates are kept as text in whatever form the caller
 * gives them, and expressType is the number that listByExpressType filters on.
 */
package com.lansano.wuxi.database;

/**
 * A waybill this courier scanned, kept on the device.
 */
public class ExpressData {
	private String express;
	private String pot;
	private String create_time;
	private String create_date;
	private String username;
	private int expressType;

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public String getPot() {
		return pot;
	}

	public void setPot(String pot) {
		this.pot = pot;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getExpressType() {
		return expressType;
	}

	public void setExpressType(int expressType) {
		this.expressType = expressType;
	}
}
