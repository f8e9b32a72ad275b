/*
 * Resolves resource IDs by name through reflection on the generated R classes of this package. An
 * unknown name throws IllegalArgumentException instead of returning 0.
 */
package com.lanrenia.sdk.market.util;

import com.lanrenia.sdk.market.R;

/**
 * 按名称取资源ID（com.lanrenia.sdk.market.R）
 */
public class RUtil {

    public static int style(String name) {
        return get(R.style.class, name);
    }

    public static int layout(String name) {
        return get(R.layout.class, name);
    }

    public static int id(String name) {
        return get(R.id.class, name);
    }

    public static int string(String name) {
        return get(R.string.class, name);
    }

    private static int get(Class<?> type, String name) {
        try {
            // getInt(null) reads a static field; resource IDs are public static int constants.
            return type.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            // The message names the class and field, such as layout.activity_splash_channel, to
            // show which lookup failed.
            throw new IllegalArgumentException("no resource " + type.getSimpleName() + "." + name, e);
        }
    }
}
