/*
 * Request outcome: the response object for a URL, or the failure's Throwable; init reads
 * response.toString() as JSON.
 */
package com.lanrenia.sdk.market.net;

/**
 * 请求结果回调，在主线程回调
 */
public interface Callback {

    void onResponse(String url, Object response);

    void onFailure(String url, Throwable e);
}
