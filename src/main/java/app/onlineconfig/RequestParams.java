/*
 * Builds the parameter map sent with each remote config fetch. The first call gathers app, device,
 * channel, locale and install details, overlays user properties and attribution attributes, and
 * keeps the result. Later calls return that same map after refreshing cache_code and applying the
 * user properties again. clear() discards the kept map, so the next call rebuilds everything.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.common.common.AppType;
import com.common.common.InstallVersionUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.attribution.AttrSource;
import app.channel.AppIdHelper;
import app.channel.ChannelUtil;
import app.channel.LaunchDayTracker;
import core.ActivityStack;
import app.device.DeviceInfo;
import statistics.UserProperties;

public class RequestParams {
    /**
     * Null until the first build and again after clear(); otherwise it is the one map instance
     * returned to every caller, and later calls keep modifying it.
     */
    private Map<String, Object> params;

    private boolean isNewUser() {
        // A user counts as new while fewer than two days have passed since first play, so day 0
        // and day 1 give true and day 2 gives false.
        return LaunchDayTracker.getInstance().getDaysSinceFirstPlay(ActivityStack.getAppContext()) < 2;
    }

    public void clear() {
        this.params = null;
    }

    public Map<String, Object> buildParams(Context context, String cacheKey) {
        if (this.params != null) {
            // On the cached path, a null cacheKey leaves any earlier cache_code in place rather
            // than removing it.
            if (cacheKey != null) {
                this.params.put("cache_code", cacheKey);
            }

            Map<String, Object> properties = UserProperties.getProperties();
            if (properties != null) {
                // putAll overwrites matching keys, so current user property values replace earlier
                // ones, but keys that have since left the properties stay in the map.
                this.params.putAll(properties);
            }
            return this.params;
        } else {
            // A partly built map is still cached and returned when building fails midway.
            Map<String, Object> params = null;
            try {
                String appId = ActivityStack.getAppId();
                String appVersionName = ActivityStack.getVersionName(context);
                String adId = ActivityStack.getAdId();
                // For the SDK app type, the app ID from AppIdHelper replaces the one from
                // ActivityStack; the same check later adds proxy=1.
                if (AppType.SDK.equals(ActivityStack.getAppType())) {
                    appId = AppIdHelper.getAppId(ActivityStack.getAppContext());
                }

                // The install time is always written as Asia/Shanghai wall-clock time, whatever
                // the device's zone; for example, an instant at 00:00 UTC is written as 08:00:00
                // on the same date.
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                long installTime = ActivityStack.getInstallTime();
                format.setTimeZone(timeZone);
                String installTimeText = format.format(new Date(installTime));
                // Any non-zero debug status counts as a debug build and later adds is_test=true.
                boolean isDebug = InstallVersionUtil.getAppDebugStatic() != 0;
                params = new HashMap<>();
                params.put("_pkg", ActivityStack.getPackageName(context));
                String deviceValue = Build.MANUFACTURER;
                // A null Build field is sent as the literal UNKNOWN, so manufacturer, brand and
                // model are never null in the map.
                if (deviceValue == null) {
                    deviceValue = "UNKNOWN";
                }

                params.put("_manufacturer", deviceValue);
                deviceValue = Build.BRAND;
                if (deviceValue == null) {
                    deviceValue = "UNKNOWN";
                }

                params.put("_brand", deviceValue);
                params.put("zone", ActivityStack.getZone(context));
                params.put("", InstallVersionUtil.getAdzConfigAppId());
                deviceValue = Build.MODEL;
                if (deviceValue == null) {
                    deviceValue = "UNKNOWN";
                }

                params.put("_dev_model", deviceValue);
                params.put("_inst_time", installTimeText);
                params.put("", InstallVersionUtil.getInstallVersion(context));
                params.put("", ActivityStack.getClientInfo());
                params.put("_os_version", Build.VERSION.SDK_INT);
                params.put("", ChannelUtil.getInstance().getChannelSource());
                params.put("", ChannelUtil.getInstance().getAppChannel());
                params.put("_chnl_country", ChannelUtil.getInstance().getRegionChannel());
                params.put("", ChannelUtil.getInstance().getAdjustedChannelId());
                params.put("", ChannelUtil.getInstance().getRawChannelId());
                params.put("", appId);
                // When device IDs are disabled, the key is still sent, with an empty string as its
                // value.
                params.put("_dev_id", DeviceInfo.isDeviceIdEnabled() ? ActivityStack.getDeviceId(false) : "");
                params.put("", adId);
                params.put("lang", LocaleUtils.getInstance().getLanguage(context));
                params.put("_app_version", appVersionName);
                params.put("is_new", this.isNewUser());
                params.put("_region", DevicesUtils.getRegion(context));
                params.put("client_callback", true);
                if (cacheKey != null) {
                    params.put("cache_code", cacheKey);
                }

                if (isDebug) {
                    params.put("is_test", true);
                }

                if (AppType.SDK.equals(ActivityStack.getAppType())) {
                    params.put("proxy", "1");
                }

                if (!TextUtils.isEmpty(AppIdHelper.getCompanyName())) {
                    params.put("_company_name", AppIdHelper.getCompanyName());
                }

                params.put("", 1.2);
                Map<String, Object> userProperties = UserProperties.getProperties();
                if (userProperties == null) {
                    OnlineParamUtils.logOnline("注意，用户设置的用户属性获取不到");
                } else {
                    OnlineParamUtils.logOnline("用户设置的用户属性为 = " + userProperties.toString());
                    // User properties are copied after the fixed fields, so a property with the
                    // same key replaces the built-in value.
                    for (String key : userProperties.keySet()) {
                        params.put(key, userProperties.get(key));
                    }
                }

                Map<String, Object> attributes = OnlineParamUtils.parseJsonMap(AttrSource.getAttributes());
                if (attributes != null && !attributes.isEmpty()) {
                    // Attribution attributes are applied last, so on a key clash they win over
                    // both the fixed fields and the user properties.
                    params.putAll(attributes);
                } else {
                    OnlineParamUtils.logOnline("注意，uatt属性获取不到");
                }
            } catch (Exception e) {
                // After an exception, params stays as it was at that point, which is null if the
                // failure came before the map was created.
                e.printStackTrace();
            }

            this.params = params;
            return this.params;
        }
    }
}
