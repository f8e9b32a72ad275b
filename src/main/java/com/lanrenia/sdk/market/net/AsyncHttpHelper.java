package com.lanrenia.sdk.market.net;

import java.util.Map;

/**
 * HTTP请求
 * <br>使用API：
 * <br><b>GET</b>                 get()
 * <br><b>FORM POST</b>           postForm() 表单形式，以字符串形式发送
 */
public class AsyncHttpHelper {

    /**
     * One shared HttpRequest serves every call, and each call runs on its own new thread, so
     * HttpRequest must tolerate concurrent use.
     */
    private static HttpRequest mHttpRequest = new HttpRequest();

    public static final String TAG = "AsyncHttpHelper";

    /**
     * get请求
     *
     * @param url      请求路径
     * @param callback 请求回调
     */
    public static void get(final String url, final Callback callback) {
        // Returns at once. The result arrives only through the callback, which HttpRequest hands
        // to runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHttpRequest.get(url, callback);
            }
        }).start();
    }

    /**
     * @param url      请求路径
     * @param params   请求参数
     * @param callback 请求回调
     */
    public static void get(final String url, final Map<String, Object> params,
                           final Callback callback) {
        // Params are turned into the query string by HttpRequest.get.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHttpRequest.get(url, params, callback);
            }
        }).start();
    }

    /**
     * post请求，表单形式
     *
     * @param url      请求路径
     * @param params   请求参数
     * @param callback 请求回调
     */
    public static void postForm(final String url, final Map<String, Object> params,
                                final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHttpRequest.postForm(url, params, callback);
            }
        }).start();
    }
}
