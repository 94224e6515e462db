package app.device;

import core.FeatureConfig;

/**
 * 设备信息的采集开关。
 */
public class DeviceInfo {

    /** 是否上传设备 ID，清单 meta-data "deviceIdEnabled"，默认上传 */
    public static boolean isDeviceIdEnabled() {
        return FeatureConfig.getBoolean("deviceIdEnabled", true);
    }
}
