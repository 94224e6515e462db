/*
 * Stand-in for the Mintegral SDK's interstitial (the real SDK is an outside ad service). A load asks the ad server
 * stand-in (adsdk.AdServer, network "mintegral") for the unit; the loaded ad shows full screen
 * (AdServer.showFullScreen). Showing an ad that is not loaded fails.
 */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import adsdk.AdServer;

public class MBNewInterstitialHandler {
    private final MBridgeIds ids;
    private final String unitId;
    private NewInterstitialListener listener;
    private String requestId;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = false;
        AdServer.load("mintegral", unitId, null, new AdServer.Answer() {
            @Override
            public void onFill(AdServer.Fill fill, String id) {
                requestId = id;
                ready = true;
                listener.onLoadCampaignSuccess(ids);
                listener.onResourceLoadSuccess(ids);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResourceLoadFail(ids, msg);
            }
        });
    }

    public void show() {
        if (!ready) {
            listener.onShowFail(ids, "not ready");
            return;
        }
        ready = false;
        AdServer.showFullScreen(new AdServer.Screen() {
            @Override
            public void onShown() {
                listener.onAdShow(ids);
            }

            @Override
            public void onVideoEnd() {
                listener.onVideoComplete(ids);
            }

            @Override
            public void onClick() {
                listener.onAdClicked(ids);
            }

            @Override
            public void onClose() {
                listener.onAdClose(ids, new RewardInfo());
            }
        });
    }

    public String getRequestId() {
        return requestId;
    }
}
