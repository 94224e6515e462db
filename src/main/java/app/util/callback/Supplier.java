/*
 * Callback that produces a value of type T each time get is called.
 */
package app.util.callback;

/**
 * 提供一个值的回调接口。
 */
public interface Supplier<T> {
    T get();
}
