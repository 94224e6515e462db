/*
 * User profile inside a login reply. openId is the only field with a setter; the rest, including
 * the visitor flag and device id, can only be read.
 */
package com.common.account.bean;

/**
 * 用户信息：名字、头像、open id、用户类型（第三方的子类型），游客时带设备 id
 */
public class LoginUserInfo {

    private String userName;
    private String icon;
    private String openId;
    private String userType;
    /**
     * A primitive boolean, so it reads false when never set.
     */
    private boolean visitorFlag;
    private String deviceId;

    public String getUserName() {
        return userName;
    }

    public String getIcon() {
        return icon;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserType() {
        return userType;
    }

    public boolean isVisitorFlag() {
        return visitorFlag;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
