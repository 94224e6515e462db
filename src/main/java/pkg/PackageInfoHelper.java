/*
 * Looks up the current package's ApplicationInfo with GET_META_DATA, so its metaData bundle
 * carries the manifest entries. A missing package reaches the caller as NameNotFoundException.
 */
package pkg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用的 ApplicationInfo（含清单 meta-data）。
 */
public class PackageInfoHelper {

    public static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }
}
