/*
 * Holds the game activity that callers set, and runs interceptors one after another. runFrom calls
 * the interceptor at an index with a callback whose proceed starts the next index. The chain stops
 * at any interceptor that never calls proceed, and nothing is notified after the last one.
 */
package gameruntime;

import android.app.Activity;

import java.util.List;

import gametask.GameInterceptor;

/**
 * 游戏运行时：持有当前的游戏 Activity（MainGameAct），并依次执行游戏任务拦截器。
 */
public class GameRuntime {

    private static final GameRuntime instance = new GameRuntime();
    private Activity currentActivity;

    public static GameRuntime getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** 依次执行拦截器：前一个调用 proceed() 后才开始下一个 */
    public void runInterceptors(final List<GameInterceptor> interceptors) {
        runFrom(interceptors, 0);
    }

    private void runFrom(final List<GameInterceptor> interceptors, final int index) {
        // An index past the end ends the chain, so an empty list returns at once.
        if (index >= interceptors.size()) {
            return;
        }
        interceptors.get(index).intercept(new GameInterceptor.InterceptCallback() {
            @Override
            public void proceed() {
                // When an interceptor calls proceed synchronously, each step nests deeper in the
                // call stack.
                runFrom(interceptors, index + 1);
            }
        });
    }
}
