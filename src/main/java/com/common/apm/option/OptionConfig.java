/*
 * Mutable set of APM settings that the init callback fills and the abilities read later. Every
 * flag starts false, and the report interface and context start null until their setters run; the
 * SDK version is fixed at "1.0" with no setter.
 */
package com.common.apm.option;

import android.content.Context;

import com.common.apm.interfaces.EventDataReportInterface;

/**
 * APM 配置：上报接口、各能力开关、调试模式、上下文与 SDK 版本。由 {@code Apm.init} 的回调设置。
 */
public class OptionConfig {
    private static final String SDK_VERSION = "1.0";

    /**
     * Null until setDataReportInterface runs; UserApp sets it inside the init callback.
     */
    private EventDataReportInterface dataReportInterface;
    private boolean bigImageReport;
    private boolean enableJavaCrash;
    /**
     * NativeReportAbility passes these two booleans once, in register, so later changes are not
     * sent to the library by that call.
     */
    private boolean enableNativeCrash;
    private boolean enableAnr;
    /**
     * UserApp sets this from the manifest debuggable flag.
     */
    private boolean debugMode;
    private Context context;

    public EventDataReportInterface getDataReportInterface() {
        return dataReportInterface;
    }

    public void setDataReportInterface(EventDataReportInterface dataReportInterface) {
        this.dataReportInterface = dataReportInterface;
    }

    public boolean isBigImageReport() {
        return bigImageReport;
    }

    public void setBigImageReport(boolean bigImageReport) {
        this.bigImageReport = bigImageReport;
    }

    public boolean isEnableJavaCrash() {
        return enableJavaCrash;
    }

    public void setEnableJavaCrash(boolean enableJavaCrash) {
        this.enableJavaCrash = enableJavaCrash;
    }

    public boolean isEnableNativeCrash() {
        return enableNativeCrash;
    }

    public void setEnableNativeCrash(boolean enableNativeCrash) {
        this.enableNativeCrash = enableNativeCrash;
    }

    public boolean isEnableAnr() {
        return enableAnr;
    }

    public void setEnableAnr(boolean enableAnr) {
        this.enableAnr = enableAnr;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }
}
