/*
 * APM entry point built on static state, namely one OptionConfig and one init flag, which every
 * call shares. init first runs the caller's callback to fill the config, then requires a context,
 * marks itself done, registers reporting abilities according to the config flags, and starts a
 * background retry of failed upload files. The reporting methods check initialization first:
 * before init they throw in debug mode and otherwise log and return. getOptionConfig works at any
 * time and always returns the same config object.
 */
package com.common.apm;

import apmability.AbilityRegistry;
import apmability.BigImageReportAbility;
import apmability.ExceptionReportAbility;
import apmability.CrashJavaReportAbility;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import apmutil.DeviceInfoUtil;
import apmutil.AsyncTaskHelper;
import apmutil.ApmLogger;
import apmutil.ReportFileUtil;

import com.common.apm.ability.NativeReportAbility;
import com.common.apm.bean.EventBean;
import com.common.apm.bean.CommonEventBean;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.interfaces.VoidReturnFunction;
import com.common.apm.option.OptionConfig;

import java.io.File;
import java.util.Map;

/**
 * apm接入入口，通过{@link Apm#init(Context, VoidReturnFunction)}进行初始化，然后优先通过
 * {@link Apm#getOptionConfig()}获取配置信息；通过{@link Apm#reportJavaException(Throwable)}进行java堆栈上报；
 * 通过{@link Apm#reportU3dException(int, String, String, String, boolean)}进行u3d堆栈上报；
 * 通过{@link Apm#reportActiveEvent(String, Map)}进行活跃时间上报。
 */
@Keep
public class Apm {
    private final static String TAG = "APM";
    /**
     * Created at class load, so the init callback, getOptionConfig and every ability registered
     * later share this one object.
     */
    private final static OptionConfig sOptionConfig = new OptionConfig();
    /**
     * Set only after a successful init with a non-null context and never reset, so any later init
     * call returns at once.
     */
    private static boolean sHasInit = false;

    /**
     * The retry is skipped entirely when no data report interface is configured, and leftover
     * files stay on disk until a later init that has one.
     */
    private static void checkFailReportLog(Context context) {
        if (sOptionConfig.getDataReportInterface() == null) {
            return;
        }
        AsyncTaskHelper.execute(() -> {
            // 检查文件夹中有没有失败的上传文件，如果有，继续上传。
            File[] files = ReportFileUtil.listReportFiles(context);
            if (files == null) {
                return;
            }
            for (File file : files) {
                // Only names containing an underscore are retried, and the text before the first
                // underscore is the key, so "crash_123.log" gives "crash". A file is deleted only
                // when eventLogReport returns true, so a failed upload is tried again on the next
                // init.
                if (file.getName().contains("_")) {
                    String[] strings = file.getName().split("_");
                    String fileKey = strings[0];
                    boolean finished = sOptionConfig.getDataReportInterface().eventLogReport(file.getAbsolutePath(), fileKey);
                    if (finished) {
                        ReportFileUtil.delete(file.getAbsolutePath());
                    }
                }
            }
        }, "apm_upload_fail", false);

    }

    /**
     * Only the general registry and ExceptionReportAbility get the config unconditionally; the
     * other abilities are registered only when their flags are on.
     */
    private static void registerAbility() {
        AbilityRegistry.getInstance().register(sOptionConfig);
        if (sOptionConfig.isBigImageReport()) {
            BigImageReportAbility.getInstance().register(sOptionConfig);
        }
        if (sOptionConfig.isEnableJavaCrash()) {
            // Double-checked locking makes sure a single shared crash handler is created even if
            // two threads reach this point together.
            if (CrashJavaReportAbility.sInstance == null) {
                synchronized (CrashJavaReportAbility.class) {
                    if (CrashJavaReportAbility.sInstance == null) {
                        CrashJavaReportAbility.sInstance = new CrashJavaReportAbility();
                    }
                }
            }
            CrashJavaReportAbility crashAbility = CrashJavaReportAbility.sInstance;
            crashAbility.optionConfig = sOptionConfig;
            String message;
            // The registered flag stops the handler from being installed twice, which would
            // otherwise make it save itself as its own previous handler.
            if (crashAbility.registered) {
                message = "has registered!";
            } else {
                crashAbility.registered = true;
                ApmLogger.log("CrashJavaReportAbility", "start register", 2);
                // 保留原有的处理器，再接管未捕获异常
                crashAbility.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(crashAbility);
                message = "end register";
            }
            ApmLogger.log("CrashJavaReportAbility", message, 2);
        }
        // Native crashes and ANRs share one ability, which is registered if either flag is on.
        if (sOptionConfig.isEnableNativeCrash() || sOptionConfig.isEnableAnr()) {
            NativeReportAbility.getInstance().register(sOptionConfig);
        }
        ExceptionReportAbility.getInstance().optionConfig = sOptionConfig;
    }

    /**
     * 活跃时间上报
     *
     * @param event 事件名
     * @param data  数据
     */
    public static void reportActiveEvent(final String event, final Map<String, Object> data) {
        if (!checkInit()) {
            return;
        }
        EventDataReportInterface reportInterface = sOptionConfig
                .getDataReportInterface();
        if (reportInterface == null) {
            Log.i("UniversalDataHelper", "EventDataDoneCallback is null, don't do anything!");
            return;
        }
        EventBean bean = new CommonEventBean(event);
        bean.put("apm_version", sOptionConfig.getSDKVersion());
        //增加额外信息
        bean.put("_os_version", DeviceInfoUtil.osVersion());
        // The memory size is divided by 1024*1024 and truncated to an int; for example, 4294967296
        // gives 4096.
        bean.put("_memory_size", (int) (DeviceInfoUtil.memorySize(sOptionConfig.getContext()) / (1024 * 1024)));
        bean.putAll(data);
        reportInterface.eventDataReport(bean, false);
    }

    /**
     * In debug mode, calling before init fails fast with an exception. Otherwise it only logs, and
     * the caller drops the report.
     */
    private static boolean checkInit() {
        if (!sHasInit) {
            if (sOptionConfig.isDebugMode()) {
                throw new IllegalStateException("please init APM first!");
            } else {
                Log.d(TAG, "please init APM first!");
            }
            return false;
        }
        return true;
    }

    /**
     * 获取配置对象
     *
     * @return 配置对象
     */
    public static OptionConfig getOptionConfig() {
        return sOptionConfig;
    }

    /**
     * 初始化APM
     * <color>注意</color>：初始化成功后，再次调用会被忽略，所以程序尽早调用
     *
     * @param context      上下文
     * @param doneCallback 配置信息的回调
     */
    public static void init(Context context, VoidReturnFunction<OptionConfig> doneCallback) {
        if (sHasInit) {
            return;
        }
        // The callback runs before the context check, so its config changes, including debug mode,
        // apply even when init then fails. Debug mode set here also decides whether a null context
        // throws.
        if (doneCallback != null) {
            doneCallback.operate(sOptionConfig);
        }
        if (context == null) {
            if (sOptionConfig.isDebugMode()) {
                throw new NullPointerException("APM init param error! context is null!");
            } else {
                Log.e(TAG, "APM init param error! context is null!");
            }
            return;
        }
        // The context is stored before abilities are registered because reportActiveEvent and the
        // registered abilities read it from the shared config.
        sOptionConfig.setContext(context);
        sHasInit = true;

        registerAbility();
        checkFailReportLog(context);
    }

    /**
     * Triggers a native crash on purpose for testing, and does not check init first.
     */
    public static void nativeTestCrash() {
        NativeReportAbility.nativeTestCrash(0);
    }

    public static void reportJavaException(Throwable ex) {
        if (!checkInit()) {
            return;
        }
        ExceptionReportAbility.getInstance().report(ex);
    }

    public static void reportU3dException(int code, String callBack, String message, String stackTrace, boolean killGame) {
        if (!checkInit()) {
            return;
        }
        ExceptionReportAbility.getInstance().report(code, callBack, message, stackTrace, killGame);
    }

}
