package logincallback;

/**
 * 要绑定的账号已存在时的弹框操作
 */
public interface BindExistingCallback extends DialogCallbacks {

    /** 仍然绑定 */
    void onBindConfirm();

    /** 换一种方式登录 */
    void onRetry();
}
