/*
 * Stand-in for the TradPlus SDK's interstitial (the real SDK is an outside ad service). Each event
 * goes to the listener set at that moment, so a listener set after the load still hears the rest.
 */
package com.tradplus.ads.open.interstitial;

import android.content.Context;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TPFullScreenAd;

public class TPInterstitial extends TPFullScreenAd {
    private InterstitialAdListener listener = new InterstitialAdListener() {
    };

    public TPInterstitial(Context context, String pid) {
        super(context, pid);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded(TPAdInfo info) {
        listener.onAdLoaded(info);
    }

    @Override
    protected void onFailed(TPAdError error) {
        listener.onAdFailed(error);
    }

    @Override
    protected void onShown(TPAdInfo info) {
        listener.onAdImpression(info);
        listener.onAdVideoStart(info);
    }

    @Override
    protected void onVideoEnded(TPAdInfo info) {
        listener.onAdVideoEnd(info);
    }

    @Override
    protected void onClicked(TPAdInfo info) {
        listener.onAdClicked(info);
    }

    @Override
    protected void onClosed(TPAdInfo info) {
        listener.onAdClosed(info);
    }
}
