/*
 * Drives the login UI: each public method shows or hides pages in the shared LoginPageManager by
 * string tag, mostly by posting the work through LoginUiHelper.runOnMainThread, so it runs after
 * the call returns. Pages open with callback objects whose handlers either chain to another page
 * or pass the LoginGameCallback to LoginFlowManager for login by type, logout, account
 * cancellation or offsite login. That one callback travels through the whole chain, and steps
 * install new loading listeners on it so that the next flow result decides which pages close. A
 * page is hidden with the tag it was shown with.
 */
package login;

import android.content.Context;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.utils.LoginFormat;

import app.login.LoginEventReporter;
import app.login.LoginUiHelper;

import loginui.LoginPageManager;
import loginui.LoginViewProvider;

import loginpage.LoginPage;

import codec.StringDecoder;

import logincallback.AccountCenterCallback;
import logincallback.BindExistingCallback;
import logincallback.ConfirmCallback;
import logincallback.DialogCallbacks;
import logincallback.LoadingCallback;
import logincallback.LoginGameCallback;
import logincallback.LoginStatusCallback;
import logincallback.OffsiteCallback;

import loginflow.LoginFlowManager;
import loginflow.LoginStore;

/**
 * <p>
 * Login View 提供器实现，负责所有 UI 显示/隐藏操作
 * </p>
 */
public class LoginViewProviderImpl implements LoginViewProvider {

    /**
     * Both singletons are looked up once, when the provider is created.
     */
    private final LoginPageManager pageManager = LoginPageManager.getInstance();
    private final LoginFlowManager loginFlow = LoginFlowManager.getInstance();

    @Override
    public void showAccountExistsDialog(final LoginGameCallback callback) {
        logPage(" 显示绑定账号已存在弹框");
        // Hidden directly on the calling thread, before the dialog is posted, so the user center
        // closes first.
        pageManager.hide("user_security_tag");
        LoginUiHelper.runOnMainThread(() -> showBindExistingAccount(callback));
    }

    @Override
    public void hideEmailLogin() {
        // Closing a login page also clears the shared loading and status overlays so they do not
        // outlive it.
        hideLoginViews("email_login_tag", "loading_login_tag", "login_status_tag");
    }

    @Override
    public void showUserCenter(final LoginGameCallback callback) {
        // 登录状态为 1 时才显示用户中心
        if (LoginStore.getInstance().getLoginState() == 1) {
            LoginUiHelper.runOnMainThread(() -> showUserCenterPage(callback));
        } else {
            // Otherwise nothing is shown and the callback is not invoked.
            logPage(" 显示用户中心，用户未登录！");
        }
    }

    @Override
    public void hideMainLoading() {
        hideLoginViews("loading_main_tag", "loading_login_tag", "login_status_tag");
    }

    @Override
    public void showMainLoading(final LoginGameCallback callback) {
        LoginUiHelper.runOnMainThread(() -> showLoadingPage(callback));
    }

    @Override
    public void hidePhoneLogin() {
        hideLoginViews("phone_login_tag", "loading_login_tag", "login_status_tag");
    }

    @Override
    public void showLoading(boolean show) {
        // true shows the loading overlay; false hides it together with the status page.
        LoginUiHelper.runOnMainThread(() -> setLoadingVisible(show));
    }

    @Override
    public void showLoginState(final String state, final LoginStatusCallback callback) {
        LoginUiHelper.runOnMainThread(() -> setLoginStatus(state, callback));
    }

    @Override
    public void showTokenExpiredDialog(final LoginGameCallback callback) {
        logPage(" 显示Token过期弹框");
        LoginUiHelper.runOnMainThread(() -> showOffsiteLogin(callback));
    }

    // ========== 隐藏登录视图 ==========

    private void hideLoginViews(String... tags) {
        // The tag array is captured by the runnable, so the pages close later on the main thread,
        // not when this method returns.
        LoginUiHelper.runOnMainThread(() -> hideLoginViewsNow(tags));
    }

    private void hideLoginViewsNow(String[] tags) {
        pageManager.hide(tags);
    }

    // ========== 显示用户中心 ==========

    private void showUserCenterPage(final LoginGameCallback callback) {
        // Set before the page opens, so a true result from a later flow step reloads the
        // user-center data; false leaves the page as it is.
        callback.setLoadingListener(refreshed -> refreshUserCenterOnResult(refreshed));
        pageManager.show("user_security_tag", "", new AccountCenterCallback() {
            @Override
            public void onLogoutClick() {
                logPage(" 点击退出登录");
                showLogoutDialog(callback);
            }

            @Override
            public void onRefresh() {
                // Refresh marks the callback finished and reopens the login-type selector.
                callback.setFinished(true);
                showMainLoading(callback);
            }

            @Override
            public void onDisMiss() {
                logPage(" 关闭用户中心");
                callback.hideResult();
            }

            @Override
            public void onCancelClick() {
                logPage(" 点击注销页面");
                showCancellationPage(callback);
            }

            @Override
            public void onNoUiMiss() {
                // Every page here routes onNoUiMiss to DialogCallbacks.handleNoUi with its own
                // callback object.
                DialogCallbacks.handleNoUi(this);
            }
        });
    }

    private void refreshUserCenterOnResult(boolean result) {
        if (result) {
            logPage(" 更新用户中心数据");
            pageManager.refresh("user_security_tag");
        }
    }

    // ========== 登录流程选择 ==========

    private void showLoadingPage(LoginGameCallback callback) {
        // A successful login closes both the selector and the login-loading overlay; on failure
        // they stay open for another choice.
        callback.setLoadingEnabled(true);
        callback.setLoadingListener(success -> hideLoadingOnSuccess(success));
        pageManager.show("loading_main_tag", null, new LoadingCallback() {
            @Override
            public void onLoginTypeSelected(Context context, String type) {
                logPage("" + type);
                // Phone and email open their own input pages; any other type, null included since
                // equals then fails, goes straight to loginWithType. Example: the EMAIL type
                // string leads to showEmailLogin.
                if (LoginFormat.PHONE.getLoginType().equals(type)) {
                    showPhoneLogin(callback);
                } else if (LoginFormat.EMAIL.getLoginType().equals(type)) {
                    showEmailLogin(callback);
                } else {
                    LoginFlowManager.getInstance().loginWithType(type, callback);
                }
            }

            @Override
            public void onDisMiss() {
                logPage("");
                pageManager.hide("loading_main_tag");
                LoginEventReporter.reportEvent(StringDecoder.decode(new byte[0], new byte[0]));
                callback.setResultCode(-1);
            }

            @Override
            public void onNoUiMiss() {
                DialogCallbacks.handleNoUi(this);
            }
        });
        logPage("");
        LoginEventReporter.reportEvent(StringDecoder.decode(new byte[0], new byte[0]));
    }

    private void hideLoadingOnSuccess(boolean success) {
        if (success) {
            pageManager.hide("loading_main_tag", "loading_login_tag");
        }
    }

    // ========== Loading & 状态 ==========

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            // Opened with a null callback, so the overlay has no handlers.
            pageManager.show("loading_login_tag", "", null);
        } else {
            // Hiding the loading overlay also clears any status message.
            pageManager.hide("loading_login_tag", "login_status_tag");
        }
    }

    private void setLoginStatus(String state, LoginStatusCallback callback) {
        pageManager.show("login_status_tag", state, callback);
    }

    // ========== 各类登录页 ==========

    private void showEmailLogin(final LoginGameCallback callback) {
        logPage(" 显示邮箱登录页面");
        // The page is fetched rather than opened with show; the email adapter is bound to the game
        // callback and then attached to the page.
        LoginPage page = pageManager.getPage("email_login_tag", "0");
        AbstractLoginAdapter adapter = LoginAdapterManager.getInstance().getAdapter(LoginFormat.EMAIL.getLoginType());
        adapter.setGameCallback(callback);
        page.setLoginAdapter(adapter);
    }

    private void showPhoneLogin(final LoginGameCallback callback) {
        logPage(" 显示手机号登录页面");
        // Same steps as showEmailLogin, with the phone adapter.
        LoginPage page = pageManager.getPage("phone_login_tag", "0");
        AbstractLoginAdapter adapter = LoginAdapterManager.getInstance().getAdapter(LoginFormat.PHONE.getLoginType());
        adapter.setGameCallback(callback);
        page.setLoginAdapter(adapter);
    }

    // ========== 弹框操作 ==========

    private void showLogoutDialog(final LoginGameCallback callback) {
        logPage(" 显示退出弹框");
        // Posted again to the main thread even though it is reached from a click handler.
        LoginUiHelper.runOnMainThread(() -> showLogoutConfirm(callback));
    }

    private void showLogoutConfirm(final LoginGameCallback callback) {
        pageManager.show("login_out_tag", "", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                logPage("onConfirm");
                showLoading(true);
                // Installed just before logout, so the logout result, not a user-center refresh,
                // reaches onConfirmResult.
                callback.setLoadingListener(success -> onConfirmResult(success));
                loginFlow.logout(callback);
            }

            @Override
            public void onDisMiss() {
                logPage("onCancel");
                // Going back re-checks the login state through showUserCenter.
                showUserCenter(callback);
            }

            @Override
            public void onNoUiMiss() {
                DialogCallbacks.handleNoUi(this);
            }

            private void onConfirmResult(boolean success) {
                // Qualified to reach the provider's showLoading from inside the anonymous
                // callback.
                LoginViewProviderImpl.this.showLoading(false);
                // On failure only the loading overlay closes; the logout dialog and the user
                // center stay open.
                if (success) {
                    pageManager.hide("login_out_tag", "user_security_tag");
                }
            }
        });
    }

    private void showBindExistingAccount(final LoginGameCallback callback) {
        pageManager.show("bind_fail_exist_account", "", new BindExistingCallback() {
            @Override
            public void onBindConfirm() {
                // bindAccount is given no callback, so this page installs no loading listener.
                showLoading(true);
                loginFlow.bindAccount();
            }

            @Override
            public void onRetry() {
                // Retry marks the callback finished before reopening the selector; plain dismissal
                // reopens it without that step.
                callback.setFinished(true);
                showMainLoading(callback);
            }

            @Override
            public void onDisMiss() {
                showMainLoading(callback);
            }

            @Override
            public void onNoUiMiss() {
                DialogCallbacks.handleNoUi(this);
            }
        });
    }

    // ========== 异地登录 ==========

    private void showOffsiteLogin(final LoginGameCallback callback) {
        pageManager.show("login_offsite_tag", "", new OffsiteCallback() {
            @Override
            public void onConfirm() {
                logPage("");
                // Confirming hands the same callback to the offsite login; dismissing only logs.
                loginFlow.loginOffsite(callback);
            }

            @Override
            public void onDisMiss() {
                logPage("");
            }

            @Override
            public void onNoUiMiss() {
                DialogCallbacks.handleNoUi(this);
            }
        });
    }

    // ========== 注销页面 ==========

    private void showCancellationPage(final LoginGameCallback callback) {
        logPage(" 显示注销页面");
        // While the page is open, any flow result just closes the loading overlay, because
        // resetLoading ignores the value.
        callback.setLoadingListener(result -> resetLoading(result));
        pageManager.show("Cancellation_out_tag", "", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                logPage(" 用户确认注销");
                showLoading(true);
                // Replaced on confirm, so the cancellation result itself decides what closes.
                callback.setLoadingListener(result -> onConfirmResult(result));
                loginFlow.cancelAccount(callback);
            }

            @Override
            public void onDisMiss() {
                logPage(" 用户取消注销");
                // Cancel closes this page before returning to the user center, which re-checks
                // login state.
                pageManager.hide("Cancellation_out_tag");
                showUserCenter(callback);
            }

            @Override
            public void onNoUiMiss() {
                DialogCallbacks.handleNoUi(this);
            }

            private void onConfirmResult(boolean result) {
                LoginViewProviderImpl.this.showLoading(false);
                if (result) {
                    // On success the cancellation pages and the user center close before the
                    // success tip appears; on failure only the loading overlay closes.
                    pageManager.hide("Cancellation_Check_tag", "Cancellation_out_tag", "user_security_tag");
                    pageManager.showTip("cancellation_success_tag");
                }
            }
        });
    }

    private void resetLoading(boolean result) {
        showLoading(false);
    }

    private void logPage(String msg) {
        // The message is appended with no separator: logPage("onConfirm") logs
        // "LoginViewProviderImplonConfirm", so most callers start their message with a space.
        LoginUiHelper.logAccount("LoginViewProviderImpl" + msg);
    }
}
