/*
 * A shared singleton that writes to android.util.Log and keeps a small key-to-timestamp map
 * guarded by the instance lock.
 */
package app.channel;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志输出（android.util.Log），并记下按键保存的时间点。
 */
public class LogWriter {

    /**
     * Tag for the one-argument info and debug calls; the two-argument calls use the caller's tag.
     */
    private static final String TAG = "COM-Log";
    private static final LogWriter instance = new LogWriter();
    /**
     * Only touched inside the synchronized get and put, so callers on several threads see
     * consistent values.
     */
    private final Map<String, Long> times = new HashMap<>();

    public static LogWriter getInstance() {
        return instance;
    }

    public void info(String message) {
        // String.valueOf turns a null message into "null" instead of failing.
        Log.i(TAG, String.valueOf(message));
    }

    public void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public synchronized Long get(String key) {
        // Returns null for a key that was never stored.
        return times.get(key);
    }

    public synchronized void put(String key, Long value) {
        times.put(key, value);
    }
}
