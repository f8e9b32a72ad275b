/*
 * Sends the SDK's server requests through a lazily created singleton. Each public method fills a
 * map with request-specific fields. getParams then adds the shared fields (app id, channel,
 * version, Unix-second time, device id and platform) and returns a new map holding only the app id
 * and that map passed through Util.mapAesEncode. getRequest passes the response to the caller's
 * callback, while sendRequest only logs code, msg and data.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.content.Context;

import com.lanrenia.sdk.market.data.MixSDKConfig;
import com.lanrenia.sdk.market.data.RemoteAPIs;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.net.AsyncHttpHelper;
import com.lanrenia.sdk.market.net.Callback;
import com.lanrenia.sdk.market.util.DeviceUtil;
import com.lanrenia.sdk.market.util.LogUtils;
import com.lanrenia.sdk.market.util.SPUtil;
import com.lanrenia.sdk.market.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 管理者。统一发起实际的 HTTP 请求
 *
 */
public class HttpAgent {

    /**
     * Preference key holding a boolean; when it is not true, the device field is sent as "1"
     * instead of the Android device id.
     */
    public static final String IS_AGREE_PRIVACY = "MIX_SDK_IS_AGREE_PRIVACY";

    private HttpAgent() {

    }

    /**
     * The JVM creates INSTANCE on the first call to getInstance, and class initialization makes
     * that creation thread-safe without locks.
     */
    private static final class InstanceHolder {
        static final HttpAgent INSTANCE = new HttpAgent();
    }

    public static HttpAgent getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The common fields are put into the caller's map, so the map passed in is changed. For
     * example {"uid":"u1"} gains appId, channelCode, version, time, device and platform, and the
     * map returned is {"appId":…, "data": encoded form of that map}.
     */
    private Map<String, Object> getParams(final Context context, Map<String, Object> params) {
        params.put("appId", MixSDKConfig.getChannel_parameter("game_id"));
        params.put("channelCode", MixSDKConfig.getChannel());
        params.put("version", "1.1.1");
        params.put("time", "" + System.currentTimeMillis() / 1000);
        params.put("device", SPUtil.get(context, HttpAgent.IS_AGREE_PRIVACY, false) ? DeviceUtil.getAndroidUniqueID(context) : "1");
        params.put("platform", "android");

        LogUtils.d("getParams:" + params);

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("appId", MixSDKConfig.getChannel_parameter("game_id"));
        dataMap.put("data", Util.mapAesEncode(params));

        return dataMap;
    }

    private void getRequest(Context context, String url, Map<String, Object> params, Callback callback) {
        // Every request here is a GET with the encoded parameters, and the callback receives the
        // raw response.
        AsyncHttpHelper.get(url, getParams(context, params), callback);
    }

    /**
     * 一般请求发起，结果仅记录日志
     */
    private void sendRequest(Context context, String url, Map<String, Object> params) {
        AsyncHttpHelper.get(url, getParams(context, params), new Callback() {
            @Override
            public void onFailure(String tag, Throwable throwable) {
                LogUtils.e("HTTP onFailure " + tag + " " + throwable);
            }

            @Override
            public void onResponse(String tag, Object response) {
                // A reply that is not JSON or lacks code, msg or data is logged at warn level
                // instead of being thrown.
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    LogUtils.i(tag + " " + jsonObject.getInt("code") + " " + jsonObject.getString("msg") + " "
                            + jsonObject.getString("data"));
                } catch (JSONException e) {
                    LogUtils.w(tag + " " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 创建订单
     */
    public void createOrder(Activity context, GameRoleInfo gameRoleInfo, OrderInfo orderInfo, Callback listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        // gameRoleInfo and orderInfo must be non-null because their getters are called directly;
        // server id and name are sent twice, under the gameServer* and server* keys.
        params.put("uid", gameRoleInfo.getUserId());
        params.put("gameServerId", gameRoleInfo.getServerID());
        params.put("gameServerName", gameRoleInfo.getServerName());
        params.put("amount", orderInfo.getAmount());
        params.put("productId", orderInfo.getProductID());
        params.put("productName", orderInfo.getProductName());
        params.put("productDesc", orderInfo.getProductDesc());
        params.put("getCoin", orderInfo.getCount());
        params.put("cpOrderId", orderInfo.getCPOrderID());
        params.put("extrasParams", orderInfo.getExtrasParams());
        params.put("gameRoleId", gameRoleInfo.getGameRoleID());
        params.put("gameRoleName", gameRoleInfo.getGameRoleName());
        params.put("serverID", gameRoleInfo.getServerID());
        params.put("serverName", gameRoleInfo.getServerName());

        getRequest(context, RemoteAPIs.CREATE_ORDER, params, listener);
    }

    /**
     * 应用初始化
     */
    public void appInit(Activity context, Callback listener) {
        // Sends only the common fields, since the request-specific map starts empty.
        Map<String, Object> params = new HashMap<String, Object>();
        getRequest(context, RemoteAPIs.APP_INIT, params, listener);
    }

    /**
     * 登录验签
     */
    public void loginValidate(Activity context, Map<String, Object> params) {
        // Fire-and-forget variant: the reply is only logged.
        sendRequest(context, RemoteAPIs.LOGIN_VALIDATE, params);
    }

    /**
     * 登录验签
     */
    public void loginValidate(Activity context, Map<String, Object> params, Callback listener) {
        // Same endpoint, with the raw response passed to listener; the test login in
        // ChannelSDKImpl uses this overload.
        getRequest(context, RemoteAPIs.LOGIN_VALIDATE, params, listener);
    }

    public void queryOrder(Activity context, Map<String, Object> params, Callback listener) {
        // Sends the caller's map to the order query endpoint and passes the reply to listener.
        getRequest(context, RemoteAPIs.QUERY_ORDER, params, listener);
    }
}
