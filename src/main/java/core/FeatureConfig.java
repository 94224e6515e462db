/*
 * Reads application meta-data from the manifest through ActivityStack's application and fetches
 * the bundle again on every call. A missing bundle, a missing key or any exception gives the
 * default.
 */
package core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用功能配置：读取清单中 application 的 meta-data。
 */
public class FeatureConfig {

    private static Bundle metaData() {
        try {
            // If ActivityStack.init has not run, the null context throws here; the exception is
            // caught and the default is used.
            ApplicationInfo info = ActivityStack.getAppContext().getPackageManager()
                    .getApplicationInfo(ActivityStack.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        Bundle bundle = metaData();
        if (bundle == null || !bundle.containsKey(key)) return defValue;
        Object value = bundle.get(key);
        // Non-Boolean values are parsed as text, so "TRUE" gives true and the integer 1 gives
        // false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public static String getString(String key, String defValue) {
        Bundle bundle = metaData();
        // Values of any type become text; an integer 5 becomes "5".
        if (bundle == null || bundle.get(key) == null) return defValue;
        return String.valueOf(bundle.get(key));
    }
}
