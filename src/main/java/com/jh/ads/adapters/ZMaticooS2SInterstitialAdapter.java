/*
 * Runs a server-to-server bid interstitial through the Maticoo SDK's static InterstitialAd API,
 * keyed by placementId. Calls must come in order: preLoadBid builds the BidRequest and sets
 * placementId, initializing the SDK first if needed, then onBidResult stores the result and its
 * bid id as requestId, and only then can startRequestAd load the ad with that id. Listener events
 * are forwarded to the base adapter, and receiveBidResult sends the win or loss notice with the
 * bid's URLs.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.Map;

import adcore.BaseInterstitialAdapter;
import adcore.MaticooSdkManager;
import callback.InterstitialRequestCallback;
import config.AdPlatConfig;
import config.AdzConfig2;
import util.LogUtil;
import bidding.BidRequest;
import bidding.BidResult;

public class ZMaticooS2SInterstitialAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_S2S_ID = 256; // 广告平台id
    private static final String TAG = "------ZMaticoo S2S Interstitial ";
    /**
     * Empty until preLoadBid succeeds; every InterstitialAd call in this adapter uses it.
     */
    private String placementId = ""; // 广告位id
    /**
     * The bid id from onBidResult; startRequestAd refuses to load while it is empty.
     */
    private String requestId;
    private BidResult resultBidder;
    /**
     * Once set it is never cleared here, so an instance reports only its first display failure.
     */
    private boolean isReportShowError = false;

    public ZMaticooS2SInterstitialAdapter(Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, InterstitialRequestCallback callback) {
        super(context, adPlatConfig, adzConfig, callback);
    }

    @Override
    public void onFinishClearCache() {
        // The destroy is keyed by placementId. The listener is detached from the placement and
        // kept, so a later loadInter registers it again.
        log("onFinishClearCache");
        InterstitialAd.destroy(placementId);
        InterstitialAd.setAdListener(placementId, null);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        loadInter();
        return true;
    }

    private void loadInter() {
        // The listener is registered for the placement before loading so the load callbacks reach
        // this adapter.
        InterstitialAd.setAdListener(placementId, mInterstitialAdListener);
        InterstitialAd.loadAd(placementId, requestId);
    }

    @Override
    public boolean isLoaded() {
        return InterstitialAd.isReady(placementId);
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread before showing.
                if (isLoaded()) {
                    InterstitialAd.showAd(placementId);
                }
            }
        });
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoadSuccess(MaticooIds ids) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(MaticooIds ids, ComponentError componentError) {
            String errorMsg = "";
            if (componentError != null) {
                errorMsg = "errcode: " + componentError.getErrorCode() + " errMsg: " + componentError.getMessage();
            }
            log("onAdLoadFailed " + errorMsg);
            // With no error object the failure is reported as -999 with an empty message.
            if (componentError != null) {
                notifyRequestAdFail(componentError.getErrorCode(), componentError.getMessage());
            } else {
                notifyRequestAdFail(-999, "");
            }
        }

        @Override
        public void onAdDisplayed(MaticooIds ids) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(MaticooIds ids, ComponentError componentError) {
            String errorMsg = "";
            if (componentError != null) {
                errorMsg = "errcode: " + componentError.getErrorCode() + " errMsg: " + componentError.getMessage();
            }
            log("onAdDisplayFailed " + errorMsg);
            if (isReportShowError) return;
            isReportShowError = true;
            if (componentError != null) {
                notifyShowAdError(componentError.getErrorCode(), componentError.getMessage());
            } else {
                notifyShowAdError(-999, "");
            }
            // A display failure is followed by a close notification.
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaticooIds ids) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(MaticooIds ids) {
            log("onAdClosed ");
            notifyCloseAd();
        }
    };

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] keys = adPlatConfig.adIdVals.split(",");
        // The config must hold "appId,placementId"; with fewer values no bid is made.
        if (keys.length < 2) {
            return null;
        }
        MaticooSdkManager instance = MaticooSdkManager.getInstance();
        // When the SDK is not initialized, init is started with the app id and this bid round is
        // skipped; a later call bids once isInit is true.
        if (!instance.isInit()) {
            instance.initSDK(ctx, keys[0], null);
            return null;
        }
        placementId = keys[1];
        long timestamp = System.currentTimeMillis();
        // The token is bound to the placement and this timestamp, and the same timestamp is sent
        // in the request.
        String token = MaticooAds.getBiddingToken(placementId, timestamp);
        BidRequest bid = new BidRequest()
                .setAppId(keys[0])
                .setPlacementId(placementId)
                .setPlatId("163")
                .setAdzTag(adPlatConfig.platId + "")
                .setToken(token)
                .setTimestamp(timestamp)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        // s2s_return_floor_price不为"0"时回传底价
        String s2sReturnFloorPrice = adzConfig.customParams.get("s2s_return_floor_price");
        // A missing parameter is not equal to "0", so the floor is sent by default and only an
        // explicit "0" turns it off.
        boolean returnFloorPrice = !TextUtils.equals(s2sReturnFloorPrice, "0");
        if (returnFloorPrice) {
            bid.setS2s_return_floor_price(returnFloorPrice);
            bid.setBidFloor(getConfigAdPrice());
            bid.setBidFloorCur("USD");
        }
        return bid;
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        resultBidder = result;
        // The bid id becomes the requestId that startRequestAd needs.
        requestId = resultBidder.getBidId();
        notifyBidPrice(result.getPrice());
    }

    @Override
    public void receiveBidResult(boolean isWin, double highPrice, String loseReason, Map<String, Object> extraMap) {
        super.receiveBidResult(isWin, highPrice, loseReason, extraMap);
        // Without a bid result there are no notice URLs, so only the base adapter is told.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), highPrice, loseReason);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
