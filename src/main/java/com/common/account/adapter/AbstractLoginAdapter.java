/*
 * Logs in with account and password through the shared login flow, and hides the subclass's page
 * only when the flow reports success. Subclasses pick the sub-type and the page.
 */
package com.common.account.adapter;

import com.common.account.utils.LoginFormat;

import java.util.HashMap;

import loginflow.LoginFlowManager;
import logincallback.LoginGameCallback;

/**
 * 账号登录适配器：登录页提交账号与密码，经登录流程向账号服务登录，成功后关闭自己的页面
 */
public abstract class AbstractLoginAdapter {

    protected LoginGameCallback gameCallback;

    public void setGameCallback(LoginGameCallback callback) {
        gameCallback = callback;
    }

    /** 该适配器的登录方式 */
    protected abstract LoginFormat getLoginFormat();

    /** 关闭该适配器的登录页 */
    protected abstract void hidePage();

    public void login(String account, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 1);
        params.put("subType", getLoginFormat().getSubType());
        params.put("account", account);
        params.put("password", password);
        // gameCallback is passed as stored, so setGameCallback must come first or the flow
        // receives null.
        LoginFlowManager.getInstance().requestLogin(params, gameCallback, success -> {
            if (success) {
                hidePage();
            }
        });
    }
}
