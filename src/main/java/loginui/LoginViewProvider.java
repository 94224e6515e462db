/*
 * Declares the page operations a login flow calls to open or close dialogs, loading screens and
 * login pages. Every show method takes a callback except showLoading, which takes only a flag, and
 * no hide method takes arguments.
 */
package loginui;

import logincallback.LoginGameCallback;
import logincallback.LoginStatusCallback;

/**
 * 登录界面：登录流程经它打开与关闭各个页面
 */
public interface LoginViewProvider {

    void showAccountExistsDialog(LoginGameCallback callback);

    void hideEmailLogin();

    void showUserCenter(LoginGameCallback callback);

    void hideMainLoading();

    void showMainLoading(LoginGameCallback callback);

    void hidePhoneLogin();

    void showLoading(boolean show);

    void showLoginState(String state, LoginStatusCallback callback);

    void showTokenExpiredDialog(LoginGameCallback callback);
}
