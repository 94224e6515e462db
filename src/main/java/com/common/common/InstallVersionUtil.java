/*
 * Static helpers that read feature flags, launch days and online parameters, and that record the
 * install version in preferences on first use. isInstallVersion relies on getInstallVersion
 * keeping the first version seen, so it turns false after an upgrade.
 */
package com.common.common;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;

import app.channel.LaunchDayTracker;
import app.onlineconfig.OnlineConfig;
import core.ActivityStack;
import core.FeatureConfig;

/**
 * 安装版本与应用配置的读取：首次安装时的版本、启动天数、在线参数等。
 */
public class InstallVersionUtil {

    private static final String INSTALL_VERSION_KEY = "install_version";

    /** 广告 AB 测试包，清单 meta-data "isAdsABTest" */
    public static boolean isAdsABTest() {
        return FeatureConfig.getBoolean("isAdsABTest", false);
    }

    /** 从首次启动算起的第几天 */
    public static int getLauncherDays(Context context) {
        return LaunchDayTracker.getInstance().getDaysSinceFirstPlay(context);
    }

    /** 首次安装时的版本名，第一次调用时记下当前版本 */
    public static String getInstallVersion(Context context) {
        String version = SharedPreferencesUtil.getInstance().getString(context, INSTALL_VERSION_KEY, "");
        // Empty means nothing stored yet: the current version is written once and kept, e.g. a
        // first run on 1.2 stores "1.2", and after updating to 1.3 this still returns "1.2".
        if (TextUtils.isEmpty(version)) {
            version = ActivityStack.getVersionName(context);
            SharedPreferencesUtil.getInstance().setString(context, INSTALL_VERSION_KEY, version);
        }
        return version;
    }

    /** 当前版本是否为首次安装时的版本（未升级过） */
    public static boolean isInstallVersion(Context context) {
        return getInstallVersion(context).equals(ActivityStack.getVersionName(context));
    }

    /** 广告配置的应用 ID，清单 meta-data "adzConfigAppId" */
    public static String getAdzConfigAppId() {
        return FeatureConfig.getString("adzConfigAppId", "");
    }

    /** 调试包为 1，否则为 0 */
    public static int getAppDebugStatic() {
        // Returns 0 before UserApp.onCreate has run, since isDebugVersion needs the app instance.
        return UserApp.isDebugVersion() ? 1 : 0;
    }

    public static String getOnlineConfigParams(String key) {
        return OnlineConfig.getInstance().getConfig(key);
    }
}
