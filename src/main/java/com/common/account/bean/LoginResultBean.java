/*
 * Read-only account-service reply carrying a numeric code, a message and the login data.
 */
package com.common.account.bean;

/**
 * 账号服务的应答：code 为 0 时成功，data 为登录数据
 */
public class LoginResultBean {

    private int code;
    private String msg;
    private LoginDateBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginDateBean getData() {
        return data;
    }
}
