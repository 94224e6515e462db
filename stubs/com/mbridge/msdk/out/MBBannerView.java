/*
 * Stand-in for the Mintegral SDK's banner view (the real SDK is an outside ad service). It loads the ad of a won bid
 * from the ad server stand-in (adsdk.AdServer, network "mintegral"); a fill puts a plain placeholder
 * creative in the view. The impression comes when the loaded banner is attached to a window, and a
 * tap on it is a click. It has no close button and no auto refresh.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import adsdk.AdServer;

public class MBBannerView extends FrameLayout {
    private BannerAdListener listener;
    private String placementId;
    private String unitId;
    private String requestId;
    private boolean loaded;
    private boolean impressed;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (loaded && !impressed && listener != null) {
                    impressed = true;
                    listener.onLogImpression(ids());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) {
                    listener.onClick(ids());
                }
            }
        });
    }

    private MBridgeIds ids() {
        return new MBridgeIds(placementId, unitId);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidToken) {
        AdServer.load("mintegral", unitId, bidToken, new AdServer.Answer() {
            @Override
            public void onFill(AdServer.Fill fill, String id) {
                if (released) {
                    return;
                }
                requestId = id;
                loaded = true;
                impressed = false;
                removeAllViews();
                View creative = new View(getContext());
                creative.setBackgroundColor(Color.GRAY);
                addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onLoadSuccessed(ids());
            }

            @Override
            public void onFail(int code, String msg) {
                if (!released) {
                    listener.onLoadFailed(ids(), msg);
                }
            }
        });
    }

    public String getRequestId() {
        return requestId;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
        released = true;
        loaded = false;
        removeAllViews();
    }
}
