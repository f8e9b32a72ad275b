package com.lanrenia.sdk.market.core;

import com.chuanqu.common.LoginCallback;

/**
 * When run, starts the channel login on the SDK's stored game activity, and LoginSuccessCallback
 * handles the outcome before the game's callback.
 */
class LoginRunnable implements Runnable {
    final IMixSDK sdk;
    final LoginCallback callback;

    LoginRunnable(IMixSDK sdk, LoginCallback callback) {
        this.sdk = sdk;
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.channelLogin.login(sdk.gameActivity, new LoginSuccessCallback(this));
    }

}
