package com.lanrenia.sdk.market.core;

import android.app.Activity;

import com.chuanqu.common.LoginCallback;
import com.chuanqu.common.PayCallback;
import com.chuanqu.common.data.IPayInfo;
import com.chuanqu.common.data.IUserInfo;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the channel SDKs that bring their own login, pay and exit (XiaomiSDK). A login keeps the
 * game's callback until the channel's account arrives through channelLoginSuccess; that account is
 * checked with the server (validUser) before the callback gets the user. The server's order goes to
 * the 7-argument channelPay with the IPayInfo that the game gets back on success.
 */
public abstract class AbstractChannelSDK extends IChannelSDK {
    private Activity loginActivity;
    private LoginCallback loginCallback;

    /**
     * 渠道名，即渠道识别码
     */
    public abstract String getChannelName();

    public abstract boolean isSdkEnabled();

    public abstract boolean isAccountSwitchable();

    @Override
    public String getChannel() {
        return getChannelName();
    }

    /**
     * 登录验签参数：渠道用户ID（uid）与令牌（accessToken）
     */
    protected Map<String, Object> createParams(Activity activity, IUserInfo iUserInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", iUserInfo.getUserId());
        params.put("accessToken", iUserInfo.getUserToken());
        return params;
    }

    /**
     * Keeps the activity and the game's callback for the channel's login answer.
     */
    @Override
    public void login(Activity activity, LoginCallback loginCallback) {
        this.loginActivity = activity;
        this.loginCallback = loginCallback;
    }

    /**
     * The channel's login answered with its account: the server checks it and the kept callback
     * gets the server's user.
     */
    public void channelLoginSuccess(IUserInfo channelUser) {
        validUser(loginActivity, channelUser, createParams(loginActivity, channelUser), loginCallback);
    }

    @Override
    void channelPay(Activity activity, JSONObject tradeVo, GameRoleInfo gameRoleInfo, OrderInfo orderInfo, PayCallback callback) {
        IPayInfo iPayInfo = new IPayInfo(orderInfo.getProductID(), orderInfo.getCPOrderID(), orderInfo.getProductName(), "");
        channelPay(activity, tradeVo, gameRoleInfo, orderInfo, iPayInfo, tradeVo.optString("orderId"), callback);
    }

    /**
     * 渠道支付
     *
     * @param orderId 服务端订单号
     * @return 支付是否已在此完成；基类只记录订单，交给渠道支付
     */
    protected boolean channelPay(Activity activity, JSONObject tradeVo, GameRoleInfo gameRoleInfo, OrderInfo orderInfo, IPayInfo iPayInfo, String orderId, PayCallback callback) {
        LogUtils.i(getChannelName() + " channelPay orderId = " + orderId + ", amount = " + orderInfo.getAmount());
        return false;
    }

    @Override
    public void reportGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
        LogUtils.i(getChannelName() + " reportGameRoleInfo type = " + gameRoleInfo.getType());
    }

    @Override
    public boolean isSupportExitDialog() {
        return false;
    }

    /**
     * 可切换账号的渠道才支持登出
     */
    @Override
    public boolean isSupportLogout() {
        return isAccountSwitchable();
    }
}
