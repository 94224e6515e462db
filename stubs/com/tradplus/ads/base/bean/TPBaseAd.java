/*
 * Stand-in for the TradPlus SDK's loaded native ad (the real SDK is an outside ad service). This
 * stand-in serves only self-rendered natives.
 */
package com.tradplus.ads.base.bean;

public class TPBaseAd {
    public static final int AD_TYPE_NORMAL_NATIVE = 0;

    public int getNativeAdType() {
        return AD_TYPE_NORMAL_NATIVE;
    }
}
