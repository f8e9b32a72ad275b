/*
 * Base class for channel integrations. It gives the lifecycle and application hooks defaults that
 * only log, and it implements the shared server round trips. pay shows a loading dialog and asks
 * the server to create an order. It then stores the pay parameters with the CPS agent and hands
 * the order data to the subclass's channelPay. After a channel payment, subclasses call queryOrder
 * to confirm it with the server; after a channel login, they call validUser to swap channel
 * credentials for the server's user id and name. Results reach the game only through the callbacks
 * passed in.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.chuanqu.common.LoginCallback;
import com.chuanqu.common.PayCallback;
import com.chuanqu.common.data.IPayInfo;
import com.chuanqu.common.data.IUserInfo;
import com.lanrenia.sdk.market.billing.channel.IChannelApplication;
import com.lanrenia.sdk.market.billing.channel.IChannelBase;
import com.lanrenia.sdk.market.billing.channel.IChannelExit;
import com.lanrenia.sdk.market.billing.channel.IChannelLifecycle;
import com.lanrenia.sdk.market.billing.channel.IChannelLogin;
import com.lanrenia.sdk.market.billing.channel.IChannelPay;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.net.Callback;
import com.lanrenia.sdk.market.util.DialogUtils;
import com.lanrenia.sdk.market.util.LogUtils;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IChannelSDK implements IChannelPay, IChannelLogin, IChannelLifecycle, IChannelApplication, IChannelBase, IChannelExit {
    /**
     * Created on the first pay call from that call's activity and reused for later orders, so it
     * stays tied to that first activity. Both order callbacks dismiss it before reporting.
     */
    protected Dialog loadingDialog;
    /**
     * Retry flag for queryOrder, shared by every call on this instance. The first -104 reply
     * clears it and queries once more; a second -104 in a row sets it back and fails. Other
     * replies leave it as it is.
     */
    protected boolean PAY_IS_FIRST_QUERY = true;

    @Override
    public void attachBaseContext(Context base) {
        LogUtils.d("attachBaseContext() called with: base = [" + base + "]");
    }

    /**
     * 各渠道支付方法
     *
     * @param activity     表示游戏的主Activity上下文
     * @param tradeVo      订单信息
     * @param gameRoleInfo 游戏角色信息
     * @param orderInfo    商品信息
     * @param callback     回调
     */
    abstract void channelPay(Activity activity,
                             JSONObject tradeVo,
                             GameRoleInfo gameRoleInfo,
                             OrderInfo orderInfo,
                             PayCallback callback);

    /**
     * 获取启动信息
     *
     * @param intent intent
     */
    @Override
    public void handIntent(Intent intent) {
        LogUtils.i("handIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i("onActivityResult");
    }

    @Override
    public void onAttachedToWindow(Activity activity) {
        LogUtils.i("onAttachedToWindow");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d("onConfigurationChanged() called with: newConfig = [" + newConfig + "]");
    }

    @Override
    public void onCreate(Activity activity) {
        LogUtils.d("onCreate() called with: activity = [" + activity + "]");
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtils.i("onDestroy");
        // Ends the whole app process after logging, so a subclass that calls super here does not
        // get control back afterwards.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onDetachedFromWindow(Activity activity) {
        LogUtils.i("onDetachedFromWindow");
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.i("onNewIntent");
    }

    @Override
    public void onPause(Activity activity) {
        LogUtils.i("onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.d("onRequestPermissionsResult() called with: requestCode = [" + requestCode + "], permissions = [" + Arrays.toString(permissions) + "], grantResults = [" + Arrays.toString(grantResults) + "]");
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtils.i("onRestart");
    }

    @Override
    public void onResume(Activity activity) {
        LogUtils.i("onResume");
    }

    @Override
    public void onStart(Activity activity) {
        LogUtils.i("onStart");
    }

    @Override
    public void onStop(Activity activity) {
        LogUtils.i("onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.d("onWindowFocusChanged() called with: hasFocus = [" + hasFocus + "]");
    }

    /**
     * 向服务器请求生成订单，然后根据订单信息调用各SDK支付方法
     *
     * @param activity     表示游戏的主Activity上下文
     * @param gameRoleInfo 游戏角色信息
     * @param orderInfo    商品信息
     * @param callback     回调
     */
    @Override
    public void pay(final Activity activity, final GameRoleInfo gameRoleInfo, final OrderInfo orderInfo, final PayCallback callback) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(activity);
        }
        loadingDialog.show();
        // The order request is asynchronous, and its outcome is reported only from the callbacks
        // below. On success, the result is left to the subclass's channelPay.
        HttpAgent.getInstance().createOrder(activity, gameRoleInfo, orderInfo, new Callback() {
            @Override
            public void onFailure(String tag, Throwable e) {
                loadingDialog.dismiss();
                // -2 marks a transport failure, as opposed to -1 for a server refusal or an
                // unreadable reply.
                callback.onFaild(-2, "订单创建异常");
            }

            @Override
            public void onResponse(String tag, Object response) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int code = jsonObject.getInt("code");
                    // Only code 1 counts as a created order. A reply such as
                    // {"code":0,"msg":"..."} reports -1 with the server's msg.
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String orderId = data.getString("orderId");
                        // Saved before channelPay, so the CPS agent already holds the role,
                        // product and order id when the channel flow starts.
                        CPSAgent.getInstance().keepPayParams(activity, gameRoleInfo, orderInfo, orderId);

                        // The whole data object, not just orderId, goes to the subclass as
                        // tradeVo. From here on, the subclass must report to the callback.
                        channelPay(activity, data, gameRoleInfo, orderInfo, callback);
                    } else {
                        callback.onFaild(-1, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A non-JSON body or a missing code, data, orderId or msg field ends up here
                    // and reports -1.
                    LogUtils.e(tag + e);
                    e.printStackTrace();
                    callback.onFaild(-1, "支付失败");
                }
            }
        });
    }


    /**
     * 最终校验，向服务器验证是否支付成功
     *
     * @param activity     表示游戏的主Activity上下文
     * @param gameRoleInfo 游戏角色信息
     * @param orderInfo    商品信息
     * @param iPayInfo     支付参数
     * @param order        订单ID
     * @param header       请求参数
     * @param callback     回调
     */
    protected void queryOrder(final Activity activity, final GameRoleInfo gameRoleInfo, final OrderInfo orderInfo, final IPayInfo iPayInfo, final String order, final Map<String, Object> header, final PayCallback callback) {
        // header is sent as given, and a retry reuses exactly the same arguments.
        HttpAgent.getInstance().queryOrder(activity, header, new Callback() {
            @Override
            public void onResponse(String tag, Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        // The CPS payment report is sent before the game learns of success, and
                        // iPayInfo is handed back as received.
                        CPSAgent.getInstance().payment(activity, gameRoleInfo, orderInfo, order);
                        callback.onSuccess(iPayInfo);
                    } else if (code == -104) {
                        // 首次返回 -104 时重试一次
                        if (PAY_IS_FIRST_QUERY) {
                            PAY_IS_FIRST_QUERY = false;
                            // Example: replies of -104 then 1 give one retry and then success. Two
                            // -104 replies give onFaild(-104, msg) and leave the flag ready for
                            // the next order.
                            queryOrder(activity, gameRoleInfo, orderInfo, iPayInfo, order, header, callback);
                        } else {
                            PAY_IS_FIRST_QUERY = true;
                            callback.onFaild(code, jsonObject.getString("msg"));
                        }
                    } else {
                        // Any other code is passed through as it is, so the game may see
                        // server-defined codes besides -1.
                        callback.onFaild(code, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFaild(-1, "支付失败");
                }
            }

            @Override
            public void onFailure(String tag, Throwable e) {
                LogUtils.e(tag + e);
                callback.onFaild(-1, "支付失败");

            }
        });
    }

    /**
     * 向专属服务器请求，达到验证登录，从而获取玩家信息的目的
     *
     * @param activity 表示游戏的主Activity上下文
     * @param userData 渠道用户信息
     * @param params   渠道相关参数
     * @param callback 回调
     */
    protected void validUser(final Activity activity, final IUserInfo userData, final Map<String, Object> params, final LoginCallback callback) {
        // A network failure and an unreadable reply both report -2. A reply code other than 1
        // reports -1 with the server's msg.
        HttpAgent.getInstance().loginValidate(activity, params, new Callback() {
            @Override
            public void onFailure(String tag, Throwable e) {
                callback.onFaild(-2, "服务器验签错误");
            }

            @Override
            public void onResponse(String tag, Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // uid and username come from the server reply, but the token is carried
                        // over from the channel's user data, so the returned user mixes both
                        // sources.
                        IUserInfo iUserInfo = new IUserInfo(data.getString("uid"),
                                data.getString("username"),
                                userData.getUserToken());
                        callback.onSuccess(iUserInfo);
                    } else {
                        callback.onFaild(-1, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFaild(-2, "服务器验签错误");
                }
            }
        });
    }
}
