/*
 * Runs on the UI thread once privacy consent succeeds, following callback, task and listener to
 * the splash activity to call finishSplash.
 */
package com.lanrenia.sdk.market;

/**
 * 结束闪屏
 */
class FinishSplashTask implements Runnable {

    final PrivacyResultCallback callback;

    FinishSplashTask(PrivacyResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.listener.activity.finishSplash();
    }

}
