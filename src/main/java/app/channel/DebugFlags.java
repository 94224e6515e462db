/*
 * Holds the debug switch and routes log calls either through AppLog or straight to LogWriter.
 */
package app.channel;

import app.log.AppLog;

/**
 * 调试开关；日志与 AppLog 走同一路径。
 */
public class DebugFlags {

    /** 调试开关，UserApp 启动时设置 */
    public static boolean debugEnabled;
    private static boolean verbose;

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
        // setDebug keeps debugEnabled, verbose and AppLog's switch in step. Assigning debugEnabled
        // directly leaves the other two unchanged.
        verbose = debug;
        AppLog.setEnabled(debug);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static boolean isVerbose() {
        return verbose;
    }

    public static void log(String tag, String message) {
        // Not checked against debugEnabled here; whether it prints is up to AppLog.
        AppLog.log(tag, message);
    }

    public static void logInfo(String tag, String message) {
        // Tag and message are joined with a space and logged under LogWriter's fixed tag.
        if (debugEnabled) LogWriter.getInstance().info(tag + " " + message);
    }

    /** 不看开关，总是输出（调用方自行决定内容是否编码） */
    public static void logMessage(String tag, String message) {
        LogWriter.getInstance().debug(tag, message);
    }
}
