/*
 * Stand-in for the TradPlus SDK's rewarded video (the real SDK is an outside ad service). The
 * reward is earned when the video plays to its end. Each event goes to the listener set at that
 * moment.
 */
package com.tradplus.ads.open.reward;

import android.content.Context;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TPFullScreenAd;

public class TPReward extends TPFullScreenAd {
    private RewardAdListener listener = new RewardAdListener() {
    };

    public TPReward(Context context, String pid) {
        super(context, pid);
    }

    public void setAdListener(RewardAdListener listener) {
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
        listener.onAdReward(info);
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
