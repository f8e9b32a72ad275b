/*
 * Forwards the game's agreement, login, payment and exit calls to the MiGameCenter singleton and
 * maps each listener result onto the SDK's callbacks. Only MiGameCenter.CODE_OK counts as success.
 * A successful login does not call the callback here but hands an IUserInfo to
 * XiaomiSDK.channelLoginSuccess. Every other success or failure goes straight to the callback the
 * caller passed.
 */
package com.lanrenia.sdk.market.xiaomi;

import android.app.Activity;

import com.chuanqu.common.ExitCallback;
import com.chuanqu.common.LoginCallback;
import com.chuanqu.common.PayCallback;
import com.chuanqu.common.data.IPayInfo;
import com.chuanqu.common.data.IUserInfo;
import com.lanrenia.sdk.market.core.XiaomiSDK;
import com.xiaomi.gamecenter.sdk.MiGameCenter;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * Calls into the Xiaomi game-center SDK and turns its answers into the SDK's callbacks.
 */
public class XiaomiApi {

    public void agreeUserAgreement(Activity activity) {
        MiGameCenter.getInstance().onUserAgreed(activity);
    }

    /**
     * The Xiaomi account goes to XiaomiSDK, which checks it with the server before the callback
     * gets the user; a failed Xiaomi login goes to the callback.
     */
    public void login(Activity activity, final LoginCallback callback) {
        MiGameCenter.getInstance().login(activity, new MiGameCenter.LoginListener() {
            @Override
            public void onLoginResult(int code, String uid, String session) {
                if (code == MiGameCenter.CODE_OK) {
                    // The IUserInfo is built from the Xiaomi uid and session, with its second
                    // argument left empty.
                    XiaomiSDK.getInstance().channelLoginSuccess(new IUserInfo(uid, "", session));
                } else {
                    callback.onFaild(code, "小米登录失败");
                }
            }
        });
    }

    public void pay(Activity activity, MiBuyInfo miBuyInfo, final IPayInfo iPayInfo, final PayCallback callback) {
        MiGameCenter.getInstance().pay(activity, miBuyInfo, new MiGameCenter.ResultListener() {
            @Override
            public void onResult(int code, String message) {
                if (code == MiGameCenter.CODE_OK) {
                    // Success returns the caller's own iPayInfo; nothing from the Xiaomi result is
                    // added to it.
                    callback.onSuccess(iPayInfo);
                } else {
                    callback.onFaild(code, message);
                }
            }
        });
    }

    public void exit(Activity activity, final ExitCallback callback) {
        MiGameCenter.getInstance().exit(activity, new MiGameCenter.ResultListener() {
            @Override
            public void onResult(int code, String message) {
                // With any other code no callback is called, so the game keeps running.
                if (code == MiGameCenter.CODE_OK) {
                    callback.exitFinish();
                }
            }
        });
    }
}
