/*
 * Activity and window events that IMixSDK forwards one for one to the chosen channel.
 * IMixSDK.onCreate also selects the channel, so onCreate must come before the other calls reach a
 * channel.
 */
package com.lanrenia.sdk.market.billing.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 渠道 Activity 生命周期接口，游戏主 Activity 的对应回调中调用
 */
public interface IChannelLifecycle {

    void handIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Window attach and detach take the activity, while focus and configuration changes pass only
     * their values.
     */
    void onAttachedToWindow(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onDetachedFromWindow(Activity activity);

    void onNewIntent(Intent intent);

    void onPause(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onWindowFocusChanged(boolean hasFocus);

}
