/*
 * Signals that exit has finished; passed to IMixSDK.exit and to the channel's IChannelExit.exit.
 */
package com.chuanqu.common;

/**
 * 退出回调
 */
public interface ExitCallback {

    void exitFinish();
}
