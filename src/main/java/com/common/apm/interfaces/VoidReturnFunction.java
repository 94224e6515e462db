package com.common.apm.interfaces;

/**
 * 无返回值的回调，例如 {@code Apm.init} 中设置配置。
 */
public interface VoidReturnFunction<T> {
    void operate(T t);
}
