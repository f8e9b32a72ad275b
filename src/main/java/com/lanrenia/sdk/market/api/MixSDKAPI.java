package com.lanrenia.sdk.market.api;

import com.lanrenia.sdk.market.core.IMixSDK;

/**
 * The game's entry point: init, login, logout, pay, role reports, exit and the lifecycle hooks,
 * all on getInstance().
 */
public class MixSDKAPI extends IMixSDK {

    private static volatile MixSDKAPI instance;

    private MixSDKAPI() {
    }

    public static MixSDKAPI getInstance() {
        if (instance == null) {
            synchronized (MixSDKAPI.class) {
                if (instance == null) {
                    instance = new MixSDKAPI();
                }
            }
        }
        return instance;
    }
}
