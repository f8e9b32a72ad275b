/*
 * Runs when the splash animation ends, asking MixSDKConfig to show the privacy prompt with a
 * PrivacyResultCallback that holds this task.
 */
package com.lanrenia.sdk.market;

import com.lanrenia.sdk.market.data.MixSDKConfig;

/**
 * 显示隐私协议
 */
class ShowPrivacyTask implements Runnable {

    final SplashAnimationListener listener;

    ShowPrivacyTask(SplashAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MixSDKConfig.showPrivacy(listener.activity, new PrivacyResultCallback(this));
    }

}
