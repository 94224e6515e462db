/*
 * Stand-in for the TradPlus SDK's banner listener (the real SDK is an outside ad service).
 */
package com.tradplus.ads.open.banner;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface BannerAdListener {
    default void onAdLoaded(TPAdInfo tpAdInfo) {
    }

    default void onAdLoadFailed(TPAdError tpAdError) {
    }

    default void onAdImpression(TPAdInfo tpAdInfo) {
    }

    default void onAdClicked(TPAdInfo tpAdInfo) {
    }

    default void onAdClosed(TPAdInfo tpAdInfo) {
    }

    default void onBannerRefreshed() {
    }

    default void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
    }
}
