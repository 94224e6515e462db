/*
 * Read-only holder for the data part of a login reply: user id, credential, user info and the list
 * of bound accounts, all without setters.
 */
package com.common.account.bean;

import java.util.List;

/**
 * 登录数据：用户 id、登录凭证、用户信息与绑定的账号
 */
public class LoginDateBean {

    private String userId;
    private String authCredential;
    private LoginUserInfo userInfo;
    private List<LoginAccountInfo> accountInfo;

    public String getUserId() {
        return userId;
    }

    public String getAuthCredential() {
        return authCredential;
    }

    public LoginUserInfo getUserInfo() {
        return userInfo;
    }

    public List<LoginAccountInfo> getAccountInfo() {
        return accountInfo;
    }
}
