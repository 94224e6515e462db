/*
 * Singleton that drives account flows against the account service through LoginRequester. login
 * uses automatic login when LoginStore has a credential and otherwise opens the main page.
 * loginWithType logs in tourists directly and Facebook users through the channel, then the
 * service. requestLogin wraps the request with the loading indicator and maps failures: 401 opens
 * the expired-token dialog, 409 stores the request for bindAccount, and other codes show a toast.
 * On success, onLoggedIn saves the result, reports it, and passes user info to the session, which
 * tells the game and the UI. Logout and cancellation clear the store on success; ResultCallback
 * handles their failures.
 */
package loginflow;

import android.content.Intent;
import android.text.TextUtils;

import com.common.account.bean.LoginResultBean;
import com.common.account.utils.LoginFormat;
import com.common.common.login.UserInfo;
import com.google.gson.Gson;
import com.tallara.dbtlogin.DBTLoginChannelFacebook;
import com.tallara.dbtlogin.DBTLoginChannel;

import java.util.HashMap;

import app.callback.GameCallbackHelper;
import app.login.LoginEventReporter;
import app.login.LoginLaunchUpgrader;
import app.login.LoginRequester;
import app.login.LoginUiHelper;
import callback.LoginCallback;
import login.LoginViewProviderImpl;
import logincallback.LoginGameCallback;
import loginui.LoginViewProvider;

/**
 * 登录流程：向账号服务登录、退出、绑定、注销，结果保存并交给游戏与界面
 */
public class LoginFlowManager {

    /** 账号服务的错误码：登录凭证过期（异地登录） */
    public static final String CODE_TOKEN_EXPIRED = "401";
    /** 账号服务的错误码：要登录的账号已属于其他用户，可改为绑定 */
    public static final String CODE_ACCOUNT_EXISTS = "409";

    /**
     * The single instance; pendingBind and pendingCallback are shared across calls through it.
     */
    private static final LoginFlowManager instance = new LoginFlowManager();

    private LoginViewProvider viewProvider;
    /**
     * Makes the launch upgrade run at most once per process.
     */
    private boolean upgraded;
    /** 账号已存在时待绑定的请求及其会话 */
    private HashMap<String, Object> pendingBind;
    /**
     * Set together with pendingBind on a 409 failure and cleared when bindAccount takes them; a
     * later 409 overwrites both.
     */
    private LoginGameCallback pendingCallback;
    /** Facebook 登录渠道 */
    private final DBTLoginChannel facebookChannel = new DBTLoginChannelFacebook();

    public static LoginFlowManager getInstance() {
        return instance;
    }

    /**
     * Created lazily; synchronized so concurrent first calls share one provider.
     */
    public synchronized LoginViewProvider getViewProvider() {
        if (viewProvider == null) {
            viewProvider = new LoginViewProviderImpl();
        }
        return viewProvider;
    }

    /**
     * 游戏发起登录：有保存的登录凭证时自动登录，否则打开登录主页
     */
    public void login(LoginGameCallback callback) {
        upgradeOnce();
        // The credential is the new one, or else the legacy token; automatic login sends empty
        // params and no done listener.
        if (!TextUtils.isEmpty(LoginStore.getInstance().getAuthCredential())) {
            requestLogin(true, new HashMap<>(), callback, null);
        } else {
            getViewProvider().showMainLoading(callback);
        }
    }

    /** 登录主页选中的登录方式（邮箱与手机号由各自页面登录） */
    public void loginWithType(String type, LoginGameCallback callback) {
        if (LoginFormat.TOURIST.getLoginType().equals(type)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", 5);
            params.put("subType", LoginFormat.TOURIST.getSubType());
            requestLogin(false, params, callback, null);
        } else if (LoginFormat.FB.getLoginType().equals(type)) {
            // The channel reports a status and a message; on "success" the message is parsed as
            // UserInfo JSON.
            facebookChannel.login(LoginUiHelper.getCurrentActivity(), type, "", (status, msg) -> {
                // Any other status ends the step with a failure sent only to the UI listener; the
                // game gets no result here.
                if (!"success".equals(status)) {
                    LoginUiHelper.logAccount("LoginFlowManager facebook " + status + ": " + msg);
                    callback.notifyResult(false);
                    return;
                }
                // 渠道的用户信息作为第三方账号向账号服务登录
                UserInfo info = new Gson().fromJson(msg, UserInfo.class);
                HashMap<String, Object> params = new HashMap<>();
                // The third-party request carries type 2, the Facebook subtype and the identity
                // fields from the channel.
                params.put("type", 2);
                params.put("subType", LoginFormat.FB.getSubType());
                params.put("openId", info.openId);
                params.put("name", info.userName);
                params.put("icon", info.icon);
                params.put("unionId", info.unionId);
                requestLogin(false, params, callback, null);
            });
        } else {
            // Any other type, including email and phone, which log in from their own pages, gets a
            // toast and a failed step.
            LoginUiHelper.logAccount("LoginFlowManager 未接入的登录方式: " + type);
            LoginUiHelper.getInstance().showToastOnUi(LoginUiHelper.getInstance().getStringResource("login_type_unsupported"));
            callback.notifyResult(false);
        }
    }

    /** 发起登录的 Activity 收到的结果交给登录渠道 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the Facebook channel only.
        facebookChannel.onActivityResult(requestCode, resultCode, data);
    }

    /** 账号登录适配器的登录；done 在结束时收到是否成功 */
    public void requestLogin(HashMap<String, Object> params, LoginGameCallback callback, LoginGameCallback.LoadingListener done) {
        // Requests from the adapter are never automatic logins.
        requestLogin(false, params, callback, done);
    }

    /** 登录凭证过期后重新登录：游客直接登录，其他方式回到登录主页 */
    public void loginOffsite(LoginGameCallback callback) {
        // The type is the first stored account's type; an empty value goes to the main page.
        String type = LoginStore.getInstance().getLoginType();
        if (LoginFormat.TOURIST.getLoginType().equals(type)) {
            loginWithType(type, callback);
        } else {
            getViewProvider().showMainLoading(callback);
        }
    }

    /** 账号已存在时仍然绑定：把待绑定的账号绑定到当前用户 */
    public void bindAccount() {
        final HashMap<String, Object> params = pendingBind;
        final LoginGameCallback callback = pendingCallback;
        // Both fields are cleared before the request, so a second confirm finds nothing to bind.
        pendingBind = null;
        pendingCallback = null;
        if (params == null) {
            // With nothing pending, it only hides the loading indicator; the session gets no
            // result.
            getViewProvider().showLoading(false);
            return;
        }
        LoginRequester.getInstance().bind(params, new LoginCallback() {
            @Override
            public void offLine() {
                // Offline uses the failure path with the network-error text and an empty code.
                onFail(LoginUiHelper.getInstance().getStringResource("login_network_error"), "");
            }

            @Override
            public void onFail(String error, String code) {
                getViewProvider().showLoading(false);
                LoginUiHelper.getInstance().showToastOnUi(error);
                // callback is not null here, because it was stored together with the params that
                // were found.
                callback.notifyResult(false);
            }

            @Override
            public void onSuccess(LoginResultBean item) {
                getViewProvider().showLoading(false);
                // A successful bind is handled as a login: saved, reported and passed to the game.
                onLoggedIn(item, callback);
            }
        });
    }

    public void logout(final LoginGameCallback callback) {
        // Read before the request, because the success handler clears the store and the login type
        // with it.
        final boolean facebook = LoginFormat.FB.getLoginType().equals(LoginStore.getInstance().getLoginType());
        LoginRequester.getInstance().logout(new ResultCallback(callback) {
            @Override
            public void onSuccess(LoginResultBean item) {
                if (facebook) {
                    // The channel logs out before the stored login is cleared.
                    facebookChannel.logout(LoginUiHelper.getCurrentActivity());
                }
                LoginStore.getInstance().clearLogin();
                LoginEventReporter.reportEvent(LoginEventReporter.eventLogout);
                // The game hears of the exit before the UI listener gets true.
                GameCallbackHelper.getInstance().onServerLoginStateExit();
                callback.notifyResult(true);
            }
        });
    }

    public void cancelAccount(final LoginGameCallback callback) {
        LoginRequester.getInstance().cancelAccount(new ResultCallback(callback) {
            @Override
            public void onSuccess(LoginResultBean item) {
                LoginStore.getInstance().clearLogin();
                // The stored login is cleared before the game is told.
                GameCallbackHelper.getInstance().onCancelAccountResult(0, 1, "");
                callback.notifyResult(true);
            }
        });
    }

    private void upgradeOnce() {
        if (!upgraded) {
            upgraded = true;
            // Runs from whichever of login or requestLogin is called first.
            LoginLaunchUpgrader.getInstance().upgradeIfNeeded();
        }
    }

    private void requestLogin(boolean autoLogin, final HashMap<String, Object> params, final LoginGameCallback callback,
                              final LoginGameCallback.LoadingListener done) {
        upgradeOnce();
        // Read once so the indicator is hidden only if this request showed it, even if the flag
        // changes while the request is pending.
        final boolean loading = callback.isLoadingEnabled();
        if (loading) {
            getViewProvider().showLoading(true);
        }
        LoginRequester.getInstance().login(autoLogin, params, new LoginCallback() {
            @Override
            public void offLine() {
                LoginEventReporter.reportError(LoginEventReporter.eventPrimary, "offline");
                finish(false, LoginUiHelper.getInstance().getStringResource("login_network_error"));
            }

            @Override
            public void onFail(String error, String code) {
                LoginEventReporter.reportFailure(LoginEventReporter.eventPrimary, code + " " + error);
                // 401 hides the loading indicator and reports failure without a toast, then offers
                // the expired-token dialog.
                if (CODE_TOKEN_EXPIRED.equals(code)) {
                    finish(false, null);
                    getViewProvider().showTokenExpiredDialog(callback);
                } else if (CODE_ACCOUNT_EXISTS.equals(code)) {
                    // Stored before the dialog opens, so confirming it lets bindAccount find the
                    // request.
                    pendingBind = params;
                    pendingCallback = callback;
                    finish(false, null);
                    getViewProvider().showAccountExistsDialog(callback);
                } else {
                    finish(false, error);
                }
            }

            @Override
            public void onSuccess(LoginResultBean item) {
                // finish is not used here; the UI hears true through onLoginSuccess inside
                // onLoggedIn, and done hears it below.
                if (loading) {
                    getViewProvider().showLoading(false);
                }
                onLoggedIn(item, callback);
                if (done != null) {
                    done.onLoading(true);
                }
            }

            // Shared end of every failure: hide loading if it was shown, show a toast when one is
            // given, then tell the UI listener and done.
            private void finish(boolean success, String toast) {
                if (loading) {
                    getViewProvider().showLoading(false);
                }
                if (toast != null) {
                    LoginUiHelper.getInstance().showToastOnUi(toast);
                }
                callback.notifyResult(success);
                if (done != null) {
                    done.onLoading(success);
                }
            }
        });
    }

    /** 登录成功：保存，上报，用户信息交给游戏 */
    private void onLoggedIn(LoginResultBean item, LoginGameCallback callback) {
        // Saved before the game is told, so a game that reacts at once finds the stored login.
        LoginStore.getInstance().saveLogin(item);
        LoginEventReporter.reportLogin(LoginEventReporter.eventPrimary, item);
        // The game receives the JSON of LoginLaunchUpgrader's user info, not the raw service
        // result.
        callback.onLoginSuccess(new Gson().toJson(LoginLaunchUpgrader.getInstance().toUserInfo()));
    }

    /** 退出与注销的应答：失败时提示并通知界面 */
    private abstract static class ResultCallback implements LoginCallback {
        /**
         * Subclasses supply only onSuccess; offline and failure share the handling below.
         */
        private final LoginGameCallback callback;

        ResultCallback(LoginGameCallback callback) {
            this.callback = callback;
        }

        @Override
        public void offLine() {
            // Offline shows the network-error text with an empty code.
            onFail(LoginUiHelper.getInstance().getStringResource("login_network_error"), "");
        }

        @Override
        public void onFail(String error, String code) {
            // The error code is ignored; the message is shown and the step fails.
            LoginUiHelper.getInstance().showToastOnUi(error);
            callback.notifyResult(false);
        }
    }
}
