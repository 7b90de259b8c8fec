/*
 * Names the SharedPreferences file and the keys used to store and read back the login account,
 * waybill numbers, addresses, sender and recipient details, and courier information. Each key is a
 * plain string, so two constants with the same text address the same entry. For example, key_id
 * and key_ID both hold ID, so a value written under one is read and overwritten through the other.
 * Keys only find their values inside the file named by SharedPreferencesName.
 */
package com.lansano.wuxi.config;

/**
 * 存放SharedPreferences的key
 */
public interface AppCacheKey {
    /** 存放SharedPreferences的文件名 */
    public static final String SharedPreferencesName = "wuxi_PDA";
    
    /** 账号信息 */
    public static final String key_username = "username";
    /** 密码信息 */
    public static final String key_password = "password";

    /** 一键下单、终端揽件：运单号 */
    public static final String key_id = "ID";

    /** 生产运单号回填：旧运单号 */
    public static final String key_ID = "ID";
    /** 生产运单号回填：新运单号 */
    public static final String key_newpot = "newpot";

    /** 司机签收：运单号*/
    public static final String key_express = "express";
    /** 地址转换:原始地址 */
    public static final String key_origin = "origin";
    /** 回填 */
    public static final String key_address = "address";
    /** 收件人 */
    public static final String key_receiver = "receiver";

    /** 详情信息---备注 */
    public static final String key_note = "note";
    /** 详情信息---件数     时间 */
    public static final String key_actual = "actual";
    /** 详情信息---品类     类别*/
    public static final String key_classify = "classify";
    /** 详情信息---货品     货品名称*/
    public static final String key_huopin = "huopin";

    /**
     * Key uid, stored with no description beside it.
     */
    public static final String key_uid = "uid";

    /** 将退回打印----原始地址--省 */
    public static final String key_reprovince = "reprovince";
    /** 将退回打印----原始地址--市 */
    public static final String key_recity = "recity";
    /** 将退回打印----原始地址--县\区 */
    public static final String key_retown = "retown";
    /** 将退回打印----原始地址--详细地址 */
    public static final String key_readdress = "readdress";
    /** 新收件人电话 */
    public static final String key_rephone = "rephone";
    /** 新收件人姓名 */
    public static final String key_rename = "rename";
    /**
     * Key couphone, placed among the new-recipient keys for the return printout.
     */
    public static final String key_couphone = "couphone";
    /** 备注 */
    public static final String key_remark = "remark";

    /** 收件人电话 */
    public static final String key_receivephone = "receivephone";
    /** 收件人乡\镇 */
    public static final String key_receivevillage = "receivevillage";
    /** 收件人县\区 */
    public static final String key_receivetown = "receivetown";


    /** 终端揽件---揽件方式 */
    public  static final String key_way = "way";
    /** 终端揽件---网点电话 */
    public  static final String key_phonenumber = "phonenumber";
    /** 终端揽件---原寄地 */
    public  static final String key_lastpot = "lastpot";

    /** 寄件人省 */
    public  static final String key_sendprovince = "sendprovince";
    /** 寄件人市 */
    public  static final String key_sendcity = "sendcity";
    /** 寄件人县\区 */
    public  static final String key_sendtown = "sendtown";
    /** 寄件人乡\镇 */
    public  static final String key_sendvillage= "sendvillage";
    /**
     * Keys for the sender's name and phone, next to the sender region keys above.
     */
    public static final String key_sender = "sender";
    public static final String key_sendphone = "sendphone";

    /** 省 */
    public static final String key_province = "province";
    /** 市 */
    public static final String key_city = "city";
    /** 县\区 */
    public static final String key_town = "town";

    /** 快递信息--快递 */
    public  static final String key_time = "time";
    /** 快递信息--快递 */
    public  static final String key_wangdian = "wangdian";
    /** 快递信息--快递 */
    public  static final String key_courier = "courier";



}
