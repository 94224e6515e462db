/*
 * Server-to-server bidding banner adapter for the Maticoo SDK. preLoadBid builds a bid request
 * carrying a bidding token for the placement. onBidResult stores the bid and its id, and
 * receiveBidResult forwards win or loss with that bid's notice URLs. Only once a bid id exists
 * does startRequestAd load a BannerAd with it; the ready view waits in cacheView until startShowAd
 * adds it to the layout, and onFinishClearCache removes it and destroys the banner.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.maticoo.sdk.ad.banner.BannerAdListener;
import com.maticoo.sdk.ad.banner.BannerAdOptions;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import adcore.BaseBannerAdapter;
import adcore.MaticooSdkManager;
import bidding.BidRequest;
import bidding.BidResult;
import callback.BannerAdCallback;
import config.AdPlatConfig;
import config.AdzConfig2;
import util.LogUtil;

import java.util.Map;

public class ZMaticooS2SBannerAdapter extends BaseBannerAdapter {

    public static final int ADPLAT_S2S_ID = 256;

    private final static String TAG = "------ZMaticoo S2S Banner ";

    private BannerAd mBannerAd;

    private String placementId;

    /**
     * Set by onBannerAdReady; startShowAd shows it and onFinishClearCache clears it.
     */
    private View cacheView = null;

    /**
     * Set by onBidResult; receiveBidResult needs it for the win and loss URLs.
     */
    private BidResult resultBidder;
    /**
     * Bid id from onBidResult; startRequestAd declines until it is non-empty, and loadBanner
     * passes it to loadAd.
     */
    private String requestId;

    /**
     * Once a show error has been reported, later show failures of this adapter are only logged.
     */
    private boolean isReportShowError = false;

    public ZMaticooS2SBannerAdapter(ViewGroup parentView, Context ctx, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, BannerAdCallback callback) {
        super(parentView, ctx, adPlatConfig, adzConfig, callback);
    }

    @Override
    public BidRequest preLoadBid() {

        log(" preLoadBid:" + adPlatConfig.adIdVals);

        // Expects "appKey,placementId"; fewer than two parts gives no bid.
        String[] adConfigIds = adPlatConfig.adIdVals.split(",");

        if(adConfigIds.length < 2){
            return null;
        }

        // If the SDK is not ready, init starts with no callback and this round returns no bid; a
        // later call after init can bid.
        if(!MaticooSdkManager.getInstance().isInit()){
            String appKey = adConfigIds[0];
            MaticooSdkManager.getInstance().initSDK(ctx, appKey,null);
            return null;
        }

        placementId = adConfigIds[1];
        // The same timestamp goes into the token and the request, so the two match.
        long timestamp = System.currentTimeMillis();
        String token = MaticooAds.getBiddingToken(placementId, timestamp);

        return new BidRequest()
                .setAppId(adConfigIds[0])
                .setPlacementId(placementId)
                .setPlatId("163")
                .setAdzTag(adPlatConfig.platId +"")
                .setToken(token)
                .setTimestamp(timestamp)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        requestId = bidResult.getBidId();
        notifyBidPrice(bidResult.getPrice());
    }


    @Override
    public void receiveBidResult(boolean isWin, double price, String lossReason, Map<String, Object> adInfo) {
        super.receiveBidResult(isWin, price, lossReason, adInfo);
        // The base class handles the result first; with no stored bid there are no notice URLs to
        // send.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin,resultBidder.getNurl(),resultBidder.getLurl(),price,lossReason);
    }

    @Override
    public boolean startRequestAd() {

        // A load needs a live Activity and a bid id from onBidResult.
        if (ctx == null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        loadBanner(placementId);
        return true;
    }

    private void loadBanner(String placementId){
        // Auto-refresh is off, so the banner stays the one loaded for this bid id.
        BannerAdOptions bannerAdOptions = new BannerAdOptions.Builder(placementId)
                .setAutoRefresh(false)
                .build();

        mBannerAd = new BannerAd(ctx, bannerAdOptions);
        mBannerAd.setAdListener(mBannerAdListener);
        mBannerAd.loadAd(requestId);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a ready view is shown; without one nothing happens and no error is
                // reported.
                if (cacheView != null) {
                    showBannerView(cacheView);
                }
            }
        });
    }
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        // Releases the banner whenever the ad exists; its view is removed when it was shown.
        if (mBannerAd != null) {
            if (rootView != null && cacheView != null) {
                rootView.removeView(cacheView);
            }
            mBannerAd.destroy();
            mBannerAd = null;
            // cacheView is cleared too, so startShowAd after a clear shows nothing.
            cacheView = null;
        }
    }

    private BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onBannerAdClicked(MaticooIds maticooIds) {
            log("onBannerAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onBannerAdClosed(MaticooIds maticooIds) {

        }

        @Override
        public void onBannerAdFailed(MaticooIds maticooIds, ComponentError componentError) {
            String errorDes = "";
            if(componentError != null){
                errorDes = "errcode: " + componentError.getErrorCode() + " errMsg: "+componentError.getMessage();
            }

            log("onBannerAdFailed " + errorDes);
            // A null error is reported as code -999 with an empty message.
            notifyRequestAdFail(componentError == null ? -999 : componentError.getErrorCode(), componentError == null ? "" : componentError.getMessage());
        }

        @Override
        public void onBannerAdReady(MaticooIds maticooIds, View view) {

            // A ready callback without a view is treated as a load failure.
            if (view != null) {
                cacheView = view;
                log("onBannerAdReady ");
                notifyRequestAdSuccess();
            } else {
                log("onBannerAdFailed ");
                notifyRequestAdFail(-999, "view is null");
            }
        }

        @Override
        public void onBannerAdShow(MaticooIds maticooIds) {
            log("onBannerAdShow ");
            notifyShowAd();
        }

        @Override
        public void onBannerAdShowFailed(MaticooIds maticooIds, ComponentError componentError) {
            log("onBannerAdShowFailed ");
            if (isReportShowError) {
                return;
            }

            isReportShowError = true;
            notifyShowAdError(componentError == null ? -999 : componentError.getErrorCode(), componentError == null ? "" : componentError.getMessage());
        }
    };


    //展示自渲染的view
    private void showBannerView(View view) {
        try {
            // An Android view can have only one parent, so a view still attached elsewhere is
            // detached first.
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            // Full width and wrapped height, centred in the banner container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(view, layoutParams);
        } catch (Exception e) {
            log("showBannerView Exception " + e.getMessage());

            // Layout errors are logged and reported but not rethrown, so a failed show does not
            // crash the caller.
            statistics.ExceptionReporter.report(new Throwable("show zmaticoo banner error " + e.toString()));
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
