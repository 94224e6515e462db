/*
 * Hands a caught throwable straight to Apm.reportJavaException.
 */
package statistics;

import com.common.apm.Apm;

/**
 * 捕获到的异常交给 APM 上报。
 */
public class ExceptionReporter {

    public static void report(Throwable throwable) {
        Apm.reportJavaException(throwable);
    }
}
