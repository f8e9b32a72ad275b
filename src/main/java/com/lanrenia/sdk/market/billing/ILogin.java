package com.lanrenia.sdk.market.billing;

import com.chuanqu.common.ChannelLogoutCallback;
import com.chuanqu.common.LoginCallback;
import com.chuanqu.common.LogoutCallback;
import com.chuanqu.common.data.IUserInfo;

/**
 * 登录接口
 */
public interface ILogin {

    /**
     * 登录
     */
    void login(LoginCallback loginCallback);

    /**
     * 登出
     */
    void logout(LogoutCallback logoutCallback);

    /**
     * 是否支持登出
     */
    boolean isSupportLogout();


    /**
     * 获取用户信息
     */
    IUserInfo getUserInfo();

    /**
     * 设置渠道登出回调
     */
    void setChannelLogoutCallback(ChannelLogoutCallback channelLogoutCallback);
}
