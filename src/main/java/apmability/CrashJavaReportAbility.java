/*
 * Records an uncaught Java exception as a crash event with the thread name, message and stack. It
 * saves the event to a report file and offers it to the configured report interface. It then
 * passes the same thread and throwable on to the handler held in defaultHandler.
 */
package apmability;

import android.util.Log;

import apmutil.ApmLogger;
import apmutil.ReportFileUtil;

import com.common.apm.bean.CommonEventBean;
import com.common.apm.bean.EventBean;
import com.common.apm.option.OptionConfig;

/**
 * java 崩溃捕获：作为默认的未捕获异常处理器，把崩溃写成事件存入报告文件并交给上报接口，
 * 然后交回给它替换掉的处理器。Apm 负责创建与安装。
 */
public class CrashJavaReportAbility implements Thread.UncaughtExceptionHandler {
    public static volatile CrashJavaReportAbility sInstance;

    public OptionConfig optionConfig;
    public boolean registered;
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while building or saving the event, including a null optionConfig, is caught
        // here so the handler chain below still runs.
        try {
            EventBean bean = new CommonEventBean("apm_java_crash");
            bean.put("apm_version", optionConfig.getSDKVersion());
            bean.put("crash_thread", thread.getName());
            bean.put("crash_message", String.valueOf(ex));
            bean.put("crash_stack", Log.getStackTraceString(ex));
            ReportFileUtil.saveAndReport(optionConfig, "javacrash", bean);
        } catch (Throwable e) {
            ApmLogger.log("CrashJavaReportAbility", "report crash failed: " + e, 6);
        }
        // With no stored handler, the call returns right after reporting.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
