/*
 * Login result: the logged-in IUserInfo on success, or a code and message on failure.
 */
package com.chuanqu.common;

import com.chuanqu.common.data.IUserInfo;

/**
 * 登录回调
 */
public interface LoginCallback {

    void onSuccess(IUserInfo iUserInfo);

    void onFaild(int code, String msg);
}
