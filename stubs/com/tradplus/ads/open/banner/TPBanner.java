/*
 * Stand-in for the TradPlus SDK's banner view (the real SDK is an outside ad service). A fill puts
 * a plain placeholder creative in the view; the impression comes when the loaded banner is attached
 * to a window, and a tap on it is a click. No auto refresh.
 */
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;

public class TPBanner extends FrameLayout {
    private BannerAdListener listener = new BannerAdListener() {
    };
    private TPAdInfo info;
    private boolean impressed;
    private boolean destroyed;

    public TPBanner(Context context) {
        super(context);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (info != null && !impressed) {
                    impressed = true;
                    listener.onAdImpression(info);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    listener.onAdClicked(info);
                }
            }
        });
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String pid) {
        TradPlusSdk.load(pid, new TradPlusSdk.LoadAnswer() {
            @Override
            public void onFill(TPAdInfo adInfo, TPNativeAdView content) {
                if (destroyed) {
                    return;
                }
                info = adInfo;
                impressed = false;
                removeAllViews();
                // This stub puts a plain gray view in the banner, unlike TradPlus, which shows the
                // ad network's own banner creative.
                View creative = new View(getContext());
                creative.setBackgroundColor(Color.GRAY);
                addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onAdLoaded(adInfo);
            }

            @Override
            public void onFail(TPAdError error) {
                if (!destroyed) {
                    listener.onAdLoadFailed(error);
                }
            }
        });
    }

    /**
     * This stub always gives false, unlike TradPlus, which reports whether auto refresh is on for
     * the placement.
     */
    public boolean isOpenAutoRefresh() {
        return false;
    }

    public void onDestroy() {
        destroyed = true;
        info = null;
        removeAllViews();
    }
}
