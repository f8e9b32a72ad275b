/*
 * Reports CPS first-day new-device and new-user events to the event endpoint through a lazily
 * created singleton. Each public send method builds a query map with game id, device id, channel,
 * Unix-second time, os, event type, a sign, role and server fields and the current uid. It then
 * hands the map to sendRequest, which logs the outcome and forwards it to an optional listener.
 * Replies to startUpGame and loginSuccess set string flags that later events check, and a "false"
 * flag stops them from being sent. The device flag is also saved through SPUtil so it survives a
 * restart, while the user flag lives only in this instance.
 */
package com.lanrenia.sdk.market.core;

import android.content.Context;

import com.lanrenia.sdk.market.api.MixSDKAPI;
import com.lanrenia.sdk.market.data.MixSDKConfig;
import com.lanrenia.sdk.market.data.RemoteAPIs;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.net.AsyncHttpHelper;
import com.lanrenia.sdk.market.net.Callback;
import com.lanrenia.sdk.market.util.DeviceUtil;
import com.lanrenia.sdk.market.util.LogUtils;
import com.lanrenia.sdk.market.util.SPUtil;
import com.lanrenia.sdk.market.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * CPS 首日新增用户与设备上报
 *
 */
public class CPSFirstDayAgent {

    /**
     * Preference key under which the device flag is stored as the string "true" or "false".
     */
    public static final String SP_IS_CPS_FIRST_DAY_NEW_ADD_DEVICE = "SP_IS_CPS_FIRST_DAY_NEW_ADD_DEVICE";

    /**
     * Cached flags holding "true", "false" or null; null means no answer has been recorded yet,
     * and only the exact string "false" blocks sending.
     */
    private String isFirstDayNewAddDevice, isFirstDayNewAddUser;

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CPSFirstDayAgent INSTANCE;

    private CPSFirstDayAgent() {
    }

    /**
     * Sends an event with empty role and server fields and the given listener, which may be null.
     */
    private void firstDayNewAddSend(Context context, String event_type, Callback listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gid", MixSDKConfig.getChannel_parameter("game_id"));
        params.put("device", DeviceUtil.getAndroidUniqueID(context));
        params.put("channel", MixSDKConfig.getChannel());
        params.put("time", ""+System.currentTimeMillis() / 1000);
        params.put("os", "android");
        params.put("event_type", event_type);
        // The sign is taken from the map as it stands here, so it covers gid through event_type;
        // the role, server and uid keys are put after this call.
        params.put("sign", Util.getSign(params));
        params.put("role_name", "");
        params.put("role_id", "");
        params.put("server_name", "");
        params.put("server_id", "");
        // uid is the logged-in user's id from MixSDKAPI, or an empty string when no user info is
        // set.
        params.put("uid", MixSDKAPI.getInstance().getUserInfo() != null ? MixSDKAPI.getInstance().getUserInfo().getUserId() : "");

        sendRequest(params, listener);
    }

    /**
     * Same fields as the other overload, but the role and server values come from the arguments
     * and there is no listener, so the reply is only logged.
     */
    private void firstDayNewAddSend(Context context, String event_type, String role_name, String role_id, String server_name, String server_id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gid", MixSDKConfig.getChannel_parameter("game_id"));
        params.put("device", DeviceUtil.getAndroidUniqueID(context));
        params.put("channel", MixSDKConfig.getChannel());
        params.put("time", ""+System.currentTimeMillis() / 1000);
        params.put("os", "android");
        params.put("event_type", event_type);
        params.put("sign", Util.getSign(params));
        params.put("role_name", role_name);
        params.put("role_id", role_id);
        params.put("server_name", server_name);
        params.put("server_id", server_id);
        params.put("uid", MixSDKAPI.getInstance().getUserInfo() != null ? MixSDKAPI.getInstance().getUserInfo().getUserId() : "");

        sendRequest(params, null);
    }

    public static CPSFirstDayAgent getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if(INSTANCE == null) {
            synchronized (CPSFirstDayAgent.class) {
                if(INSTANCE == null) {
                    INSTANCE = new CPSFirstDayAgent();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Loads the device flag from preferences on first use; when nothing is stored the result stays
     * null and the preference is read again on the next call.
     */
    private String getIsFirstDayNewAddDevice(Context context) {
        if(isFirstDayNewAddDevice == null) {
            isFirstDayNewAddDevice = SPUtil.get(context, SP_IS_CPS_FIRST_DAY_NEW_ADD_DEVICE, null);
        }

        return isFirstDayNewAddDevice;
    }

    /**
     * The user flag has no stored copy, so it is null in every new instance until a loginSuccess
     * reply arrives.
     */
    private String getIsFirstDayNewAddUser() {
        return isFirstDayNewAddUser;
    }

    /**
     * Values sent as event_type. A flag-recording listener is attached only for startUpGame on the
     * device path and loginSuccess on the user path.
     */
    public static final String CPS_FIRST_DAY_NEW_ADD_DEVICE_INIT = "init";
    public static final String CPS_FIRST_DAY_NEW_ADD_DEVICE_LOGIN = "login";
    public static final String CPS_FIRST_DAY_NEW_ADD_DEVICE_INIT_SUCCESS = "initSuccess";
    public static final String CPS_FIRST_DAY_NEW_ADD_DEVICE_START_UP_GAME = "startUpGame";
    public static final String CPS_FIRST_DAY_NEW_ADD_DEVICE_ENTER_GAME = "enterGame";
    public static final String CPS_LOGIN_SUCCESS = "loginSuccess";
    public static final String CPS_FIRST_DAY_NEW_ADD_USER_CREATE_ROLE = "createRole";
    /**
     * Issues a GET to the CPS event endpoint, logs failures and responses, and forwards both to
     * the listener when one is given.
     */
    private void sendRequest(Map<String, Object> params, final Callback listener) {
        AsyncHttpHelper.get(RemoteAPIs.CPS_REPORT_EVENT, params, new Callback() {
            @Override
            public void onFailure(String tag, Throwable throwable) {
                LogUtils.e("CPS first day new add onFailure " + tag + " " + throwable);
                if(listener != null) {
                    listener.onFailure(tag, throwable);
                }
            }

            @Override
            public void onResponse(String tag, Object response) {
                LogUtils.i(response.toString());
                if(listener != null) {
                    listener.onResponse(tag, response);
                }
            }
        });
    }

    /**
     * 设备首日新增上报
     */
    public void firstDayNewAddDeviceSend(final Context context, GameRoleInfo gameRoleInfo, String event_type) {
        // Once the device flag reads "false", no device event is sent, startUpGame included; with
        // null or "true" the send continues.
        if(getIsFirstDayNewAddDevice(context) != null && getIsFirstDayNewAddDevice(context).equals("false")) {
            return;
        }

        Callback listener = null;
        // startUpGame gets a listener that turns the reply into the device flag and persists it.
        // {"code":1,"data":{"deviceFlag":1}} stores "true"; deviceFlag 0, any other code, a parse
        // error or a network failure stores "false".
        if(event_type.equals(CPS_FIRST_DAY_NEW_ADD_DEVICE_START_UP_GAME)) {
            listener = new Callback() {
                @Override
                public void onFailure(String tag, Throwable throwable) {
                    isFirstDayNewAddDevice = "false";
                    SPUtil.save(context, SP_IS_CPS_FIRST_DAY_NEW_ADD_DEVICE, "false");
                }

                @Override
                public void onResponse(String tag, Object response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        if(jsonObject.getInt("code") == 1 && jsonObject.getJSONObject("data").getInt("deviceFlag") == 1) {
                            isFirstDayNewAddDevice = "true";
                            SPUtil.save(context, SP_IS_CPS_FIRST_DAY_NEW_ADD_DEVICE, "true");
                        } else {
                            isFirstDayNewAddDevice = "false";
                            SPUtil.save(context, SP_IS_CPS_FIRST_DAY_NEW_ADD_DEVICE, "false");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isFirstDayNewAddDevice = "false";
                        SPUtil.save(context, SP_IS_CPS_FIRST_DAY_NEW_ADD_DEVICE, "false");
                    }
                }
            };
        } else if(gameRoleInfo != null) {
            // Other events with role info go through the role-aware overload without a listener
            // and return here.
            firstDayNewAddSend(context, event_type, gameRoleInfo.getGameRoleName(), gameRoleInfo.getGameRoleID(), gameRoleInfo.getServerName(), gameRoleInfo.getServerID());
            return;
        }

        // Reached for startUpGame with its listener, or for any other event when gameRoleInfo is
        // null, with a null listener and empty role fields.
        firstDayNewAddSend(context, event_type, listener);
    }

    /**
     * Overload for device events that carry no role info.
     */
    public void firstDayNewAddDeviceSend(final Context context, String event_type) {
        firstDayNewAddDeviceSend(context, null, event_type);
    }

    /**
     * 用户首日新增上报
     */
    public void firstDayNewAddUserSend(final Context context, GameRoleInfo gameRoleInfo, String event_type) {
        Callback listener = null;
        // event_type must be non-null because equals is called on it. loginSuccess is sent with no
        // flag check, and its listener sets the user flag: code 1 with data.uidFlag 1 gives
        // "true", any other parsed reply gives "false".
        if(event_type.equals(CPS_LOGIN_SUCCESS)) {
            listener = new Callback() {
                @Override
                public void onFailure(String tag, Throwable throwable) {
                    // A network failure marks the user as not new, which stops later user events
                    // other than loginSuccess.
                    isFirstDayNewAddUser = "false";
                }

                @Override
                public void onResponse(String tag, Object response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        isFirstDayNewAddUser = (jsonObject.getInt("code") == 1 && jsonObject.getJSONObject("data").getInt("uidFlag") == 1) ? "true" : "false";
                    } catch (Exception e) {
                        // On a parse error the flag keeps its previous value, so a null flag still
                        // lets later user events through.
                        e.printStackTrace();
                    }
                }
            };
        } else {
            // For every other event, a "false" user flag stops the send; null or "true" lets it
            // continue.
            if(getIsFirstDayNewAddUser() != null && getIsFirstDayNewAddUser().equals("false")) {
                return;
            }

            // With role info, the role-aware overload sends the event without a listener.
            if(gameRoleInfo != null) {
                firstDayNewAddSend(context, event_type, gameRoleInfo.getGameRoleName(), gameRoleInfo.getGameRoleID(), gameRoleInfo.getServerName(), gameRoleInfo.getServerID());
                return;
            }
        }

        // Reached for loginSuccess with its listener, or for other events without role info, with
        // a null listener.
        firstDayNewAddSend(context, event_type, listener);
    }

    /**
     * Overload for user events that carry no role info.
     */
    public void firstDayNewAddUserSend(final Context context, String event_type) {
        firstDayNewAddUserSend(context, null, event_type);
    }

    public boolean startUpGameIsPush = false;
}
