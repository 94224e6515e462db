/*
 * Three outcomes of an account-service request: unreachable, refused with message and code, or
 * succeeded.
 */
package callback;

import com.common.account.bean.LoginResultBean;

/**
 * 账号服务请求的结果
 */
public interface LoginCallback {

    /** 连不上账号服务 */
    void offLine();

    /** 服务拒绝了请求：错误信息与错误码 */
    void onFail(String error, String code);

    void onSuccess(LoginResultBean item);
}
