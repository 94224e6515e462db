/*
 * Reads the OS release string and the device's total memory from ActivityManager.
 */
package apmutil;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * 设备信息：系统版本与内存总量。
 */
public class DeviceInfoUtil {
    public static String osVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 内存总量（字节），取不到时为 0 */
    public static long memorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity service gives 0 rather than throwing.
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the info object in place, and totalMem is read from it afterwards.
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
