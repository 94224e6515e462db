/*
 * Stand-in for the Vungle SDK's rewarded ad listener (the real SDK is an outside ad service).
 */
package com.vungle.ads;

public interface RewardedAdListener {
    void onAdLoaded(BaseAd baseAd);

    void onAdFailedToLoad(BaseAd baseAd, VungleError error);

    void onAdStart(BaseAd baseAd);

    void onAdImpression(BaseAd baseAd);

    void onAdFailedToPlay(BaseAd baseAd, VungleError error);

    void onAdClicked(BaseAd baseAd);

    void onAdLeftApplication(BaseAd baseAd);

    void onAdRewarded(BaseAd baseAd);

    void onAdEnd(BaseAd baseAd);
}
