/*
 * Stand-in for the TradPlus SDK's native ad loader (the real SDK is an outside ad service). A fill
 * carries the assets the run gave with it (TradPlusSdk.fillNative).
 */
package com.tradplus.ads.open.nativead;

import android.content.Context;

import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.tradplus.ads.open.TradPlusSdk;

public class TPNative {
    private final String pid;
    private NativeAdListener listener = new NativeAdListener() {
    };
    private TPCustomNativeAd nativeAd;
    private boolean destroyed;

    public TPNative(Context context, String pid) {
        this.pid = pid;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public NativeAdListener getListener() {
        return listener;
    }

    public void loadAd() {
        TradPlusSdk.load(pid, new TradPlusSdk.LoadAnswer() {
            @Override
            public void onFill(TPAdInfo info, TPNativeAdView content) {
                if (destroyed) {
                    return;
                }
                // In this stub, a fill given without assets gets an empty view whose fields are
                // all null, unlike TradPlus, which takes them from the network's ad.
                nativeAd = new TPCustomNativeAd(TPNative.this, info, content != null ? content : new TPNativeAdView());
                listener.onAdLoaded(info, nativeAd.getNativeAd());
            }

            @Override
            public void onFail(TPAdError error) {
                if (!destroyed) {
                    listener.onAdLoadFailed(error);
                }
            }
        });
    }

    public TPCustomNativeAd getNativeAd() {
        return destroyed ? null : nativeAd;
    }

    public void onDestroy() {
        destroyed = true;
    }
}
