/*
 * Reads the device's ANDROID_ID from secure settings through the context's content resolver.
 */
package com.lanrenia.sdk.market.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * 设备的 ANDROID_ID
     */
    public static String getAndroidUniqueID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
