/*
 * Runnable that, when run, passes the SDK's stored game activity and the game's exit callback to
 * the channel's exit handler.
 */
package com.lanrenia.sdk.market.core;

import com.chuanqu.common.ExitCallback;

class ExitRunnable implements Runnable {
    final IMixSDK sdk;
    final ExitCallback callback;

    ExitRunnable(IMixSDK sdk, ExitCallback callback) {
        this.sdk = sdk;
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.channelExit.exit(sdk.gameActivity, callback);
    }

}
