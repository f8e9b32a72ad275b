/*
 * Holds the mutable connect and read timeouts, in milliseconds, used by HttpRequest's get and
 * post.
 */
package com.lanrenia.sdk.market.net;

public class NetworkConfig {

    /** 连接超时时间 */
    public static int CONNECT_TIMEOUT = 10 * 1000;

    /** 读取超时时间 */
    public static int READ_TIMEOUT = 5 * 1000;
}
