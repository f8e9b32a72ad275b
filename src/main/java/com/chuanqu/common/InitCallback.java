/*
 * Init result for IMixSDK.init: success, or failure with a code and message.
 */
package com.chuanqu.common;

/**
 * 初始化回调
 */
public interface InitCallback {

    void onSuccess();

    void onFaild(int code, String msg);
}
