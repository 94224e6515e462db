package logincallback;

import android.content.Context;

/**
 * 登录主页：选择登录方式
 */
public interface LoadingCallback extends DialogCallbacks {

    /** @param type LoginFormat 的登录类型 */
    void onLoginTypeSelected(Context context, String type);
}
