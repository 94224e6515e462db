/*
 * Gates log output behind a static enabled flag. Each logging method forwards to the LogWriter
 * singleton only after setEnabled(true); otherwise it drops the message. setEnabled sets enabled
 * and the public isDebug field together, but isDebug() reports enabled. error always logs under
 * tagCore. The text fields are filled from StringDecoder once, when the class is initialised.
 */
package app.log;

import codec.StringDecoder;

import app.channel.LogWriter;

/**
 * 日志工具：按开关输出日志。
 */
public class AppLog {

    /**
     * Filled once at class initialisation and public and non-final, so any caller can replace
     * these values later.
     */
    public static String firstText = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static String secondText = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static String thirdText = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static String fourthText = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static String fifthText = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static String sixthText = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static String seventhText = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static String eighthText = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static String ninthText = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static String tenthText = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static String extraText = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * False by default, so nothing is logged until setEnabled(true) is called.
     */
    private static boolean enabled;    // 日志总开关
    /** 调试开关，与 enabled 一同由 setEnabled 设置 */
    public static boolean isDebug;
    /** 测试模式文件路径前缀，为空时用默认路径 */
    public static String testModelPath;
    public static final String tagCore = "COM-Core";

    // ------------------------------------------------------------------------
    // 公有接口
    // ------------------------------------------------------------------------

    /** 输出 INFO 级日志（按开关控制） */
    public static void logInfo(String message) {
        if (enabled) LogWriter.getInstance().info(message);
    }

    /** 输出 DEBUG 级日志（按开关控制） */
    public static void logDebug(String message) {
        if (enabled) LogWriter.getInstance().debug(message);
    }

    /** 打开或关闭日志（UserApp 启动时按调试版本设置） */
    public static void setEnabled(boolean on) {
        enabled = on;
        isDebug = on;
    }

    /**
     * Returns enabled, not the isDebug field. The two only agree while isDebug is changed through
     * setEnabled alone.
     */
    public static boolean isDebug() {
        return enabled;
    }

    public static void log(String tag, String message) {
        // log and debug make the same tagged debug call on LogWriter.
        if (enabled) LogWriter.getInstance().debug(tag, message);
    }

    public static void debug(String tag, String message) {
        if (enabled) LogWriter.getInstance().debug(tag, message);
    }

    public static void warn(String tag, String message) {
        if (enabled) LogWriter.getInstance().warn(tag, message);
    }

    public static void info(String message) {
        if (enabled) LogWriter.getInstance().info(message);
    }

    public static void error(String message) {
        // The tag is always tagCore; callers cannot pass one.
        if (enabled) LogWriter.getInstance().error(tagCore, message);
    }
}
