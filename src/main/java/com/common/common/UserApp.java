/*
 * Application subclass that publishes itself as a static instance and starts the SDK in a fixed
 * order in onCreate. The static app must be set first because isDebugVersion reads it, and the APM
 * report interface forwards live events and saved report files to event statistics.
 */
package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.common.apm.Apm;
import com.common.apm.bean.EventBean;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.Date;

import apmutil.ReportFileUtil;

import app.channel.ChannelUtil;
import app.channel.DebugFlags;
import app.channel.LaunchDayTracker;
import app.channel.ToastUtils;
import app.onlineconfig.OnlineConfig;
import core.ActivityStack;
import core.FeatureConfig;
import statistics.EventStatistic;
import statistics.StatisticHelper;

/**
 * 应用入口（清单中的 Application）：启动时把上下文交给 ActivityStack，并启动 SDK 各部分。
 */
public class UserApp extends Application {

    private static UserApp app;

    public static UserApp curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so isDebugVersion and curApp work for the calls below; until
        // then isDebugVersion returns false.
        app = this;
        DebugFlags.setDebug(isDebugVersion());
        // Comes before the later steps; SharedPreferencesUtil falls back to ActivityStack's app
        // context when given no context.
        ActivityStack.init(this);
        initApm();
        ChannelUtil.getInstance().init(this);
        LaunchDayTracker.getInstance().recordLaunch(this);
        StatisticHelper.init(this);
        OnlineConfig.getInstance().sync();
    }

    /** 启动 APM（java、native 崩溃与 ANR 捕获），上报接口把事件交给统计 */
    private void initApm() {
        Apm.init(this, config -> {
            config.setDebugMode(isDebugVersion());
            config.setEnableJavaCrash(true);
            config.setEnableNativeCrash(true);
            config.setEnableAnr(true);
            config.setDataReportInterface(new EventDataReportInterface() {
                @Override
                public void eventDataReport(EventBean bean, boolean immediate) {
                    EventStatistic.onEvent(bean.getEvent(), bean.getData(), null);
                    // Immediate events also flush the statistics batch right away.
                    if (immediate) {
                        EventStatistic.flush();
                    }
                }

                @Override
                public boolean eventLogReport(String path, String key) {
                    try {
                        // The file holds the JSON written by EventBean.toJson; it is read back and
                        // sent with the file's modification time as the event time.
                        EventBean bean = EventBean.fromJson(ReportFileUtil.read(path));
                        EventStatistic.onEvent(bean.getEvent(), bean.getData(), new Date(new File(path).lastModified()));
                        EventStatistic.flush();
                        // True tells the APM side the file was reported, so it is deleted; false
                        // keeps it for the next init.
                        return true;
                    } catch (Exception e) {
                        DebugFlags.log("COM-Apm", "report file " + key + " failed: " + e);
                        return false;
                    }
                }
            });
        });
    }

    /** 应用类型，清单 meta-data "appType"，默认 C_GAME_APP */
    public static String getAppType() {
        return FeatureConfig.getString("appType", AppType.C_GAME_APP);
    }

    /** 是否调试版本（清单 debuggable） */
    public static boolean isDebugVersion() {
        // False both before onCreate sets app and for non-debuggable builds.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 是否输出日志 */
    public static boolean isShowLog() {
        return DebugFlags.isDebug();
    }

    public static String getSharePrefParamValue(Context context, String key, String defValue) {
        return SharedPreferencesUtil.getInstance().getString(context, key, defValue);
    }

    public static void showToast(Activity activity, String message) {
        ToastUtils.getInstance().showShortToast(activity, message);
    }
}
