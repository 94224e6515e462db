/*
 * Stand-in for the Five ad SDK's interstitial event listener (the real SDK is an outside ad service).
 */
package com.five_corp.ad;

public interface FiveAdInterstitialEventListener {
    void onFullScreenOpen(FiveAdInterstitial ad);

    void onImpression(FiveAdInterstitial ad);

    void onPlay(FiveAdInterstitial ad);

    void onPause(FiveAdInterstitial ad);

    void onViewThrough(FiveAdInterstitial ad);

    void onClick(FiveAdInterstitial ad);

    void onFullScreenClose(FiveAdInterstitial ad);

    void onViewError(FiveAdInterstitial ad, FiveAdErrorCode errorCode);
}
