package com.lanrenia.sdk.market.core;

import com.lanrenia.sdk.market.data.model.GameRoleInfo;

/**
 * When run, reports the role info to the CPS agent and the channel. Before that, it sends a
 * first-day event for entering the game or creating a role.
 */
class RoleInfoRunnable implements Runnable {
    final IMixSDK sdk;
    final GameRoleInfo gameRoleInfo;

    RoleInfoRunnable(IMixSDK sdk, GameRoleInfo gameRoleInfo) {
        this.sdk = sdk;
        this.gameRoleInfo = gameRoleInfo;
    }

    @Override
    public void run() {
        // Only types 3 and 1 trigger a first-day event; any other type, for example 2, skips
        // straight to the two reports below.
        if (gameRoleInfo.getType() == 3) { // 进入游戏
            CPSFirstDayAgent.getInstance().firstDayNewAddDeviceSend(sdk.gameActivity, gameRoleInfo, CPSFirstDayAgent.CPS_FIRST_DAY_NEW_ADD_DEVICE_ENTER_GAME);
        } else if (gameRoleInfo.getType() == 1) { // 创建角色
            CPSFirstDayAgent.getInstance().firstDayNewAddUserSend(sdk.gameActivity, gameRoleInfo, CPSFirstDayAgent.CPS_FIRST_DAY_NEW_ADD_USER_CREATE_ROLE);
        }
        // These two reports run for every role type, after any first-day event.
        CPSAgent.getInstance().roleInfo(sdk.gameActivity, gameRoleInfo);
        sdk.channelBase.reportGameRoleInfo(sdk.gameActivity, gameRoleInfo);
    }

}
