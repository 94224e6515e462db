/*
 * String constants for channel names as written in the manifest channel value.
 */
package com.common.common;

/**
 * 渠道名（清单 UMENG_CHANNEL 中的写法）。
 */
public class Channel {
    public static final String GOOGLE = "google";
    public static final String SAMSUNG = "samsung";
    public static final String AMAZON = "amazon";
}
