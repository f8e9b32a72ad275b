/*
 * Mutable bean the game fills with account, server, role, pay-history and report-type data. It is
 * passed to pay and to role reports, and AbstractChannelSDK logs its type. No setter validates or
 * converts anything: unset strings stay null and unset ints stay 0.
 */
package com.lanrenia.sdk.market.data.model;

/**
 * 游戏角色信息，由游戏填写
 */
public class GameRoleInfo {
    /** 用户ID */
    private String userId;
    /** 用户名 */
    private String username;
    /** 区服ID */
    private String serverID;
    /** 区服名称 */
    private String serverName;
    /** 角色ID */
    private String gameRoleID;
    /** 角色名称 */
    private String gameRoleName;
    /** 角色等级 */
    private int gameRoleLevel;
    /** 角色战力 */
    private String gameRolePower;
    /** 角色战力（数值）；为 1 时上报 gameRolePower */
    private int nGameRolePower;
    /** 角色创建时间 */
    private String gameRoleCTime;
    /** 累计充值金额 */
    private String totalPayAmount;
    /** 累计充值次数 */
    private String totalPayTimes;
    /** 最后登录时间 */
    private String lastLoginTime;
    /** 最后充值时间 */
    private String lastPayTime;
    /** 首次充值时间 */
    private String firstPayTime;
    /** 上报类型：1 创建角色，2 升级，3 进入游戏，4 退出游戏 */
    private int type;

    /**
     * Plain getters and setters follow; each just reads or replaces one field.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public int getGameRoleLevel() {
        return gameRoleLevel;
    }

    /**
     * Any int is stored, including 0 or negative levels.
     */
    public void setGameRoleLevel(int gameRoleLevel) {
        this.gameRoleLevel = gameRoleLevel;
    }

    public String getGameRolePower() {
        return gameRolePower;
    }

    /**
     * Power is kept as text here, with a separate int field beside it.
     */
    public void setGameRolePower(String gameRolePower) {
        this.gameRolePower = gameRolePower;
    }

    public int getnGameRolePower() {
        return nGameRolePower;
    }

    /**
     * Only the field comment gives the value 1 its meaning; nothing in this class checks it.
     */
    public void setnGameRolePower(int nGameRolePower) {
        this.nGameRolePower = nGameRolePower;
    }

    public String getGameRoleCTime() {
        return gameRoleCTime;
    }

    /**
     * Times are plain strings with no format enforced.
     */
    public void setGameRoleCTime(String gameRoleCTime) {
        this.gameRoleCTime = gameRoleCTime;
    }

    public String getTotalPayAmount() {
        return totalPayAmount;
    }

    /**
     * Total paid is text, unlike OrderInfo.amount, which is an int in fen.
     */
    public void setTotalPayAmount(String totalPayAmount) {
        this.totalPayAmount = totalPayAmount;
    }

    public String getTotalPayTimes() {
        return totalPayTimes;
    }

    public void setTotalPayTimes(String totalPayTimes) {
        this.totalPayTimes = totalPayTimes;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLastPayTime() {
        return lastPayTime;
    }

    public void setLastPayTime(String lastPayTime) {
        this.lastPayTime = lastPayTime;
    }

    public String getFirstPayTime() {
        return firstPayTime;
    }

    public void setFirstPayTime(String firstPayTime) {
        this.firstPayTime = firstPayTime;
    }

    /**
     * Read by AbstractChannelSDK.reportGameRoleInfo for its log line.
     */
    public int getType() {
        return type;
    }

    /**
     * Any int is stored; the values 1 to 4 from the field comment are not checked, and 0 means
     * never set.
     */
    public void setType(int type) {
        this.type = type;
    }
}
