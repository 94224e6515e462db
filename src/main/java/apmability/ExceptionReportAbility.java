/*
 * Builds event beans for Java exceptions and engine exceptions and sends them to the report
 * interface taken from optionConfig, adding the SDK version. Both report methods go through send,
 * which drops the event when no config or interface is set.
 */
package apmability;

import android.util.Log;

import com.common.apm.bean.CommonEventBean;
import com.common.apm.bean.EventBean;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

/**
 * 异常上报：java 异常与 u3d 异常，交给配置中的上报接口。
 */
public class ExceptionReportAbility {
    /**
     * The single instance is created eagerly. optionConfig is a public field that is assigned from
     * outside this class.
     */
    private static final ExceptionReportAbility INSTANCE = new ExceptionReportAbility();

    /** Apm 初始化时设置 */
    public OptionConfig optionConfig;

    public static ExceptionReportAbility getInstance() {
        return INSTANCE;
    }

    public void report(Throwable ex) {
        EventBean bean = new CommonEventBean("apm_java_exception");
        bean.put("exception_message", String.valueOf(ex));
        bean.put("exception_stack", Log.getStackTraceString(ex));
        // Java exceptions always pass false, so only an engine exception with killGame set asks
        // for immediate sending.
        send(bean, false);
    }

    public void report(int code, String callBack, String message, String stackTrace, boolean killGame) {
        EventBean bean = new CommonEventBean("apm_u3d_exception");
        bean.put("exception_code", code);
        bean.put("exception_callback", callBack);
        bean.put("exception_message", message);
        bean.put("exception_stack", stackTrace);
        bean.put("kill_game", killGame);
        // 游戏将被结束时立即发送
        send(bean, killGame);
    }

    private void send(EventBean bean, boolean immediate) {
        // Checking optionConfig for null first means an unset config ends in the log-and-return
        // branch and does not throw.
        EventDataReportInterface reportInterface = optionConfig == null ? null : optionConfig.getDataReportInterface();
        if (reportInterface == null) {
            Log.i("ExceptionReportAbility", "EventDataReportInterface is null, don't do anything!");
            return;
        }
        // The version is read only after the check, when optionConfig is known to be non-null.
        bean.put("apm_version", optionConfig.getSDKVersion());
        reportInterface.eventDataReport(bean, immediate);
    }
}
