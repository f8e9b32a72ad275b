package com.lanrenia.sdk.market.core;

import com.chuanqu.common.LogoutCallback;

/**
 * When run, asks the channel to log out and gives it the game's callback directly, with no extra
 * reporting.
 */
class LogoutRunnable implements Runnable {
    final IMixSDK sdk;
    final LogoutCallback callback;

    LogoutRunnable(IMixSDK sdk, LogoutCallback callback) {
        this.sdk = sdk;
        this.callback = callback;
    }

    @Override
    public void run() {
        // 调用登出
        sdk.channelLogin.logout(callback);
    }
}
