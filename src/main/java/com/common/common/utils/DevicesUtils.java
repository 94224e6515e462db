/*
 * Country lookups that return upper-case ISO codes, preferring telephony data and falling back to
 * the locale.
 */
package com.common.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 设备的国家与地区信息（ISO 代码，大写）。
 */
public class DevicesUtils {

    /** 网络所在国家，取不到时用系统语言设置的国家 */
    public static String getCountryIso(Context context) {
        String iso = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getNetworkCountryIso() != null) {
            iso = tm.getNetworkCountryIso();
        }
        // An empty or missing network country, e.g. with no telephony service, falls back to the
        // first locale's country such as "US", which may itself be empty.
        if (TextUtils.isEmpty(iso)) {
            iso = getRegion(context);
        }
        return iso.toUpperCase(Locale.ENGLISH);
    }

    /** SIM 卡所属国家，没有时为空 */
    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        // A missing service or a null ISO yields "" instead of null.
        return iso == null ? "" : iso.toUpperCase(Locale.ENGLISH);
    }

    /** 系统语言设置中的国家/地区 */
    public static String getRegion(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
