/*
 * Stand-in for the Five ad SDK's interstitial (the real SDK is an outside ad service). An async load asks the ad
 * server stand-in (adsdk.AdServer, network "five") for the slot; the loaded ad shows full screen
 * (AdServer.showFullScreen): opened, impression and play, viewed through when the video ends,
 * clicked, closed. Events go to the event listener set at that moment.
 */
package com.five_corp.ad;

import android.app.Activity;

import adsdk.AdServer;

public class FiveAdInterstitial implements FiveAdInterface {
    private final String slotId;
    private FiveAdLoadListener loadListener;
    private FiveAdInterstitialEventListener eventListener;

    public FiveAdInterstitial(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setLoadListener(FiveAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setEventListener(FiveAdInterstitialEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void loadAdAsync() {
        AdServer.load("five", slotId, null, new AdServer.Answer() {
            @Override
            public void onFill(AdServer.Fill fill, String requestId) {
                loadListener.onFiveAdLoad(FiveAdInterstitial.this);
            }

            @Override
            public void onFail(int code, String msg) {
                loadListener.onFiveAdLoadError(FiveAdInterstitial.this, new FiveAdErrorCode(code, msg));
            }
        });
    }

    public void showAd() {
        AdServer.showFullScreen(new AdServer.Screen() {
            @Override
            public void onShown() {
                if (eventListener != null) {
                    eventListener.onFullScreenOpen(FiveAdInterstitial.this);
                    eventListener.onImpression(FiveAdInterstitial.this);
                    eventListener.onPlay(FiveAdInterstitial.this);
                }
            }

            @Override
            public void onVideoEnd() {
                if (eventListener != null) {
                    eventListener.onViewThrough(FiveAdInterstitial.this);
                }
            }

            @Override
            public void onClick() {
                if (eventListener != null) {
                    eventListener.onClick(FiveAdInterstitial.this);
                }
            }

            @Override
            public void onClose() {
                if (eventListener != null) {
                    eventListener.onFullScreenClose(FiveAdInterstitial.this);
                }
            }
        });
    }
}
