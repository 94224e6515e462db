package com.tallara.dbtlogin;

/**
 * 第三方登录渠道的结果
 */
public interface DBTLoginCallback {

    /**
     * @param status "success"、"cancel" 或 "fail"
     * @param msg    成功时为用户信息 JSON（UserInfo），否则为说明
     */
    void doFinish(String status, String msg);
}
