/*
 * Implements a test channel in which init, login, pay and exit each show a non-cancelable dialog
 * whose two buttons fire the success or failure path. Logout, application create and role
 * reporting complete at once. A login success still goes through HttpAgent's login validation with
 * a fixed uid and token before a fixed test user is reported. A pay success builds an order query
 * from the order id in params and hands it to the inherited queryOrder. Instances come from a
 * lazily created singleton.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.chuanqu.common.ExitCallback;
import com.chuanqu.common.InitApplicationCallback;
import com.chuanqu.common.InitCallback;
import com.chuanqu.common.LoginCallback;
import com.chuanqu.common.LogoutCallback;
import com.chuanqu.common.PayCallback;
import com.chuanqu.common.data.IPayInfo;
import com.chuanqu.common.data.IUserInfo;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.net.Callback;
import com.lanrenia.sdk.market.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道 SDK 实现
 *
 */
public class ChannelSDKImpl extends IChannelSDK {

    /**
     * 默认的渠道ID
     */
    public static String MIX_DEFAULT_CHANNEL = "test";
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile ChannelSDKImpl sdk;

    public static ChannelSDKImpl getInstance() {
        if (sdk == null) {
            synchronized (ChannelSDKImpl.class) {
                if (sdk == null) {
                    sdk = new ChannelSDKImpl();
                }
            }
        }
        return sdk;
    }


    /**
     * Reads orderId from params; when that key is missing, the JSONException path falls back to an
     * empty order id so the dialog is still shown.
     */
    @Override
    void channelPay(final Activity activity, JSONObject params, final GameRoleInfo gameRoleInfo, final OrderInfo orderInfo, final PayCallback callback) {
        LogUtils.d("pay");
        String tempOrderID = null;
        try {
            tempOrderID = params.getString("orderId");
        } catch (JSONException e) {
            e.printStackTrace();
            tempOrderID = "";
        }

        // Copied into a final local so the anonymous button listener can capture it.
        final String finalTempOrderID = tempOrderID;
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
        // it closes only through one of its buttons.
        new AlertDialog.Builder(activity)
                .setTitle("支付测试弹窗")
                .setMessage("可以通过下列按钮测试支付成功与失败回调")
                .setPositiveButton("支付成功", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Success does not call the callback directly. It passes the order id, the
                        // role's user id and an IPayInfo built from orderInfo to the inherited
                        // queryOrder, together with the callback.
                        Map<String, Object> info = new HashMap<String, Object>();
                        info.put("orderId", finalTempOrderID);
                        info.put("uid", gameRoleInfo.getUserId());
                        queryOrder(activity, gameRoleInfo, orderInfo, new IPayInfo(orderInfo.getProductID(), orderInfo.getCPOrderID(), orderInfo.getProductName(), ""), finalTempOrderID, info, callback);
                    }
                })
                .setNegativeButton("支付失败", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Failure reports code -1 to the game's callback without any network call.
                        callback.onFaild(-1, "测试支付失败");
                    }
                })
                .setCancelable(false)
                .create()
                .show();

    }

    @Override
    public void exit(final Activity activity, final ExitCallback callback) {
        LogUtils.d("exit");
        // The positive button only closes the dialog and the game keeps running; only the negative
        // button calls exitFinish.
        new AlertDialog.Builder(activity)
                .setTitle("退出测试弹窗")
                .setMessage("可以通过下列按钮测试退出回调")
                .setPositiveButton("取消退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.exitFinish();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Returns the mutable static default, so assigning MIX_DEFAULT_CHANNEL changes what this
     * reports.
     */
    @Override
    public String getChannel() {
        return MIX_DEFAULT_CHANNEL;
    }

    @Override
    public void init(final Activity activity, final InitCallback callback) {
        LogUtils.d("init");
        // The init result depends only on the button pressed; code -1 is used for the failure.
        new AlertDialog.Builder(activity)
                .setTitle("初始化测试弹窗")
                .setMessage("可以通过下列按钮测试初始化成功与失败回调")
                .setPositiveButton("初始化成功", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSuccess();
                    }
                })
                .setNegativeButton("初始化失败", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFaild(-1, "测试初始化失败");
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public boolean isSupportExitDialog() {
        return false;
    }

    @Override
    public boolean isSupportLogout() {
        return true;
    }

    @Override
    public void login(final Activity activity, final LoginCallback callback) {
        LogUtils.d("login");
        // The success button sends a fixed uid and accessToken to HttpAgent.loginValidate. Any
        // response, whatever its body, reports a fixed test user; only a request failure reports
        // -1 with a validation error message.
        new AlertDialog.Builder(activity)
                .setTitle("登录测试弹窗")
                .setMessage("可以通过下列按钮测试登录成功与失败回调")
                .setPositiveButton("登录成功", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, Object> info = new HashMap<String, Object>();
                        info.put("uid", "cc7477");
                        info.put("accessToken", "123456");
                        HttpAgent.getInstance().loginValidate(activity, info, new Callback() {
                            @Override
                            public void onFailure(String tag, Throwable throwable) {
                                callback.onFaild(-1, "服务器验签错误");
                            }

                            @Override
                            public void onResponse(String tag, Object response) {
                                callback.onSuccess(new IUserInfo("cc7477", "测试账号", "123456"));
                            }
                        });
                    }
                })
                .setNegativeButton("登录失败", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFaild(-1, "测试登录失败");
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void logout(LogoutCallback callback) {
        // Logout completes at once with no channel call.
        LogUtils.i("logout");
        callback.onSuccess();
    }

    @Override
    public void onApplicationCreate(Application application, InitApplicationCallback callback) {
        // Application-level setup has nothing to do here and reports success immediately.
        LogUtils.d("onApplicationCreate() called with: application = [" + application + "], callback = [" + callback + "]");
        callback.onSuccess();
    }

    @Override
    public void reportGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
        // Role info is only logged and not forwarded.
        LogUtils.i("setGameRoleInfo");
    }
}
