/*
 * Application-level hooks for a channel SDK: attachBaseContext comes first, then
 * onApplicationCreate with a callback for when its setup is done.
 */
package com.lanrenia.sdk.market.billing.channel;

import android.app.Application;
import android.content.Context;

import com.chuanqu.common.InitApplicationCallback;

/**
 * 渠道 Application 生命周期接口
 */
public interface IChannelApplication {

    void attachBaseContext(Context base);

    void onApplicationCreate(Application application, InitApplicationCallback callback);

}
