/*
 * Serializable holder for one order shown by QiangdanAdapter. It has seven package-private string
 * fields with no defaults, so each one is null until set.
 */
package com.lansano.wuxi.qiangdan;

import java.io.Serializable;

//保存抢单快递 信息
public class RobExpress implements Serializable {
	String originexpress;
	String tihuo;
	String cangku;
	String remark;
	String jianshu;
	String xiangshu;
	/**
	 * Status code that QiangdanAdapter compares with "1", "2" and "3" for both the icon and the
	 * tap action.
	 */
	String zhuangtai;
	
	public String getZhuangtai() {
		return zhuangtai;
	}
	public void setZhuangtai(String zhuangtai) {
		this.zhuangtai = zhuangtai;
	}
	public String getOriginexpress() {
		return originexpress;
	}
	public void setOriginexpress(String originexpress) {
		this.originexpress = originexpress;
	}
	public String getTihuo() {
		return tihuo;
	}
	public void setTihuo(String tihuo) {
		this.tihuo = tihuo;
	}
	public String getCangku() {
		return cangku;
	}
	public void setCangku(String cangku) {
		this.cangku = cangku;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getJianshu() {
		return jianshu;
	}
	public void setJianshu(String jianshu) {
		this.jianshu = jianshu;
	}
	public String getXiangshu() {
		return xiangshu;
	}
	public void setXiangshu(String xiangshu) {
		this.xiangshu = xiangshu;
	}
	
}
