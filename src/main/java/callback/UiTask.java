package callback;

/**
 * 在 UI 线程执行的任务
 */
public interface UiTask {
    void run();
}
