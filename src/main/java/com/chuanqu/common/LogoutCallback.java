/*
 * Success-only logout signal, handed to the LogoutRunnable that IMixSDK.logout posts to the main
 * thread.
 */
package com.chuanqu.common;

/**
 * 登出回调
 */
public interface LogoutCallback {

    void onSuccess();
}
