/*
 * Subclasses put their work in execute. run renames the current thread to the task's name for the
 * duration and restores the previous name in finally, even when execute throws.
 */
package tasks;

/**
 * 带名称的任务：run 时把线程名设为任务名并执行 execute。
 */
public abstract class NamedRunnable implements Runnable {

    private final String name;

    public NamedRunnable(String name) {
        this.name = name;
    }

    public abstract void execute();

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            execute();
        } finally {
            thread.setName(oldName);
        }
    }
}
