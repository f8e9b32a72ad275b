package com.lanrenia.sdk.market.core;

import com.chuanqu.common.InitCallback;
import com.lanrenia.sdk.market.util.SPUtil;

/**
 * Last step of init. A channel failure passes its code and message straight to the game's
 * callback. On success it sends the init-success first-day event, records privacy agreement, asks
 * the CPS agent to report supplementary payments and then reports success.
 */
class InitSuccessCallback implements InitCallback {
    final InitRunnable runnable;

    InitSuccessCallback(InitRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onFaild(int code, String msg) {
        runnable.eventCallback.callback.onFaild(code, msg);
    }

    @Override
    public void onSuccess() {
        CPSFirstDayAgent.getInstance().firstDayNewAddDeviceSend(runnable.eventCallback.activity, CPSFirstDayAgent.CPS_FIRST_DAY_NEW_ADD_DEVICE_INIT_SUCCESS);
        // 保存隐私协议状态
        SPUtil.save(runnable.eventCallback.activity, HttpAgent.IS_AGREE_PRIVACY, true);
        // Runs after the privacy flag is saved and before the game hears of success.
        CPSAgent.getInstance().reportSupplementPay(runnable.eventCallback.activity);
        // 回调成功
        runnable.eventCallback.callback.onSuccess();
    }

}
