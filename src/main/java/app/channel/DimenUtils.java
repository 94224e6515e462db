/*
 * Small helpers for screen size, dip conversion, package and app name, and random integers in a
 * range.
 */
package app.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.util.Random;

/**
 * 尺寸、屏幕与应用信息的小工具。
 */
public class DimenUtils {

    private static final Random random = new Random();

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** 给定名称为空时取应用的 label */
    public static String getAppName(String name, Context context) {
        if (!TextUtils.isEmpty(name)) return name;
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 14 dip at density 2.75 is 38.5,
        // which gives 39.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** min 到 max（含）之间的随机整数 */
    public static int randomInt(int min, int max) {
        // Both ends are inclusive: min 3 and max 5 call nextInt(3), which gives 0 to 2, shifted to
        // 3 to 5. A max below min makes nextInt throw IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }
}
