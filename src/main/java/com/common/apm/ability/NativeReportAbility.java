/*
 * Connects the native crash library to APM reporting: register keeps the config and passes the
 * enable flags and a handler, and each crash record then becomes an apm_native_crash event saved
 * and reported under the "nativecrash" key.
 */
package com.common.apm.ability;

import apmutil.ApmLogger;
import apmutil.ReportFileUtil;

import com.common.apm.bean.CommonEventBean;
import com.common.apm.bean.EventBean;
import com.common.apm.option.OptionConfig;

import nativecrash.NativeCrashHandler;

/**
 * native 崩溃与 ANR 捕获：向 native 库注册，库捕获到崩溃时把记录写成事件存入报告文件并交给上报接口。
 */
public class NativeReportAbility {
    private static final NativeReportAbility INSTANCE = new NativeReportAbility();

    private OptionConfig optionConfig;

    public static NativeReportAbility getInstance() {
        return INSTANCE;
    }

    public void register(OptionConfig optionConfig) {
        // Stored before the handler is registered, because onNativeCrash reads the SDK version
        // from it.
        this.optionConfig = optionConfig;
        NativeCrashHandler.register(optionConfig.isEnableNativeCrash(), optionConfig.isEnableAnr(), this::onNativeCrash);
        ApmLogger.log("NativeReportAbility", "register", 2);
    }

    private void onNativeCrash(String record) {
        // Any Throwable is caught and logged at level 6, so a failed save does not propagate into
        // the crash path.
        try {
            EventBean bean = new CommonEventBean("apm_native_crash");
            bean.put("apm_version", optionConfig.getSDKVersion());
            bean.put("crash_log", record);
            ReportFileUtil.saveAndReport(optionConfig, "nativecrash", bean);
        } catch (Throwable e) {
            ApmLogger.log("NativeReportAbility", "report crash failed: " + e, 6);
        }
    }

    /** 测试用：让 native 库产生一次崩溃 */
    public static void nativeTestCrash(int type) {
        NativeCrashHandler.testCrash(type);
    }
}
