/*
 * Phone variant of the account login: sends sub-type 4 and closes the phone login page after
 * success.
 */
package com.common.account.adapter;

import com.common.account.utils.LoginFormat;

import loginflow.LoginFlowManager;

/**
 * 手机号登录
 */
public class PhoneLoginAdapter extends AbstractLoginAdapter {

    @Override
    protected LoginFormat getLoginFormat() {
        return LoginFormat.PHONE;
    }

    @Override
    protected void hidePage() {
        LoginFlowManager.getInstance().getViewProvider().hidePhoneLogin();
    }
}
