/*
 * Channel pay step: it gets the game's role and order, and reports either an IPayInfo or a failure
 * code and message through PayCallback.
 */
package com.lanrenia.sdk.market.billing.channel;

import android.app.Activity;

import com.chuanqu.common.PayCallback;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;

/**
 * 渠道支付接口
 */
public interface IChannelPay {

    void pay(Activity activity, GameRoleInfo gameRoleInfo, OrderInfo orderInfo, PayCallback callback);

}
