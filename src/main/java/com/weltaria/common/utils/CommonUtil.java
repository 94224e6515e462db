package com.weltaria.common.utils;

import core.FeatureConfig;

/**
 * 通用工具
 */
public class CommonUtil {

    /** 清单中 application 的 meta-data 值，没有时为空串 */
    public static String getAndroidValue(String key) {
        return FeatureConfig.getString(key, "");
    }
}
