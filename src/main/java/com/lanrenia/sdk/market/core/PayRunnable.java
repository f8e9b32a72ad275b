package com.lanrenia.sdk.market.core;

import android.app.Activity;

import com.chuanqu.common.PayCallback;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;

/**
 * Captures the pay arguments so the payment can run later as a Runnable. When run, it passes them
 * unchanged to the SDK's channel pay handler, which reports to the given callback.
 */
class PayRunnable implements Runnable {
    final IMixSDK sdk;
    final Activity activity;
    final GameRoleInfo gameRoleInfo;
    final OrderInfo orderInfo;
    final PayCallback callback;

    PayRunnable(IMixSDK sdk, Activity activity, GameRoleInfo gameRoleInfo, OrderInfo orderInfo, PayCallback callback) {
        this.sdk = sdk;
        this.activity = activity;
        this.gameRoleInfo = gameRoleInfo;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Uses the activity captured here, not sdk.gameActivity, unlike the other runnables in
        // this package.
        sdk.channelPay.pay(activity, gameRoleInfo, orderInfo, callback);
    }

}
