/*
 * Single shared instance holding one email and one phone adapter, created once, plus the login
 * types the app enables, read from feature config with tourist as the default.
 */
package com.common.account.adapter;

import com.common.account.utils.LoginFormat;

import core.FeatureConfig;

/**
 * 登录方式配置与账号登录适配器
 */
public class LoginAdapterManager {

    private static final LoginAdapterManager instance = new LoginAdapterManager();

    /**
     * The adapters are shared, so a game callback set on one is seen by every caller of
     * getAdapter.
     */
    private final AbstractLoginAdapter emailAdapter = new EmailLoginAdapter();
    private final AbstractLoginAdapter phoneAdapter = new PhoneLoginAdapter();

    public static LoginAdapterManager getInstance() {
        return instance;
    }

    /**
     * 应用开启的登录方式：清单 meta-data "loginType"，逗号分隔的 LoginFormat 类型，默认只有游客 "0"
     */
    public String getAppLoginType() {
        return FeatureConfig.getString("loginType", LoginFormat.TOURIST.getLoginType());
    }

    /** 邮箱与手机号的适配器，其他类型为 null */
    public AbstractLoginAdapter getAdapter(String type) {
        // Only email "9" and phone "4" have adapters; any other type, such as tourist "0", or a
        // null type yields null.
        if (LoginFormat.EMAIL.getLoginType().equals(type)) {
            return emailAdapter;
        }
        if (LoginFormat.PHONE.getLoginType().equals(type)) {
            return phoneAdapter;
        }
        return null;
    }
}
