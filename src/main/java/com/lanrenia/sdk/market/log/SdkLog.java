/*
 * Thin wrappers that send debug and info text to LogUtils under its MixSDK tag.
 */
package com.lanrenia.sdk.market.log;

import com.lanrenia.sdk.market.util.LogUtils;

/**
 * 渠道日志，交给 LogUtils 输出
 */
public class SdkLog {

    public static void debug(String msg) {
        LogUtils.d(msg);
    }

    public static void info(String msg) {
        LogUtils.i(msg);
    }
}
