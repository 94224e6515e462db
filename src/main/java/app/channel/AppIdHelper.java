/*
 * Reads the app ID from the host application's manifest meta-data and the company name from
 * FeatureConfig, and both fall back to an empty string.
 */
package app.channel;

import android.content.Context;

import core.FeatureConfig;
import pkg.PackageInfoHelper;

/**
 * SDK 类型应用的应用 ID 与公司名（宿主应用清单 meta-data "appId"、"companyName"）。
 */
public class AppIdHelper {

    public static String getAppId(Context context) {
        try {
            return DateFormatUtil.orDefault(DateFormatUtil.asString(
                    PackageInfoHelper.getApplicationInfo(context).metaData.get("appId")), "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCompanyName() {
        return FeatureConfig.getString("companyName", "");
    }
}
