/*
 * Channel exit contract: exit reports completion through ExitCallback.exitFinish.
 */
package com.lanrenia.sdk.market.billing.channel;

import android.app.Activity;

import com.chuanqu.common.ExitCallback;

/**
 * 渠道退出接口
 */
public interface IChannelExit {

    void exit(Activity activity, ExitCallback callback);

    /**
     * 渠道是否有自己的退出弹窗
     */
    boolean isSupportExitDialog();

}
