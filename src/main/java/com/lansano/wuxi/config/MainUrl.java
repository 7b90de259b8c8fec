/*
 * Gathers the server endpoints the app calls. There are three groups: web-service method URLs
 * built on MHTTP_URL, e8Service URLs built on E8_URL, and bare paths such as the /wuxi ones that
 * carry no host and work only once joined to a base address. Every value is fixed when the
 * interface is first loaded, so changes at run time do not reach constants that were already
 * built.
 */
package com.lansano.wuxi.config;

public interface MainUrl {

    /** 根地址 */
    public static final String MHTTP_URL = "http://203.0.113.1:8081/YiChanPlatform.asmx";

    /**
     * Full URL of the root web service's GetAddress method, used to fill address fields back in.
     */
    public static final String ADDRESS = MHTTP_URL + "/GetAddress";//地址用于回填
    /** e8Service 地址，设置 wuxi.e8 可改 */
    public static final String E8_URL = System.getProperty("wuxi.e8", "http://203.0.113.2:2131");
    /**
     * E8_URL reads the system property wuxi.e8 once, at class load, and falls back to its default
     * when the property is unset. These three URLs append e8Service.asmx method names to it, so
     * setting the property later has no effect on them.
     */
    public static final String GetExpressMsg = E8_URL + "/e8Service.asmx/GetExpressMsg";//获取快递
    public static final String GetRobExpress = E8_URL + "/e8Service.asmx/GetRobExpress";
    public static final String RobExpress = E8_URL + "/e8Service.asmx/RobExpress";


    /** 登录 */
    public static final String LOGIN = "/wuxi/login.do";
    /** 变更密码 */
    public static final String CHANGE_PASS = "/wuxi/updatePwd.do";
    /** 图片上传 */
    public static final String FILEUPLOAD = "/wuxi/FileUpload.do";

    /** 一键下单 */
    public static final String DISTRIBUTE = "/wuxi/distributeDeliver.do";
    /** 司机签收 */
    public static final String SIGNFOR = "/wuxi/signDeliver.do";
    /** 终端揽件 */
    public static final String TOPIECES_NOW = "/wuxi/insertRunningRecord.do";

    /** 获取当前ID的收件人信息 */
    public static final String ADDRESSEE = "/wuxi/queryRecieve.do";
    /** 收件人信息已存在 判断运单是否存在*/
    public static final String ADDRESSEE_EXIST = "/wuxi/checkExpressExist.do";
    /** 新增收件人信息 */
    public static final String ADDRESSEE_NEW = "/wuxi/insertRecieve.do";
    /**
     * Path for updating an existing recipient record. ADDRESSEE_NEW inserts a new one.
     */
    public static final String ADDRESSEE_WEB = "/wuxi/updateRecieve.do";

    /** 获取备注信息 也用于根据运单号，获取详情 */
    public static final String GETMSG = "/wuxi/gainExpressDetail.do";
    /** 查询下单历史 */
    public static final String QUERY = "/wuxi/searchDeliver.do";
    /** 发件扫描 */
    public static final String SENDOUT = "/wuxi/sendDeliver.do";
    /** 发件扫描获取过程详情 */
    public static final String SENDOUT_FOR_DETAIL = "/wuxi/sendDeliverForDetail.do";
    /** 根据网点编号获取网点ID */
    public static final String QUERY_POT = "/wuxi/queryPot.do";
    /** 获取最近的运单流转记录 */
    public static final String TOPIECES = "/wuxi/gainLastRunningRecord.do";
    /** 问题件 */
    public static final String PROBLEM = "/wuxi/problemDeliver.do";

    /** 将退回方式类型*/
    public static final String CHANGEORDER = "/mantu2/changeOrder.do";
    /** 未收件 */
    public static final String UNRECEIVE = "/mantu2/ReceiveList.do";
    /** 未收件详情 */
    public static final String UNRECEIVE_DETAILS = "/mantu2/unReceiveInfo.do";
    /** 未收件详情确认 */
    public static final String UNRECEIVE_CONFIRM = "/mantu2/confirmReceive.do";
    /** 已完件 */
    public static final String FINISH = "/mantu2/FinishList.do";
    /** 已完件详情 */
    public static final String FINISHINFO = "/mantu2/FinishInfo.do";
    /** 抢单列表 */
    public static final String ALLCOURIERS = "/mantu2/allCouriers.do";
    /** 检验是否以签收 */
    public static final String SIGN = "/mantu2/sign.do";
    /** 上报首次收件 */
    public static final String RECEIVEDDETAILS = "/upwuxi/receivedDetails.do";
    /** 上报加急 */
    public static final String WORKDETAILS = "/upwuxi/workdetails.do";
    /** 上报工作 */
    public static final String WORKSTATE = "/upwuxi/workstate.do";
    /** 上传位置 */
    public static final String UPLOADLBS = "/upwuxi/uploadlbs.do";


}
