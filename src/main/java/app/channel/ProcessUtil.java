/*
 * Finds the name of the current process by trying three sources in turn:
 * Application.getProcessName on API 28 and above, then ActivityThread.currentProcessName by
 * reflection, then the ActivityManager list of running processes matched by pid. The first
 * non-empty name is kept in a static cache, while an empty or null result leaves the next call to
 * try all three again. isMainProcess compares this name with the package name.
 */
package app.channel;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtil {
    private static String cachedProcessName;

    public static String getProcessNameByReflection() {
        String processName = null;
        try {
            // Loads the hidden class without initializing it and calls its static method with a
            // null receiver. Any failure is caught and yields null.
            @SuppressLint("PrivateApi") final Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            final Method declaredMethod = activityThread.getDeclaredMethod("currentProcessName");
            declaredMethod.setAccessible(true);
            final Object result = declaredMethod.invoke(null);
            if (result instanceof String) {
                processName = (String)result;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    public static String getProcessNameFromApplication(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    public static String getProcessNameFromAm(Context context) {
        if (context == null) {
            return null;
        }

        // The running-process list is scanned for this process's pid, and null is returned when
        // the service, the list or a matching entry is absent.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
            if (runningAppProcessInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    public static String getProcessName(@NonNull Context context) {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        } else {
            cachedProcessName = ProcessUtil.getProcessNameFromApplication();
            if (!TextUtils.isEmpty(cachedProcessName)) {
                return cachedProcessName;
            } else {
                cachedProcessName = getProcessNameByReflection();
                if (!TextUtils.isEmpty(cachedProcessName)) {
                    return cachedProcessName;
                } else {
                    cachedProcessName = getProcessNameFromAm(context);
                    return cachedProcessName;
                }
            }
        }
    }

    public static boolean isMainProcess(@NonNull Context context) {
        final String packageName = DimenUtils.getPackageName(context);
        String processName = getProcessName(context);
        // TextUtils.equals treats two nulls as equal, so it is true only when the package and
        // process names match.
        return TextUtils.equals(packageName, processName);
    }
}
