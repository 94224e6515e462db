package core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.common.common.UserApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录应用与其 Activity：由 UserApp 启动时注册生命周期回调，给出应用上下文与栈顶 Activity。
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStack INSTANCE = new ActivityStack();
    private static Application application;

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack get() {
        return INSTANCE;
    }

    /** 启动时由 UserApp 调用 */
    public static void init(Application app) {
        application = app;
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
        return top != null ? top : application;
    }

    public static Activity getCurrentActivity() {
        return INSTANCE.getTopActivity();
    }

    public static String getAppType() {
        return UserApp.getAppType();
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
