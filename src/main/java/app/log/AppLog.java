package app.log;

import app.strings.StringDecoder;

import app.channel.LogWriter;

/**
 * 日志工具：按开关输出日志。
 */
public class AppLog {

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
    private static boolean enabled;    // 日志总开关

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
}
