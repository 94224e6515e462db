/*
 * Connects a Vungle rewarded ad to the base rewarded adapter through server-to-server bidding.
 * preLoadBid reads the app id and placement id from the config and initializes the SDK on first
 * use. Otherwise it builds a BidRequest that carries the Vungle bidding token and, by default, a
 * floor price. onBidResult stores the server's payload as adMarkup and reports the price.
 * startRequestAd then creates a RewardedAd for the placement and loads that markup. The listener
 * maps load, impression, reward, click, end and failure events to base-class notifications, and
 * receiveBidResult forwards the win or loss with the stored notice URLs.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import adcore.BaseRewardedAdapter;
import adcore.VungleSdkManager;
import bidding.BidRequest;
import bidding.BidResult;
import callback.RewardedRequestCallback;
import config.AdPlatConfig;
import config.AdzConfig2;
import core.ActivityStack;
import util.LogUtil;
import app.channel.DateFormatUtil;

import java.util.Map;

public class VungleRewardedS2SAdapter extends BaseRewardedAdapter {

    /**
     * 广告平台id
     */
    public static final int ADPLAT_S2S_ID = 790;

    /**
     * Replaced by each startRequestAd call.
     */
    private RewardedAd mRewardedAd;

    /**
     * Null until preLoadBid sets it from the config.
     */
    private String placementId = null;
    private BidResult resultBidder;
    /**
     * Payload from the latest bid result, passed to load by startRequestAd.
     */
    private String adMarkup;

    public VungleRewardedS2SAdapter(Context ctx, AdPlatConfig cfg, AdzConfig2 adPzCfg,
                                     RewardedRequestCallback listener) {
        super(ctx, cfg, adPzCfg, listener);
    }


    @Override
    public boolean isLoaded() {
        // Readiness is decided by the SDK's canPlayAd rather than by a flag kept here.
        return mRewardedAd != null && mRewardedAd.canPlayAd();
    }

    @Override
    public void startShowAd() {

        log(" startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Checked again on the UI thread, right before playing.
                    if (isLoaded()) {
                        mRewardedAd.play(ctx);
                    }
                }
            });
        }
    }

    @Override
    public void onFinishClearCache() {

        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {

        log("requestTimeOut ");
    }


    @Override
    public boolean startRequestAd() {

        log(" 广告开始");
        // Uses the placementId and adMarkup left by preLoadBid and onBidResult, so those must run
        // first. The load outcome arrives through mRewardedAdListener.
        mRewardedAd = new RewardedAd(ctx, placementId, new AdConfig());
        mRewardedAd.setAdListener(mRewardedAdListener);
        mRewardedAd.load(adMarkup);
        return true;
    }

    @Override
    public BidRequest preLoadBid() {

        log(" preLoadBid");

        // Expects "appId,placementId"; the first value is also the app id sent in the bid request.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return null;
        }
        placementId = adIds[1];
        // If the SDK is not yet initialized, init starts without a callback and this round returns
        // no bid.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, adIds[0], null);
            log(" vungle s2s not init");
            return null;
        }

        // The bidding token is taken with the application context from ActivityStack.
        String token = VungleAds.getBiddingToken(ActivityStack.getContext().getApplicationContext());
        BidRequest request = new BidRequest()
                .setAppId(adIds[0])
                .setPlacementId(placementId)
                .setPlatId(DateFormatUtil.format(7))
                .setAdzTag(DateFormatUtil.format(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        Map<String, String> customParams = adzConfig.customParams;
        String s2sReturnFloorPrice = customParams.get("s2s_return_floor_price");
        // A missing key gives null, which is not equal to "0", so the floor is sent. Only the
        // exact value "0" turns it off.
        boolean isS2SReturnFloorPrice = !TextUtils.equals(s2sReturnFloorPrice, "0"); // 默认传true
        if (isS2SReturnFloorPrice) {
            request.setS2s_return_floor_price(isS2SReturnFloorPrice);
            // The floor comes from getConfigAdPrice and is labelled as USD.
            request.setBidFloor(getConfigAdPrice());
            request.setBidFloorCur("USD");
        }

        return request;
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        // The server payload becomes the markup that the next startRequestAd loads.
        adMarkup = this.resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
    }


    @Override
    public void receiveBidResult(boolean win, double price, String lossType, Map<String, Object> extra) {
        super.receiveBidResult(win, price, lossType, extra);
        if (resultBidder == null) {
            return;
        }
        // Passes the stored win and loss URLs to the base class, together with the final price and
        // loss type.
        notifyDisplayWinner(win, resultBidder.getNurl(), resultBidder.getLurl(), price, lossType);
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Shared by every RewardedAd this adapter creates; onAdStart and onAdLeftApplication are
     * ignored.
     */
    private RewardedAdListener mRewardedAdListener = new RewardedAdListener() {
        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyVideoStarted();
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            log("onAdRewarded ");
            // A reward is reported as a completed video first and then as a reward with an empty
            // string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay ");
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            // A play failure is reported as a show error followed by a close, so the caller sees
            // the ad as finished.
            notifyCloseVideoAd();
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The creative id is recorded before success is reported; an empty string stands in
            // when baseAd is null.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            notifyRequestAdSuccess();
        }
    };

    /**
     * 打印渠道相关的log
     */
    private void log(String str) {

        str = adPlatConfig.platId + "------Vungle S2S Video " + str;
        LogUtil.LogDByDebug(str);
    }

}
