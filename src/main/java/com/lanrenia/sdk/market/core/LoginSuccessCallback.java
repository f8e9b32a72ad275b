package com.lanrenia.sdk.market.core;

import com.chuanqu.common.LoginCallback;
import com.chuanqu.common.data.IUserInfo;

/**
 * Forwards the channel login result to the game. On success it first stores the user on the SDK
 * and sends the CPS login and first-day new-user reports.
 */
class LoginSuccessCallback implements LoginCallback {
    final LoginRunnable loginRunnable;

    LoginSuccessCallback(LoginRunnable loginRunnable) {
        this.loginRunnable = loginRunnable;
    }

    @Override
    public void onFaild(int status, String msg) {
        // 回调登录回调
        loginRunnable.callback.onFaild(status, msg);
    }

    @Override
    public void onSuccess(IUserInfo iUserInfo) {
        // Stored before the game callback, so the SDK already holds the user when the game reacts.
        loginRunnable.sdk.iUserInfo = iUserInfo;
        CPSAgent.getInstance().login(loginRunnable.sdk.gameActivity, iUserInfo.getUserId(), iUserInfo.getUserName());
        CPSFirstDayAgent.getInstance().firstDayNewAddUserSend(loginRunnable.sdk.gameActivity, CPSFirstDayAgent.CPS_LOGIN_SUCCESS);
        // 回调登录回调
        loginRunnable.callback.onSuccess(iUserInfo);
    }

}
