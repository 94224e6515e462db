/*
 * Builds a single-thread executor whose one worker is a daemon thread with the given name, so
 * queued work does not keep the JVM alive.
 */
package tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台执行器：单线程，线程以给定名称命名。
 */
public class ExecutorFactory {

    public static ExecutorService create(String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
