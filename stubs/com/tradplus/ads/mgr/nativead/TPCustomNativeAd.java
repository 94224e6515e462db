/*
 * Stand-in for the TradPlus SDK's loaded native ad (the real SDK is an outside ad service). showAd
 * puts the app's layout in the container; the impression comes when that layout is attached to a
 * window, and a tap on a click view is a click.
 */
package com.tradplus.ads.mgr.nativead;

import android.view.View;
import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.open.nativead.TPNative;
import com.tradplus.ads.open.nativead.TPNativeAdRender;

public class TPCustomNativeAd {
    private final TPNative owner;
    private final TPAdInfo info;
    private final TPBaseAd baseAd = new TPBaseAd();
    private final TPNativeAdView adView;

    public TPCustomNativeAd(TPNative owner, TPAdInfo info, TPNativeAdView adView) {
        this.owner = owner;
        this.info = info;
        this.adView = adView;
    }

    public TPBaseAd getNativeAd() {
        return baseAd;
    }

    public TPNativeAdView getNativeAdView() {
        return adView;
    }

    public void showAd(ViewGroup container, TPNativeAdRender render, String sceneId) {
        ViewGroup layout = render.createAdLayoutView();
        if (layout == null) {
            return;
        }
        container.addView(layout);
        for (View view : render.getClickViews()) {
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        owner.getListener().onAdClicked(info);
                    }
                });
            }
        }
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean impressed;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!impressed) {
                    impressed = true;
                    owner.getListener().onAdImpression(info);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
