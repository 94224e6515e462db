/*
 * Wraps the account service calls for login, binding, logout and account cancellation behind one
 * shared instance. Each public method builds its request, adding the saved credential from
 * LoginStore where needed, and passes a Callable to send. Send runs it on the calling thread,
 * parses the JSON reply into a LoginResultBean and reports the outcome through the callback.
 */
package app.login;

import com.common.account.bean.LoginResultBean;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.Callable;

import account.AccountService;
import callback.LoginCallback;
import loginflow.LoginStore;

/**
 * 账号服务的请求：登录、绑定、退出、注销，应答经 LoginCallback 返回
 */
public class LoginRequester {

    private static final LoginRequester instance = new LoginRequester();

    public static LoginRequester getInstance() {
        return instance;
    }

    /**
     * @param autoLogin true 时带上保存的登录凭证（自动登录）
     */
    public void login(boolean autoLogin, HashMap<String, Object> params, LoginCallback callback) {
        // Copied so that adding the credential leaves the caller's map unchanged.
        HashMap<String, Object> body = new HashMap<>(params);
        if (autoLogin) {
            body.put("authCredential", LoginStore.getInstance().getAuthCredential());
        }
        send(() -> AccountService.login(body), callback);
    }

    /** 把账号绑定到当前用户 */
    public void bind(HashMap<String, Object> params, LoginCallback callback) {
        HashMap<String, Object> body = new HashMap<>(params);
        body.put("authCredential", LoginStore.getInstance().getAuthCredential());
        send(() -> AccountService.bind(body), callback);
    }

    public void logout(LoginCallback callback) {
        String credential = LoginStore.getInstance().getAuthCredential();
        send(() -> AccountService.logout(credential), callback);
    }

    public void cancelAccount(LoginCallback callback) {
        String credential = LoginStore.getInstance().getAuthCredential();
        send(() -> AccountService.cancel(credential), callback);
    }

    private void send(Callable<String> request, LoginCallback callback) {
        LoginResultBean result;
        try {
            result = new Gson().fromJson(request.call(), LoginResultBean.class);
        } catch (Exception e) {
            LoginUiHelper.logAccount("LoginRequester: " + e);
            callback.offLine();
            return;
        }
        // Code 0 means success; any other code goes to onFail as text, so 1003 becomes "1003".
        if (result.getCode() == 0) {
            callback.onSuccess(result);
        } else {
            callback.onFail(result.getMsg(), String.valueOf(result.getCode()));
        }
    }
}
