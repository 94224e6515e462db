/*
 * Stand-in for the TradPlus SDK's native listener (the real SDK is an outside ad service).
 */
package com.tradplus.ads.open.nativead;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;

public interface NativeAdListener {
    default void onAdLoaded(TPAdInfo adInfo, TPBaseAd tpBaseAd) {
    }

    default void onAdLoadFailed(TPAdError error) {
    }

    default void onAdClicked(TPAdInfo adInfo) {
    }

    default void onAdShowFailed(TPAdError error, TPAdInfo adInfo) {
    }

    default void onAdImpression(TPAdInfo adInfo) {
    }

    default void onAdVideoStart(TPAdInfo adInfo) {
    }

    default void onAdVideoEnd(TPAdInfo adInfo) {
    }

    default void onAdClosed(TPAdInfo adInfo) {
    }
}
