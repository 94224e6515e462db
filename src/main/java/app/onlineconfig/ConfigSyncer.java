/*
 * Runs a sync task on one daemon thread and retries it after a delay until it succeeds or has run
 * MAX_RUNS times. Progress goes to an optional listener, called on that thread. A round counter
 * ties each scheduled attempt to the start that began it, so attempts from before a reset stop
 * quietly.
 */
package app.onlineconfig;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 在线参数同步任务：在后台线程执行加载，失败（异常或结果不成功）时间隔重试，最多执行 MAX_RUNS 次。
 * start 在运行中或已结束时不再执行，reset 后可再次 start（并作废正在进行的这一轮）。
 */
public class ConfigSyncer {

    public interface SyncListener {
        void onStart();

        void onSuccess(ParseResult result);

        void onRetry(int retryCount);

        void onFailure();
    }

    private static final int MAX_RUNS = 3;
    private static final long RETRY_DELAY_MS = 1000;

    private final Callable<ParseResult> task;
    /**
     * One thread runs every attempt in turn, and as a daemon it does not keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "COM-OnlineConfigSync");
        thread.setDaemon(true);
        return thread;
    });
    private SyncListener listener;
    private int runCount;
    /**
     * reset bumps this. Each attempt carries the round it started in and gives up once the two
     * differ.
     */
    private int round;
    private boolean running;
    private boolean finished;

    public ConfigSyncer(Callable<ParseResult> task) {
        this.task = task;
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (running || finished) {
            return;
        }
        running = true;
        // Captured under the lock, so this chain of attempts belongs to the current round.
        final int current = round;
        executor.execute(() -> run(current, true));
    }

    public synchronized void reset() {
        round++;
        running = false;
        finished = false;
        runCount = 0;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized int getRunCount() {
        return runCount;
    }

    private synchronized boolean isCurrent(int current) {
        return current == round;
    }

    private void run(int current, boolean first) {
        if (!isCurrent(current)) return;
        // onStart fires once per round, not on retries.
        if (first && listener != null) listener.onStart();
        synchronized (this) {
            runCount++;
        }
        ParseResult result = null;
        try {
            result = task.call();
        } catch (Exception e) {
            // An exception counts as a failed run, the same as a null or unsuccessful result.
            OnlineParamUtils.logOnline("同步异常：" + e);
        }
        // Checked again because reset may have run while the task was executing. A stale result is
        // dropped without calling the listener.
        if (!isCurrent(current)) return;
        if (result != null && result.success) {
            if (listener != null) listener.onSuccess(result);
            end(current);
        } else if (getRunCount() < MAX_RUNS) {
            if (listener != null) listener.onRetry(getRunCount());
            executor.schedule(() -> run(current, false), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
        } else {
            if (listener != null) listener.onFailure();
            end(current);
        }
    }

    private synchronized void end(int current) {
        // A stale round must not mark the newer round finished. finished blocks start until reset
        // is called.
        if (current == round) {
            running = false;
            finished = true;
        }
    }
}
