/*
 * Each constant's type string and sub-type hold the same number, e.g. EMAIL is "9" and 9; no
 * constant uses 6.
 */
package com.common.account.utils;

/**
 * 登录方式：登录页与应用配置里的类型，以及向账号服务登录时的子类型
 */
public enum LoginFormat {
    /**
     * TOURIST's "0" is the default enabled login type in LoginAdapterManager.
     */
    TOURIST("0", 0),
    WT("1", 1),
    QQ("2", 2),
    FB("3", 3),
    PHONE("4", 4),
    LINE("5", 5),
    GOOGLE("7", 7),
    GOOGLE_GAME_SERVICE("8", 8),
    EMAIL("9", 9);

    private final String loginType;
    public final int subType;

    LoginFormat(String loginType, int subType) {
        this.loginType = loginType;
        this.subType = subType;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getSubType() {
        return subType;
    }
}
