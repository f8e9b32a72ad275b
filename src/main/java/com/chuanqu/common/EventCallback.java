/*
 * Two-way outcome signal with no data; showPrivacy calls onSuccess once consent is given.
 */
package com.chuanqu.common;

/**
 * 事件结果回调
 */
public interface EventCallback {

    void onSuccess();

    void onFailed();
}
