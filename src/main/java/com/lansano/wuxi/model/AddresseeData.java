/*
 * Carries one order between screens as a Serializable object, so it can be put in an Intent extra.
 * The sender's and receiver's names, phones and address parts, the goods and the note have getters
 * only. The waybill number alone also has a setter, so it can be filled in after the rest of the
 * order is known.
 */
package com.lansano.wuxi.model;

import java.io.Serializable;

/**
 * A network order: the sender, the receiver and the goods, with the waybill number it is given.
 */
public class AddresseeData implements Serializable {
	/**
	 * Fixed at 1 so that a serialized copy still reads back after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;
	private String ID;
	private String express;
	private String sender;
	private String sendphone;
	private String province;
	private String city;
	private String town;
	private String address;
	private String rename;
	private String rephone;
	private String reprovince;
	private String recity;
	private String retown;
	private String readdress;
	private String huopin;
	private String note;

	public String getID() {
		return ID;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public String getSender() {
		return sender;
	}

	public String getSendphone() {
		return sendphone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getTown() {
		return town;
	}

	public String getAddress() {
		return address;
	}

	public String getRename() {
		return rename;
	}

	public String getRephone() {
		return rephone;
	}

	public String getReprovince() {
		return reprovince;
	}

	public String getRecity() {
		return recity;
	}

	public String getRetown() {
		return retown;
	}

	public String getReaddress() {
		return readdress;
	}

	public String getHuopin() {
		return huopin;
	}

	public String getNote() {
		return note;
	}
}
