/*
 * Serializable bean of eight string fields, each starting as the empty string rather than null and
 * reachable only through its plain getter and setter.
 */
package com.lansano.wuxi.model;

import java.io.Serializable;

//上交接类包含字段：上交接人员电话，时间，上交接人员工号，快递公司代号，拿到新锅号，交接通道号，取到上一个锅号，快递单号
public class TopiecesData implements Serializable{
	/**
	 * Fixed at 1 so serialized instances stay readable while this field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String phonenumber = "" ;
	private String time = "";
	private String ID = "";
	private String courier = "";
	private String newpot = "";
	private String way = "";
	private String lastpot = "";
	private String express = "";
	
	public String getPhonenumber() {
		return phonenumber;
	}
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getID() {
		return ID;
	}
	/**
	 * Setters accept any value, so null can still replace the empty-string default.
	 */
	public void setID(String iD) {
		ID = iD;
	}
	public String getCourier() {
		return courier;
	}
	public void setCourier(String courier) {
		this.courier = courier;
	}
	public String getNewpot() {
		return newpot;
	}
	public void setNewpot(String newpot) {
		this.newpot = newpot;
	}
	public String getWay() {
		return way;
	}
	public void setWay(String way) {
		this.way = way;
	}
	public String getLastpot() {
		return lastpot;
	}
	public void setLastpot(String lastpot) {
		this.lastpot = lastpot;
	}
	public String getExpress() {
		return express;
	}
	public void setExpress(String express) {
		this.express = express;
	}
	
}
