/*
 * Stand-in for the TradPlus SDK's interstitial listener (the real SDK is an outside ad service).
 */
package com.tradplus.ads.open.interstitial;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface InterstitialAdListener {
    default void onAdLoaded(TPAdInfo tpAdInfo) {
    }

    default void onAdFailed(TPAdError tpAdError) {
    }

    default void onAdImpression(TPAdInfo tpAdInfo) {
    }

    default void onAdClicked(TPAdInfo tpAdInfo) {
    }

    default void onAdClosed(TPAdInfo tpAdInfo) {
    }

    default void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
    }

    default void onAdVideoStart(TPAdInfo tpAdInfo) {
    }

    default void onAdVideoEnd(TPAdInfo tpAdInfo) {
    }
}
