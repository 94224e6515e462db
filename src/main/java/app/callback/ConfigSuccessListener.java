/*
 * Has one no-argument method, so a lambda can implement it.
 */
package app.callback;

/**
 * 在线参数加载成功（新参数或与缓存相同）时的回调。
 */
public interface ConfigSuccessListener {
    void onSuccess();
}
