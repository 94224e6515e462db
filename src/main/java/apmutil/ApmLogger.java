package apmutil;

import android.util.Log;

/**
 * APM 日志，level 为 android.util.Log 的级别（2 = VERBOSE）。
 */
public class ApmLogger {
    public static void log(String tag, String message, int level) {
        Log.println(level, tag, message);
    }
}
