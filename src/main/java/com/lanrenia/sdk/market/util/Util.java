/*
 * Signs and encrypts request data with the channel parameter "game_key". getSign and mapAesEncode
 * both read that key through gameKey and hash with md5, so the server must hold the same key to
 * check a sign or decrypt data. jsonToMap is separate: it turns a JSON object answer into a Map.
 */
package com.lanrenia.sdk.market.util;

import android.util.Base64;

import com.lanrenia.sdk.market.data.MixSDKConfig;
import com.lanrenia.sdk.market.net.URLUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务端约定的签名与加密
 */
public class Util {

    /**
     * 签名：按 key 排序的 "k=v" 以 & 相连，末尾接 "&key=游戏密钥"，取 MD5 小写十六进制
     */
    public static String getSign(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts keys in natural String order, so the caller's map order never changes
        // the sign. A null key throws here, and a null value is appended as "null".
        for (Map.Entry<String, Object> entry : new TreeMap<>(map).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // Example: {"b":2,"a":"1"} becomes "a=1&b=2&key=" followed by the game key, and that
        // string's UTF-8 bytes are hashed.
        sb.append("key=").append(gameKey());
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(sb.toString())) {
            // %02x on a Byte writes two lowercase digits even for negative bytes (10 gives "0a",
            // -1 gives "ff"), so the 16-byte MD5 always yields 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * JSON 对象转 Map；不是 JSON 对象时返回空 Map
     */
    public static Map<String, Object> jsonToMap(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            // A parse failure logs and returns the map still empty. Nested values stay JSONObject
            // or JSONArray, and a JSON null becomes JSONObject.NULL.
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            LogUtils.w("jsonToMap " + e);
        }
        return map;
    }

    /**
     * Map 的 JSON 以 AES/ECB/PKCS5Padding 加密，密钥为游戏密钥的 MD5；输出 URL 安全的 Base64（无填充），
     * 可直接放进查询串
     */
    public static String mapAesEncode(Map<String, Object> map) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's MD5 is 16 bytes, which makes this AES-128.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(gameKey()), "AES"));
            byte[] encrypted = cipher.doFinal(URLUtil.map2JSON(map).getBytes(StandardCharsets.UTF_8));
            // Example: a 20-byte JSON pads to 32 bytes, and 32 bytes encode to 43 characters from
            // A–Z, a–z, 0–9, '-' and '_' with no line breaks or '='.
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (GeneralSecurityException e) {
            // Crypto exceptions are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    private static String gameKey() {
        return MixSDKConfig.getChannel_parameter("game_key");
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
