/*
 * Pay result: the IPayInfo order on success, or a code and message on failure.
 */
package com.chuanqu.common;

import com.chuanqu.common.data.IPayInfo;

/**
 * 支付回调
 */
public interface PayCallback {

    void onSuccess(IPayInfo iPayInfo);

    void onFaild(int code, String msg);
}
