/*
 * Stand-in for the Maticoo SDK's banner (the real SDK is an outside ad service). A load of the won bid asks the ad
 * server stand-in (adsdk.AdServer, network "maticoo") for the placement; a fill is a plain
 * placeholder view handed to the listener. Its impression comes when it is attached to a window, and
 * a tap on it is a click.
 */
package com.maticoo.sdk.ad.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import adsdk.AdServer;

public class BannerAd {
    private final Context context;
    private final MaticooIds ids;
    private final String placementId;
    private BannerAdListener listener;
    private boolean destroyed;

    public BannerAd(Context context, BannerAdOptions options) {
        this.context = context;
        this.placementId = options.placementId;
        this.ids = new MaticooIds(placementId);
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String bidId) {
        AdServer.load("maticoo", placementId, bidId, new AdServer.Answer() {
            @Override
            public void onFill(AdServer.Fill fill, String requestId) {
                if (!destroyed) {
                    listener.onBannerAdReady(ids, createView());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (!destroyed) {
                    listener.onBannerAdFailed(ids, new ComponentError(code, msg));
                }
            }
        });
    }

    private View createView() {
        View view = new View(context);
        view.setBackgroundColor(Color.GRAY);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (!destroyed) {
                    listener.onBannerAdShow(ids);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    listener.onBannerAdClicked(ids);
                }
            }
        });
        return view;
    }

    public void destroy() {
        destroyed = true;
    }
}
