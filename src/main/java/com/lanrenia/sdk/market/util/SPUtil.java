/*
 * Reads and writes strings and booleans in one private SharedPreferences file named mix_sdk.
 * Writes use apply, so each call returns before the disk write and the new value is visible to
 * later reads at once.
 */
package com.lanrenia.sdk.market.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class SPUtil {

    private static final String NAME = "mix_sdk";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        // Each save opens its own editor, so two saves are two separate commits.
        sp(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String get(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    /**
     * Reading a key that was stored as a string with this boolean getter throws
     * ClassCastException.
     */
    public static boolean get(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
