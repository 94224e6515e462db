/*
 * Adapts an IronSource demand-only rewarded video to the shared rewarded-adapter base.
 * startRequestAd reads the app key and instance id from the comma-separated adIdVals, then starts
 * the SDK through IronSourceManager and loads once init succeeds. The listener field turns SDK
 * load, show, click, close and reward events into the base class's notify calls. The instance id
 * saved by a request is the state that isLoaded and startShowAd later query, so a request has to
 * come before a show.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;

import adcore.BaseRewardedAdapter;
import adcore.IronSourceManager;
import callback.RewardedRequestCallback;
import config.AdPlatConfig;
import config.AdzConfig2;
import sdkinit.SdkInitHelper;
import util.LogUtil;

public class IronSourceRewardedVideoAdapter extends BaseRewardedAdapter {

    public static final int ADPLAT_ID = 647;

    /**
     * Set from the second adIdVals entry by startRequestAd and null until then; isLoaded,
     * startShowAd and the post-init load all use it.
     */
    private String mInstanceID;//广告Id

    public IronSourceRewardedVideoAdapter(Context ctx, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, RewardedRequestCallback rewardedRequestCallback) {
        super(ctx, adPlatConfig, adzConfig, rewardedRequestCallback);
    }

    private void log(String msg) {
        String AD_TAG = "------Ironsource Video ";
        LogUtil.LogDByDebug(adPlatConfig.platId + AD_TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // Availability is asked of the SDK for the current instance id on every call and is not
        // cached in this adapter.
        return IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceID);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log( "requestTimeOut");
    }

    @Override
    public boolean startRequestAd() {

        // Expects "appKey,instanceId", so "abc,7" yields appKey "abc" and instance "7"; split
        // drops trailing empty strings, so "abc," gives one element and is rejected here.
        String[] adPlatConfigIds = adPlatConfig.adIdVals.split(",");
        if (adPlatConfigIds.length < 2) {
            return false;
        }

        String appKey = adPlatConfigIds[0];
        // The id is stored before the emptiness check, so ",7" is rejected for its empty app key
        // but still leaves mInstanceID as "7".
        this.mInstanceID = adPlatConfigIds[1];
        log( "广告开始 pid : " + mInstanceID);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(mInstanceID)) {
            return false;
        }

        // The context is cast to Activity, so the adapter must be built with an Activity; a
        // finishing Activity declines the request.
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }

        // In mediation mode the demand-only request is declined and the SDK is not initialised.
        if(IronSourceManager.getInstance().isMediationMode()){
            return false;
        }else{
            IronSourceManager.getInstance().initSDK(ctx, appKey, new SdkInitHelper.SdkInitCallback() {
                @Override
                public void onInitSucceed(Object result) {
                    // Loads only after init succeeds. An init failure fails the request.
                    IronSourceManager.getInstance().loadRewardedVideo(mInstanceID, listener);//单独模式的加载
                }

                @Override
                public void onInitFail(Object error) {
                    notifyRequestAdFail(-999, "init fail");
                }
            });


        }


        // True only means the request was started; the outcome arrives later through the init
        // callback or the listener.
        return true;

    }

    @Override
    public void startShowAd() {
        log( " startShowAd");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Availability is checked again inside the posted Runnable; if no video is
                // available nothing is shown and no notify call is made.
                if( IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceID)){
                    try {
                        // A thrown exception is only logged, so the base class gets no show error
                        // for it.
                        IronSource.showISDemandOnlyRewardedVideo(mInstanceID);
                    } catch (Exception e) {
                        log("show error:" + e.toString());
                    }
                }
            }
        });


    }

    @Override
    public void onResume() {
        // Lifecycle events are forwarded to the SDK with the same Activity cast as the request
        // path.
        IronSource.onResume((Activity)ctx);
    }

    @Override
    public void onPause() {
        IronSource.onPause((Activity)ctx);
    }

    /**
     * Handed to loadRewardedVideo; each event's instance id is only logged and is not compared
     * with mInstanceID.
     */
    public IronSourceManager.RewardedVideoListener listener = new IronSourceManager.RewardedVideoListener() {
        @Override
        public void onAdFailedToLoad(int error, String errString) {
        }

        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceId) {
            log(  "onRewardedVideoAdLoadSuccess:" + instanceId);
            notifyRequestAdSuccess();
        }


        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
            log(  "onRewardedVideoAdLoadFailed:" + instanceId + " error:" + ironSourceError.getErrorMessage());
            notifyRequestAdFail(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
        }

        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            log(  "onRewardedVideoAdOpened:" + instanceId);
            notifyVideoStarted();
        }

        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            log(  "onRewardedVideoAdClosed:" + instanceId);
            notifyCloseVideoAd();
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            log(  "onRewardedVideoAdClicked:" + instanceId);
            notifyClickAd();
        }      @Override
        public void onAdFailedToShow(int error, String errString) {
        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
            log(  "onRewardedVideoAdShowFailed：:" + instanceId + " error:" + ironSourceError.getErrorMessage());
            // A show failure reports the error and then a close, so callers also see the ad end.
            notifyShowAdError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
            notifyCloseVideoAd();
        }

        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            log(  "onRewardedVideoAdRewarded:" + instanceId);
            // A reward reports completion first and then the reward, with an empty string
            // argument.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

    };
}
