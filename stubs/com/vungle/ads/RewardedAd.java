/*
 * Stand-in for the Vungle SDK's rewarded ad (the real SDK is an outside ad service). A load of the won bid's markup
 * asks the ad server stand-in (adsdk.AdServer, network "vungle") for the placement; the loaded ad
 * plays once, full screen (AdServer.showFullScreen): start and impression, rewarded when the video
 * ends, a tap is a click that leaves the app, closing it ends the ad.
 */
package com.vungle.ads;

import android.content.Context;

import adsdk.AdServer;

public class RewardedAd extends BaseAd {
    private final String placementId;
    private RewardedAdListener listener;
    private boolean canPlay;

    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void load(String adMarkup) {
        AdServer.load("vungle", placementId, adMarkup, new AdServer.Answer() {
            @Override
            public void onFill(AdServer.Fill fill, String requestId) {
                creativeId = fill.creativeId;
                canPlay = true;
                listener.onAdLoaded(RewardedAd.this);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onAdFailedToLoad(RewardedAd.this, new VungleError(code, msg));
            }
        });
    }

    public boolean canPlayAd() {
        return canPlay;
    }

    public void play(Context context) {
        if (!canPlay) {
            listener.onAdFailedToPlay(this, new VungleError(4, "ad not loaded"));
            return;
        }
        canPlay = false;
        AdServer.showFullScreen(new AdServer.Screen() {
            @Override
            public void onShown() {
                listener.onAdStart(RewardedAd.this);
                listener.onAdImpression(RewardedAd.this);
            }

            @Override
            public void onVideoEnd() {
                listener.onAdRewarded(RewardedAd.this);
            }

            @Override
            public void onClick() {
                listener.onAdClicked(RewardedAd.this);
                listener.onAdLeftApplication(RewardedAd.this);
            }

            @Override
            public void onClose() {
                listener.onAdEnd(RewardedAd.this);
            }
        });
    }
}
