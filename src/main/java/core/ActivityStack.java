/*
 * Tracks the app's activities through the lifecycle callbacks that init registers, and offers
 * static helpers for context, package, device and preference data. The activity list keeps the
 * most recently created or resumed activity last, so it serves as the top of the stack. A count of
 * started activities reports the app's move to the foreground (0 to 1) and to the background (1 to
 * 0) to StatisticHelper. init must run first, because getApplication, getContext, getDeviceId and
 * getInstallTime read the static application field, which is null until then.
 */
package core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.common.UserApp;
import com.common.common.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import app.channel.CryptoUtils;
import app.log.AppLog;
import statistics.StatisticHelper;

/**
 * 记录应用与其 Activity：由 UserApp 启动时注册生命周期回调，给出应用上下文与栈顶 Activity。
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * The one instance that is registered for callbacks; the static accessors read its list.
     */
    private static final ActivityStack INSTANCE = new ActivityStack();
    private static Application application;

    /**
     * Ordered by the last create or resume; the synchronized methods guard it.
     */
    private final List<Activity> activities = new ArrayList<>();
    /** 处于 started 状态的 Activity 数，从 0 变 1 为进入前台，从 1 变 0 为进入后台 */
    private int startedCount;

    public static ActivityStack get() {
        return INSTANCE;
    }

    /** 启动时由 UserApp 调用 */
    public static void init(Application app) {
        application = app;
        // Counting restarts at zero, so the next started activity reports the app as foreground.
        INSTANCE.startedCount = 0;
        app.registerActivityLifecycleCallbacks(INSTANCE);
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    /** 栈顶 Activity，没有时为应用上下文 */
    public static Context getContext() {
        Activity top = INSTANCE.getTopActivity();
        // Falls back to the application when no activity is tracked, for example before the first
        // onActivityCreated or after every activity is destroyed.
        return top != null ? top : application;
    }

    public static Activity getCurrentActivity() {
        return INSTANCE.getTopActivity();
    }

    public static String getAppType() {
        return UserApp.getAppType();
    }

    /** 加密内容的前缀（在线参数 OSS 文件以加密形式保存时带上） */
    public static String getEncryptPrefix() {
        return "ENC:";
    }

    /** 当天日期，yyyyMMdd */
    public static String getDateString(Context context) {
        // The context argument is unused; the formatter reads the current clock in the default
        // time zone and gives eight digits.
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
    }

    public static int getSharedPrefsInt(String key, int defValue) {
        return SharedPreferencesUtil.getInstance().getInt(key, defValue);
    }

    public static void setSharedPrefsInt(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(key, value);
    }

    public static void log(String tag, String message) {
        AppLog.log(tag, message);
    }

    /** 应用 ID，清单 meta-data "appId" */
    public static String getAppId() {
        return FeatureConfig.getString("appId", "");
    }

    /** 广告 ID：由广告/归因部分取得后保存在 "adId" 下，没有时为空 */
    public static String getAdId() {
        return SharedPreferencesUtil.getInstance().getString("adId", "");
    }

    /** 客户端信息：系统版本与机型 */
    public static String getClientInfo() {
        // Gives the text "Android <release>; <model>".
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }

    /** 设备 ID：ANDROID_ID，取不到时用首次生成并保存的 UUID；md5 为 true 时给出其 MD5 */
    public static String getDeviceId(boolean md5) {
        // ANDROID_ID is read on every call; the stored UUID is used only when it is empty.
        String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SharedPreferencesUtil.getInstance().getString("deviceId", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // The random UUID is saved under "deviceId", so later calls return the same value
                // until preferences are cleared.
                SharedPreferencesUtil.getInstance().setString("deviceId", id);
            }
        }
        // When md5 is true the id goes through CryptoUtils.hash.
        return md5 ? CryptoUtils.hash(id) : id;
    }

    /** 首次安装时间（毫秒） */
    public static long getInstallTime() {
        PackageInfo info = packageInfo(application);
        // Gives 0 when the package lookup fails.
        return info != null ? info.firstInstallTime : 0;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Gives an empty string when the package info or its versionName is null.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** 时区 ID */
    public static String getZone(Context context) {
        return TimeZone.getDefault().getID();
    }

    private static PackageInfo packageInfo(Context context) {
        // Any exception yields null, and the callers replace null with a default.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized Activity getTopActivity() {
        // Null when no activity is tracked.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing before adding moves an activity that is already listed to the end without
        // making a duplicate.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the first start (0 to 1) reports
        // foreground; with two activities, the second start (1 to 2) reports nothing.
        if (startedCount++ == 0) {
            StatisticHelper.onAppForeground();
        }
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 check keeps the count from going negative when a stop has no matching start, for
        // example for an activity started before init; only the step from 1 to 0 reports
        // background, with the stopping activity.
        if (startedCount > 0 && --startedCount == 0) {
            StatisticHelper.onAppBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Dropping the activity keeps getTopActivity from returning a destroyed activity.
        activities.remove(activity);
    }
}
