/*
 * Static string helpers for URLs: UTF-8 encoding and decoding, taking the last path segment, and
 * turning parameter maps into form, query or JSON strings and query strings back into a map.
 * HttpRequest uses map2Form for GET queries and form bodies and map2JSON for JSON bodies. Keys and
 * values are joined as given, in the order the map's keySet iterates.
 */
package com.lanrenia.sdk.market.net;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class URLUtil {

    /**
     * 得到解码后的URL地址
     * <p>
     * 解码，防止服务器做URL地址解析错误。
     *
     * @param url 需要解码的地址
     * @return 解码后的地址
     */
    public static String decode(String url) {
        // Starts empty so the method returns "" if the UTF-8 charset is reported as unsupported.
        String u = "";
        try {
            u = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return u;
    }

    /**
     * 编码
     */
    public static String encode(String url) {
        String u = "";
        try {
            u = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return u;
    }

    /**
     * 取得URL中的接口名
     *
     * @param url URL地址
     * @return 接口名
     */
    public static String getPath(String url) {
        String[] array = url.split("/");
        String path = array[array.length - 1];
        return path.split("\\?")[0];
    }

    /**
     * 将params转换为form格式
     *
     * @return form格式字符串
     */
    public static String map2Form(Map<String, Object> map) {
        // A null or empty map returns null rather than "". Example: {a=1, b=x} gives "a=1&b=x", in
        // keySet order.
        if (map != null && map.size() > 0) {
            Set<String> keys = map.keySet();
            StringBuilder sb = new StringBuilder();
            int index = 0;
            for (String key : keys) {
                if (index > 0) {
                    sb.append("&");
                }
                sb.append(String.format("%s=%s", key, map.get(key)));
                index++;
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * 将params转换为json格式
     *
     * @return json格式字符串
     */
    public static String map2JSON(Map<String, Object> map) {
        // Values are converted by JSONObject, so nested maps and collections become nested JSON.
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    /**
     * URL后面添加参数
     */
    public static String map2get(Map<String, Object> map) {
        // Like map2Form but prefixed with "?": {a=1, b=2} gives "?a=1&b=2"; a null or empty map
        // returns null.
        StringBuffer url = new StringBuffer();
        if (map != null && map.size() > 0) {
            Set<String> keys = map.keySet();
            int i = 0;
            for (String key : keys) {
                if (i == 0) {
                    url.append("?" + key);
                } else {
                    url.append("&" + key);
                }
                url.append("=" + map.get(key));
                i++;
            }
            return url.toString();
        }
        return null;
    }

    /**
     * 请求参数转换成get请求参数
     */
    public static String string2Get(String... params) {
        // Arguments alternate key, value, so the count must be even and non-zero or
        // ClassCastException is thrown. Example: ("a","1","b","2") gives "a=1&b=2".
        if (params != null && params.length > 0 && (params.length % 2) == 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(params[0]);
            for (int i = 1; i < params.length; i++) {
                String str;
                // Odd indexes hold values: each one except the last gets "=" before and "&" after;
                // even indexes hold keys and are appended bare; the last index, always a value,
                // gets only "=".
                if ((i + 1) % 2 == 0 && i != params.length - 1) {
                    str = "=" + params[i] + "&";
                } else if (i != params.length - 1) {
                    str = params[i];
                } else {
                    str = "=" + params[i];
                }
                buffer.append(str);
            }
            return buffer.toString();
        } else {
            throw new ClassCastException("params not complete");
        }
    }

    /**
     * URL转换成map参数
     */
    public static Map<String, String> url2Map(String url) {
        // A null or empty url throws ClassCastException.
        if (TextUtils.isEmpty(url)) {
            throw new ClassCastException("url not complete");
        }
        Map<String, String> map = new HashMap<>();
        try {
            // Without "?", indexOf returns -1 and the whole string is parsed. Example: "x?a=1&b=2"
            // gives {a=1, b=2}.
            url = url.substring(url.indexOf("?") + 1, url.length());
            String[] spl = url.split("&");
            for (String str : spl) {
                String[] ss = str.split("=");
                // A pair without a value, such as "a" or "a=", makes ss[1] throw; the catch prints
                // it and returns the entries parsed so far. A repeated key keeps the later value.
                map.put(ss[0], ss[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
