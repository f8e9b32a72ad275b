/*
 * Handles the result of the event step run before channel init. On failure it reports -1 to the
 * game's init callback. On success it sends install and first-day device events, then schedules
 * channel init on the UI thread.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;

import com.chuanqu.common.EventCallback;
import com.chuanqu.common.InitCallback;

class InitEventCallback implements EventCallback {
    final IMixSDK sdk;
    final Activity activity;
    final InitCallback callback;

    InitEventCallback(IMixSDK sdk, Activity activity, InitCallback callback) {
        this.sdk = sdk;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onFailed() {
        this.callback.onFaild(-1, "初始化失败");
    }

    @Override
    public void onSuccess() {
        CPSAgent.getInstance().install(activity);
        CPSFirstDayAgent.getInstance().firstDayNewAddDeviceSend(activity, CPSFirstDayAgent.CPS_FIRST_DAY_NEW_ADD_DEVICE_INIT);
        // Stored before scheduling, because the login, exit and role runnables later read
        // sdk.gameActivity.
        sdk.gameActivity = activity;
        sdk.runOnUiThread(new InitRunnable(this));
    }

}
