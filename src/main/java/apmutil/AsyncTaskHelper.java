/*
 * Starts a new named thread for each task, as daemon or not.
 */
package apmutil;

/**
 * 在一个具名的新线程上执行任务。
 */
public class AsyncTaskHelper {
    public static void execute(Runnable task, String name, boolean daemon) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(daemon);
        thread.start();
    }
}
