/*
 * Xiaomi game center channel, kept as one lazily created instance that hands exit, user agreement,
 * login and payment to a single XiaomiApi helper. Init and application create report success at
 * once, and logout succeeds without a channel call. Login and payment run the parent class's
 * version first, then the helper.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.chuanqu.common.ExitCallback;
import com.chuanqu.common.InitApplicationCallback;
import com.chuanqu.common.InitCallback;
import com.chuanqu.common.LoginCallback;
import com.chuanqu.common.LogoutCallback;
import com.chuanqu.common.PayCallback;
import com.chuanqu.common.data.IPayInfo;
import com.chuanqu.common.data.IUserInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.lanrenia.sdk.market.log.SdkLog;
import com.lanrenia.sdk.market.xiaomi.XiaomiApi;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;

import java.util.Map;

import org.json.JSONObject;

public class XiaomiSDK extends AbstractChannelSDK {

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private XiaomiSDK() {}

    @Override
    protected Map<String, Object> createParams(Activity activity, IUserInfo iUserInfo) {
        // Adds the channel token under "session" to the parameters built by the parent.
        Map<String, Object> createParams = super.createParams(activity, iUserInfo);
        createParams.put("session", iUserInfo.getUserToken());
        return createParams;
    }

    @Override
    public void exit(Activity activity, ExitCallback exitCallback) {
        SdkLog.debug("exit() called with: activity = [" + activity + "]");
        this.helper.exit(activity, exitCallback);
    }

    @Override
    public void init(Activity activity, InitCallback initCallback) {
        SdkLog.debug("init() called with: activity = [" + activity + "], callback = [" + initCallback + "]");
        // The user agreement goes through the helper, and success is reported right after without
        // waiting for anything else.
        this.helper.agreeUserAgreement(activity);
        initCallback.onSuccess();
    }

    @Override
    public void onApplicationCreate(Application application, InitApplicationCallback initApplicationCallback) {
        SdkLog.debug("onApplicationCreate() called with: application = [" + application + "], callback = [" + initApplicationCallback + "]");
        initApplicationCallback.onSuccess();
    }

    @Override
    public void attachBaseContext(Context context) {
        SdkLog.debug("attachBaseContext() called with: base = [" + context + "]");
    }

    @Override
    public void login(Activity activity, LoginCallback loginCallback) {
        // The parent's login runs first, then the helper's, and both receive the same callback.
        super.login(activity, loginCallback);
        this.helper.login(activity, loginCallback);
    }

    @Override
    protected boolean channelPay(Activity activity, JSONObject tradeVo, GameRoleInfo gameRoleInfo, OrderInfo orderInfo, final IPayInfo iPayInfo, String orderId, PayCallback payCallback) {
        // The parent's channelPay runs first, before the Xiaomi purchase is built.
        super.channelPay(activity, tradeVo, gameRoleInfo, orderInfo, iPayInfo, orderId, payCallback);
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(orderId);
        // The amount is divided by 100 before it goes to MiBuyInfo; for example, 600 becomes 6.
        miBuyInfo.setAmount(orderInfo.getAmount() / 100);
        this.helper.pay(activity, miBuyInfo, iPayInfo, payCallback);
        // The payment result comes only through payCallback via the helper, and this method
        // returns false in every case.
        return false;
    }

    @Override
    public void logout(LogoutCallback logoutCallback) {
        SdkLog.info("logout");
        // Reports success immediately, with no Xiaomi call.
        logoutCallback.onSuccess();
    }

    @Override
    public boolean isSdkEnabled() {
        return true;
    }

    @Override
    public boolean isAccountSwitchable() {
        return false;
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls create only one
     * instance.
     */
    public static XiaomiSDK getInstance() {
        if (instance == null) {
            synchronized (XiaomiSDK.class) {
                if (instance == null) {
                    instance = new XiaomiSDK();
                }
            }
        }
        return instance;
    }

    public String getChannelName() {
        return CHANNEL_NAME;
    }

    public static String CHANNEL_NAME = "xiaomi";
    private static volatile XiaomiSDK instance;
    private final XiaomiApi helper = new XiaomiApi();
}
