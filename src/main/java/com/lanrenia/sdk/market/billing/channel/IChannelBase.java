package com.lanrenia.sdk.market.billing.channel;

import android.app.Activity;

import com.chuanqu.common.InitCallback;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;

/**
 * 渠道通用接口
 */
public interface IChannelBase {

    /**
     * 初始化SDK
     */
    void init(Activity activity, InitCallback initCallback);

    /**
     * 渠道识别码
     */
    String getChannel();

    /**
     * 角色数据
     */
    void reportGameRoleInfo(final Activity activity, final GameRoleInfo data);

}
