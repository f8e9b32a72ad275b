/*
 * Game-facing SDK that routes each call to one IChannelSDK, which useConfiguredChannel stores in
 * six fields after loading the config. Init, attachBaseContext, onApplicationCreate and onCreate
 * each make that selection. Login, logout, pay, role reports and exit are wrapped in runnables
 * posted to the main thread. Lifecycle and application events are forwarded directly to the
 * channel. Init first reports a startup event once per process, then sends an app-init request
 * whose result drives an InitEventCallback.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.chuanqu.common.ChannelLogoutCallback;
import com.chuanqu.common.ExitCallback;
import com.chuanqu.common.InitApplicationCallback;
import com.chuanqu.common.InitCallback;
import com.chuanqu.common.LoginCallback;
import com.chuanqu.common.LogoutCallback;
import com.chuanqu.common.PayCallback;
import com.chuanqu.common.data.IUserInfo;
import com.lanrenia.sdk.market.billing.ILogin;
import com.lanrenia.sdk.market.billing.channel.IChannelApplication;
import com.lanrenia.sdk.market.billing.channel.IChannelBase;
import com.lanrenia.sdk.market.billing.channel.IChannelExit;
import com.lanrenia.sdk.market.billing.channel.IChannelLifecycle;
import com.lanrenia.sdk.market.billing.channel.IChannelLogin;
import com.lanrenia.sdk.market.billing.channel.IChannelPay;
import com.lanrenia.sdk.market.data.MixSDKConfig;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.net.Callback;
import com.lanrenia.sdk.market.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK the game calls: each call is handed to the channel SDK that the config chooses, through
 * the runnables and callbacks of this package. The channel is taken from the config at init, at the
 * application hooks and at onCreate.
 */
public abstract class IMixSDK implements ILogin, IChannelLifecycle, IChannelApplication {
    /**
     * 游戏主 Activity，初始化成功时保存
     */
    Activity gameActivity;
    /**
     * 登录成功的用户
     */
    IUserInfo iUserInfo;
    /**
     * These six fields all point at the same IChannelSDK, set together by useConfiguredChannel.
     * They are null until one of the four selecting calls has run, so direct calls such as
     * isSupportLogout, isSupportExitDialog or the lifecycle forwards throw NullPointerException
     * before that.
     */
    IChannelBase channelBase;
    IChannelLogin channelLogin;
    IChannelPay channelPay;
    IChannelExit channelExit;
    private IChannelLifecycle channelLifecycle;
    private IChannelApplication channelApplication;
    /**
     * 游戏交给 SDK 保管的渠道登出回调
     */
    private ChannelLogoutCallback channelLogoutCallback;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * in.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 读取配置并使用其选定的渠道
     */
    private void useConfiguredChannel(Context context) {
        // load reads the file only on its first successful call, so repeating this at every entry
        // point costs little. The channel lookup itself runs each time.
        MixSDKConfig.load(context);
        IChannelSDK channel = MixSDKConfig.getChannelSDK();
        channelBase = channel;
        channelLogin = channel;
        channelPay = channel;
        channelExit = channel;
        channelLifecycle = channel;
        channelApplication = channel;
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs later and never
     * inline.
     */
    void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 初始化：应用初始化请求成功（code 为 1）后，再由渠道初始化
     */
    public void init(Activity activity, InitCallback callback) {
        useConfiguredChannel(activity);
        // The startup flag lives on the CPSFirstDayAgent singleton, so calling init twice in one
        // process sends the event only once.
        CPSFirstDayAgent firstDayAgent = CPSFirstDayAgent.getInstance();
        // 每个进程只上报一次游戏启动
        if (!firstDayAgent.startUpGameIsPush) {
            firstDayAgent.startUpGameIsPush = true;
            firstDayAgent.firstDayNewAddDeviceSend(activity, CPSFirstDayAgent.CPS_FIRST_DAY_NEW_ADD_DEVICE_START_UP_GAME);
        }
        // One instance serves every response path; each path ends in exactly one call on it,
        // onSuccess or onFailed.
        final InitEventCallback eventCallback = new InitEventCallback(this, activity, callback);
        HttpAgent.getInstance().appInit(activity, new Callback() {
            @Override
            public void onResponse(String url, Object response) {
                try {
                    // Example: a body of {"code":1} succeeds. {"code":0} falls through to
                    // onFailed, and non-JSON text or a body without code throws JSONException and
                    // also ends in onFailed.
                    if (new JSONObject(response.toString()).getInt("code") == 1) {
                        eventCallback.onSuccess();
                        // The return skips the onFailed call below.
                        return;
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; control then falls through to onFailed.
                    LogUtils.w("appInit " + e);
                }
                eventCallback.onFailed();
            }

            @Override
            public void onFailure(String url, Throwable e) {
                eventCallback.onFailed();
            }
        });
    }

    @Override
    public void login(LoginCallback loginCallback) {
        // Like logout, pay, role reports and exit, login returns before any work starts; the
        // runnable runs on the next main-loop turn.
        runOnUiThread(new LoginRunnable(this, loginCallback));
    }

    @Override
    public void logout(LogoutCallback logoutCallback) {
        runOnUiThread(new LogoutRunnable(this, logoutCallback));
    }

    @Override
    public boolean isSupportLogout() {
        // Asks the channel directly on the calling thread, so a channel must already be selected.
        return channelLogin.isSupportLogout();
    }

    @Override
    public IUserInfo getUserInfo() {
        // Returns null until something in this package stores a logged-in user.
        return iUserInfo;
    }

    @Override
    public void setChannelLogoutCallback(ChannelLogoutCallback channelLogoutCallback) {
        // Only stored here; a later call replaces the earlier callback.
        this.channelLogoutCallback = channelLogoutCallback;
    }

    public void pay(Activity activity, GameRoleInfo gameRoleInfo, OrderInfo orderInfo, PayCallback callback) {
        runOnUiThread(new PayRunnable(this, activity, gameRoleInfo, orderInfo, callback));
    }

    /**
     * 上报角色信息
     */
    public void setGameRoleInfo(GameRoleInfo gameRoleInfo) {
        runOnUiThread(new RoleInfoRunnable(this, gameRoleInfo));
    }

    public void exit(ExitCallback callback) {
        runOnUiThread(new ExitRunnable(this, callback));
    }

    /**
     * 渠道是否有自己的退出弹窗
     */
    public boolean isSupportExitDialog() {
        return channelExit.isSupportExitDialog();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Selecting the channel before forwarding lets this work even as the first call into the
        // SDK.
        useConfiguredChannel(base);
        channelApplication.attachBaseContext(base);
    }

    @Override
    public void onApplicationCreate(Application application, InitApplicationCallback callback) {
        useConfiguredChannel(application);
        // The callback goes unchanged to the channel, which decides when to call onSuccess.
        channelApplication.onApplicationCreate(application, callback);
    }

    @Override
    public void onCreate(Activity activity) {
        // Reselecting here lets lifecycle forwarding work without init; the forwards below rely on
        // a selection having run.
        useConfiguredChannel(activity);
        channelLifecycle.onCreate(activity);
    }

    @Override
    public void handIntent(Intent intent) {
        // Each forward below uses whatever channel the last selection stored.
        channelLifecycle.handIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        channelLifecycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow(Activity activity) {
        channelLifecycle.onAttachedToWindow(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        channelLifecycle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy(Activity activity) {
        channelLifecycle.onDestroy(activity);
    }

    @Override
    public void onDetachedFromWindow(Activity activity) {
        channelLifecycle.onDetachedFromWindow(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        channelLifecycle.onNewIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        channelLifecycle.onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        channelLifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        channelLifecycle.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        channelLifecycle.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        channelLifecycle.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        channelLifecycle.onStop(activity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        channelLifecycle.onWindowFocusChanged(hasFocus);
    }
}
