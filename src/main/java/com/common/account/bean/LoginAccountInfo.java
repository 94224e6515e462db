/*
 * Read-only holder of one bound account, pairing an open id with a LoginFormat type string.
 */
package com.common.account.bean;

/**
 * 用户绑定的一个账号：open id 与登录方式（LoginFormat 的类型）
 */
public class LoginAccountInfo {

    private String openId;
    private String loginType;

    public String getOpenId() {
        return openId;
    }

    public String getLoginType() {
        return loginType;
    }
}
