package logincallback;

/**
 * 登录状态提示
 */
public interface LoginStatusCallback extends DialogCallbacks {
}
