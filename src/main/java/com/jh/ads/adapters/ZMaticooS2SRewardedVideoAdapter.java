/*
 * Serves rewarded video through Maticoo using server-to-server bidding. preLoadBid builds a
 * BidRequest with a bidding token; the bid result then arrives in onBidResult, which stores it,
 * keeps its bid id as requestId and announces the price. startRequestAd loads the video by that
 * requestId, so a bid must arrive before loading. receiveBidResult passes the stored win and loss
 * URLs on with the auction outcome, and a single listener instance forwards SDK events for the
 * placement to the base adapter.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.ads.rewardads.MaticooRewardInfo;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.Map;

import adcore.BaseRewardedAdapter;
import adcore.MaticooSdkManager;
import config.AdPlatConfig;
import config.AdzConfig2;
import callback.RewardedRequestCallback;
import util.LogUtil;
import bidding.BidRequest;
import bidding.BidResult;

public class ZMaticooS2SRewardedVideoAdapter extends BaseRewardedAdapter {
    private static final String TAG = "------ZMaticoo S2S Video ";

    /**
     * Set only in preLoadBid; until then the empty string is passed to every RewardedVideoAd call.
     */
    private String placementId = "";
    private BidResult resultBidder;
    /**
     * Ensures a show error is reported at most once; it is never reset.
     */
    private boolean isReportShowError = false;

    /**
     * Empty until onBidResult runs, which keeps startRequestAd from loading.
     */
    private String requestId;

    public static final int ADPLAT_S2S_ID = 256;

    public ZMaticooS2SRewardedVideoAdapter(Context context, AdPlatConfig adPlatConfig,
                                           AdzConfig2 adzConfig, RewardedRequestCallback rewardedRequestCallback) {
        super(context, adPlatConfig, adzConfig, rewardedRequestCallback);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        return RewardedVideoAd.isReady(placementId);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the ad and then detaches the listener so no later callbacks reach this adapter.
        RewardedVideoAd.destroy(placementId);
        RewardedVideoAd.setAdListener(placementId, null);
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // adIdVals must hold "appId,placementId"; fewer than two parts gives no bid request.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            return null;
        }
        // If the SDK is not initialized, initialization starts without a callback and this round
        // returns no bid; a later call can then bid.
        if (!MaticooSdkManager.getInstance().isInit()) {
            MaticooSdkManager.getInstance().initSDK(ctx, adIdVals[0], null);
            return null;
        }
        placementId = adIdVals[1];
        long timestamp = System.currentTimeMillis();
        // The same timestamp used for the token is also sent in the request.
        String token = MaticooAds.getBiddingToken(placementId, timestamp);

        BidRequest request = new BidRequest().setAppId(adIdVals[0])
                .setPlacementId(placementId)
                .setPlatId("163")
                .setAdzTag(adPlatConfig.platId + "")
                .setToken(token)
                .setTimestamp(timestamp)
                .setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);

        // The floor is sent unless the custom parameter is exactly "0"; a missing key (null) still
        // sends it.
        String s2sReturnFloorPrice = adzConfig.customParams.get("s2s_return_floor_price");
        boolean returnFloorPrice = !(TextUtils.equals(s2sReturnFloorPrice, "0"));
        if (returnFloorPrice) {
            request.setS2s_return_floor_price(returnFloorPrice);
            request.setBidFloor(getConfigAdPrice());
            request.setBidFloorCur("USD");
        }

        return request;
    }

    @Override
    public void receiveBidResult(boolean isWinner, double price, String lossReason,
                                    Map<String, Object> extra) {
        super.receiveBidResult(isWinner, price, lossReason, extra);
        // Without a stored bid result only the base handling runs.
        if (resultBidder == null) {
            return;
        }

        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), price, lossReason);
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        this.resultBidder = result;
        // The bid id becomes the requestId later passed to loadAd.
        this.requestId = result.getBidId();
        notifyBidPrice(result.getPrice());
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        loadVideo();
        return true;
    }

    private void loadVideo() {
        log("loadVideo ");
        // The listener is registered for the placement right before loading so load callbacks
        // reach this adapter.
        RewardedVideoAd.setAdListener(placementId, mRewardedVideoListener);
        RewardedVideoAd.loadAd(placementId, requestId);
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
                    RewardedVideoAd.showAd(placementId);
                }
            }
        });
    }

    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

        @Override
        public void onRewardedVideoAdLoadSuccess(MaticooIds ids) {
            log("onRewardedVideoAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onRewardedVideoAdLoadFailed(MaticooIds ids, ComponentError error) {
            String err = "";
            if (null != error) {
                err = "errcode: " + error.getErrorCode() + " errMsg: " + error.getMessage();
            }
            log("onRewardedVideoAdLoadFailed " + err);
            // A null error is reported as code -999 with an empty message.
            notifyRequestAdFail(error == null ? -999 : error.getErrorCode(), error == null ? "" : error.getMessage());
        }

        @Override
        public void onRewardedVideoAdShowed(MaticooIds ids) {
        }

        @Override
        public void onRewardedVideoAdShowFailed(MaticooIds ids, ComponentError error) {
            log("onRewardedVideoAdShowFailed ");
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;
            notifyShowAdError(error == null ? -999 : error.getErrorCode(), error == null ? "" : error.getMessage());
        }

        @Override
        public void onRewardedVideoAdStarted(MaticooIds ids) {
            log("onRewardedVideoAdStarted ");
            notifyVideoStarted();
        }

        @Override
        public void onRewardedVideoAdCompleted(MaticooIds ids) {
        }

        @Override
        public void onRewardedVideoAdRewarded(MaticooIds ids, MaticooRewardInfo rewardInfo) {
            log("onRewardedVideoAdRewarded ");
            // The reward callback reports both the reward and completion, while
            // onRewardedVideoAdCompleted does nothing.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onRewardedVideoAdClosed(MaticooIds ids) {
            log("onRewardedVideoAdClosed ");
            notifyCloseVideoAd();
        }

        @Override
        public void onRewardedVideoAdClicked(MaticooIds ids) {
            log("onRewardedVideoAdClicked ");
            notifyClickAd();
        }
    };
}
