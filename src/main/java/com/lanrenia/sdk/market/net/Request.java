/*
 * Base class that gives request classes a main-looper handler. runOnUiThread always posts, so the
 * runnable runs later on the UI thread.
 */
package com.lanrenia.sdk.market.net;

import android.os.Handler;
import android.os.Looper;

/**
 * 请求基类：把结果交回主线程
 */
public class Request {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
