/*
 * Success-only signal passed through IMixSDK.onApplicationCreate to the channel's application
 * setup.
 */
package com.chuanqu.common;

/**
 * Application 初始化回调
 */
public interface InitApplicationCallback {

    void onSuccess();
}
