package com.chuanqu.common;

/**
 * 渠道登出回调：游戏交给 SDK 保管，渠道侧登出时使用
 */
public interface ChannelLogoutCallback {
}
