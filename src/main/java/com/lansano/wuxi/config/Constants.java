/*
 * Collects the field names read from server replies and the request codes for screens that return
 * results. All fourteen codes differ, so each result can be told apart.
 */
package com.lansano.wuxi.config;

/**
 * 常量设置
 */
public interface Constants {

    // 请求数据中，返回数据的字段
    public static final String RESULT_CODE = "result_code";

    /**
     * Field name of the reply's payload.
     */
    public static final String DATA = "data";

    /**
     * Field name of the reply's message text.
     */
    public static final String MESSAGE = "message";


    /**
     * Each _GOON code is its base code plus 10, and the addressee codes step by 10 from 100 to
     * 130.
     */
    public static final int REQUESTCODE_ADDRESSEE=100;
    public static final int REQUESTCODE_ADDRESSEE_REPETITION=110;
    public static final int REQUESTCODE_TOPIECES=200;
    public static final int REQUESTCODE_TOPIECES_GOON=210;
    public static final int REQUESTCODE_PROBLEM=400;
    public static final int REQUESTCODE_PROBLEM_GOON=410;
    public static final int REQUESTCODE_DISTRIBUTE=500;
    public static final int REQUESTCODE_DISTRIBUTE_GOON=510;
    public static final int REQUESTCODE_SENDOUT=300;
    public static final int REQUESTCODE_SENDOUT_GOON=310;
    public static final int REQUESTCODE_SIGNFOR=600;
    public static final int REQUESTCODE_SIGNFOR_GOON=610;

    public static final int REQUESTCODE_ADDRESSEE_NEW=120;
    public static final int REQUESTCODE_ADDRESSEE_WEBBACK=130;


}
