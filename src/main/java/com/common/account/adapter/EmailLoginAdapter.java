/*
 * Email variant of the account login: sends sub-type 9 and closes the email login page after
 * success.
 */
package com.common.account.adapter;

import com.common.account.utils.LoginFormat;

import loginflow.LoginFlowManager;

/**
 * 邮箱登录
 */
public class EmailLoginAdapter extends AbstractLoginAdapter {

    @Override
    protected LoginFormat getLoginFormat() {
        return LoginFormat.EMAIL;
    }

    @Override
    protected void hidePage() {
        LoginFlowManager.getInstance().getViewProvider().hideEmailLogin();
    }
}
