/*
 * Reads and sets screen brightness for one Activity's window as a whole percentage. getBrightness
 * uses the window's own override when one is set; otherwise it scales the system brightness
 * setting by the device maximum, which getMaxBrightness looks up. setBrightness clamps the
 * percentage and passes a 0–1 fraction to applyBrightness, which clamps again and writes only this
 * window's attributes, not the system setting.
 */
package app.channel;

import app.log.AppLog;
import android.app.Activity;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 设置屏幕亮度
 */
public class BrightnessUtils {

    /** 当前亮度（百分比，保证一直是百分百） 默认获取的是 50% **/
    public static int getBrightness(Activity activity) {
        // A value of -1.0f means the window has no brightness override and follows the system.
        float screenBrightness = activity.getWindow().getAttributes().screenBrightness;
        if (screenBrightness == -1.0f) {
            try {
                int nowBrightnessValue = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                // A system value above the maximum leaves screenBrightness at -1, so the 50%
                // default below applies. For example, 128 with a maximum of 255 gives 0.502,
                // returned as 50.
                if (nowBrightnessValue <= getMaxBrightness()) {
                    screenBrightness = nowBrightnessValue * 1.0f / getMaxBrightness();
                }
            } catch (Exception e) {
            }
        }
        if (screenBrightness == -1.0f || screenBrightness <= 0.0f) {
            screenBrightness = 0.5f;
        }

        // 将屏幕亮度转为整数 以 % 为单位
        return (int) (screenBrightness * 100);
    }

    /**
     * 设置亮度
     */
    public static void setBrightness(Activity activity, int value){
        // Clamps the value to 1..100. For example, 0 becomes 1 and is applied as 0.01f.
        if (value < 1) { // 最低1%
            value = 1;
        }
        if (value > 100) { // 防止溢出
            value = 100;
        }

        // 将系统亮度由百分比值转为浮点值
        applyBrightness(activity, value / 100.0f);
    }

    /**
     * 获取系统最大亮度
     */
    private static int getMaxBrightness() {
        // Looks up the framework integer resource by name. If it is missing (id 0) or the lookup
        // throws, the method falls back to 255.
        try {
            Resources resources = Resources.getSystem();
            int resourceId = resources.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            if (0 != resourceId) {
                return resources.getInteger(resourceId);
            }
        } catch (Exception e) {
        }

        return 255;
    }


    private static void applyBrightness(Activity activity, float brightness) {
        AppLog.log("COMBrightnessUtil", "changeBrightness:"+brightness);
        float newBrightness = brightness;
        // The second clamp also covers fractions passed in without going through setBrightness's
        // percentage limits.
        if (newBrightness < 0.01f) {
            newBrightness = 0.01f;
        } else if (newBrightness > 1f) {
            newBrightness = 1f;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = newBrightness;
        activity.getWindow().setAttributes(lp);
    }
}
