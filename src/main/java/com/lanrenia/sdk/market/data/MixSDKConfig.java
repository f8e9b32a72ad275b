/*
 * Process-wide configuration read once from a properties asset into a static Properties object.
 * The first load also sets the server endpoints in RemoteAPIs. Other methods pick the channel SDK
 * from the channel key and show the privacy dialog unless consent is already stored. Each caller
 * that needs values calls load first, because keys read before loading return null.
 */
package com.lanrenia.sdk.market.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.chuanqu.common.EventCallback;
import com.lanrenia.sdk.market.app.dialog.PrivacyDialog;
import com.lanrenia.sdk.market.core.ChannelSDKImpl;
import com.lanrenia.sdk.market.core.HttpAgent;
import com.lanrenia.sdk.market.core.IChannelSDK;
import com.lanrenia.sdk.market.core.XiaomiSDK;
import com.lanrenia.sdk.market.util.SPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * SDK 配置，读自 assets/mix_sdk_config.properties：
 * channel（渠道，xiaomi 为小米渠道，其他为测试渠道）、game_id、game_key（签名与加密密钥）、
 * privacy_url（隐私协议地址）、server_url（服务端地址）、game_activity（闪屏后启动的游戏 Activity）
 */
public class MixSDKConfig {

    public static final String CONFIG_FILE = "mix_sdk_config.properties";

    /**
     * Shared by all callers; empty means not yet loaded.
     */
    private static final Properties config = new Properties();

    /**
     * 读取配置，只在第一次调用时读取
     */
    public static synchronized void load(Context context) {
        // An asset with no entries also leaves this empty, so such a file would be read again on
        // every call.
        if (!config.isEmpty()) {
            return;
        }
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // Read as UTF-8, so Chinese values survive; the Properties stream default would be
            // ISO-8859-1.
            config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A missing asset becomes an unchecked exception that stops the caller, such as init
            // or the splash flow.
            throw new IllegalStateException("assets/" + CONFIG_FILE + " is missing", e);
        }
        // Runs only on the loading call, so server URLs stay fixed for the life of the process.
        RemoteAPIs.setBaseUrl(getChannel_parameter("server_url"));
    }

    /**
     * 配置项，没有时为 null
     */
    public static String getChannel_parameter(String key) {
        return config.getProperty(key);
    }

    /**
     * 配置选定的渠道 SDK
     */
    public static IChannelSDK getChannelSDK() {
        // Comparing on the constant's side means a missing channel key falls through to
        // ChannelSDKImpl instead of throwing; the match is case-sensitive.
        if (XiaomiSDK.CHANNEL_NAME.equals(getChannel_parameter("channel"))) {
            return XiaomiSDK.getInstance();
        }
        return ChannelSDKImpl.getInstance();
    }

    /**
     * 当前渠道 SDK 给出的渠道识别码
     */
    public static String getChannel() {
        return getChannelSDK().getChannel();
    }

    /**
     * 显示隐私协议；用户同意后回调 onSuccess。已保存同意状态时直接回调 onSuccess
     */
    public static void showPrivacy(Activity activity, final EventCallback callback) {
        load(activity);
        // A stored true skips the dialog; the default false shows it.
        if (SPUtil.get(activity, HttpAgent.IS_AGREE_PRIVACY, false)) {
            callback.onSuccess();
            return;
        }
        // String.valueOf passes a missing privacy_url as the text null rather than a null
        // reference.
        new PrivacyDialog(activity, String.valueOf(getChannel_parameter("privacy_url")), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSuccess();
            }
        }).show();
    }
}
