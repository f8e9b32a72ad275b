/*
 * Server endpoints held as static strings; all are null until setBaseUrl runs, which
 * MixSDKConfig.load does once with server_url.
 */
package com.lanrenia.sdk.market.data;

/**
 * 服务端接口地址，均由配置中的服务端地址（server_url）拼成
 */
public class RemoteAPIs {

    /** 应用初始化 */
    public static String APP_INIT;
    /** 登录验签 */
    public static String LOGIN_VALIDATE;
    /** 创建订单 */
    public static String CREATE_ORDER;
    /** 查询订单 */
    public static String QUERY_ORDER;
    /** CPS 安装上报 */
    public static String CPS_INSTALL;
    /** CPS 登录上报 */
    public static String CPS_LOGIN;
    /** CPS 支付上报 */
    public static String CPS_PAY;
    /** CPS 角色上报 */
    public static String CPS_ROLE_INFO;
    /** CPS 首日新增事件上报 */
    public static String CPS_REPORT_EVENT;

    /**
     * @param baseUrl 服务端地址，以 "/" 结尾，如 "http://localhost:8080/"
     */
    public static void setBaseUrl(String baseUrl) {
        // Plain concatenation with no separator added: a base ending in "/" gets "api/app/init"
        // appended directly. Without the trailing slash, the path joins onto the last segment of
        // the base.
        APP_INIT = baseUrl + "api/app/init";
        LOGIN_VALIDATE = baseUrl + "api/user/loginValidate";
        CREATE_ORDER = baseUrl + "api/order/create";
        QUERY_ORDER = baseUrl + "api/order/query";
        CPS_INSTALL = baseUrl + "cps/install";
        CPS_LOGIN = baseUrl + "cps/login";
        CPS_PAY = baseUrl + "cps/pay";
        CPS_ROLE_INFO = baseUrl + "cps/roleInfo";
        CPS_REPORT_EVENT = baseUrl + "cps/reportEvent";
    }
}
