/*
 * Actions of the account-center page; LoginPageManager binds each one to its own button.
 */
package logincallback;

/**
 * 用户中心页面的操作
 */
public interface AccountCenterCallback extends DialogCallbacks {

    void onLogoutClick();

    /** 切换账号：重新打开登录主页 */
    void onRefresh();

    /** 注销账号 */
    void onCancelClick();
}
