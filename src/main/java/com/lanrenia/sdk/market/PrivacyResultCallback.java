/*
 * Receives the privacy prompt's outcome for the splash activity, reached through task and
 * listener. Success posts a FinishSplashTask to the UI thread, and failure finishes the activity
 * at once.
 */
package com.lanrenia.sdk.market;

import com.chuanqu.common.EventCallback;

/**
 * 隐私协议结果回调
 */
class PrivacyResultCallback implements EventCallback {
    final ShowPrivacyTask task;

    PrivacyResultCallback(ShowPrivacyTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        task.listener.activity.runOnUiThread(new FinishSplashTask(this));
    }

    @Override
    public void onFailed() {
        task.listener.activity.finish();
    }

}
