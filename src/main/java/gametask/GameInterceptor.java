/*
 * Chained step: do the work in intercept, then call proceed on the callback to start the next
 * step.
 */
package gametask;

/**
 * 游戏任务拦截器：处理完后调用 callback.proceed()，交给下一个拦截器。
 */
public interface GameInterceptor {

    void intercept(InterceptCallback callback);

    interface InterceptCallback {
        void proceed();
    }
}
