/*
 * Shared base for login page callbacks: a close notice, a no-UI notice, and a helper that treats
 * no UI as a close.
 */
package logincallback;

/**
 * 登录页面回调的共同部分：页面关闭，以及页面无法显示
 */
public interface DialogCallbacks {

    void onDisMiss();

    /** 没有可用的 Activity，页面无法显示 */
    void onNoUiMiss();

    /** 页面无法显示时按关闭处理 */
    static void handleNoUi(DialogCallbacks callback) {
        callback.onDisMiss();
    }
}
