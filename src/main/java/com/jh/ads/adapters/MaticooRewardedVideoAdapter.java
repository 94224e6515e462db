/*
 * Adapts a rewarded-video SDK to the BaseRewardedAdapter lifecycle, keyed by one placement id.
 * startRequestAd splits the configured id string into an app key and a placement id, then
 * initializes the SDK through MaticooSdkManager. Only when init succeeds does loadVideo register
 * the shared listener and load. The listener turns SDK events (load result, show error, start,
 * click, reward, close) into the base class notify calls. startShowAd later shows the ad on the UI
 * thread if the SDK reports it ready, and onFinishClearCache destroys the placement and detaches
 * the listener.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adcore.BaseRewardedAdapter;
import adcore.MaticooSdkManager;
import callback.RewardedRequestCallback;
import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;
import com.zmaticoo.sdk.ads.rewardads.MaticooRewardInfo;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;
import config.AdPlatConfig;
import config.AdzConfig2;
import sdkinit.SdkInitHelper;
import util.LogUtil;

/**
 * 激励视频 平台
 */
public class MaticooRewardedVideoAdapter extends BaseRewardedAdapter {
    //广告商id
    public static final int ADPLAT_ID = 258;
    private static final String TAG = "------ZMaticoo Video ";
    private String mPid;
    /**
     * Makes notifyShowAdError fire at most once per load; loadVideo sets it back to false.
     */
    private boolean isReportShowError = false;
    /**
     * One listener instance serves every load of mPid: loadVideo sets it and onFinishClearCache
     * removes it.
     */
    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdLoadSuccess(MaticooIds maticooIds) {
            log("onRewardedVideoAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onRewardedVideoAdLoadFailed(MaticooIds maticooIds, ComponentError componentError) {
            String errorMsg = "";
            if(componentError != null){
                errorMsg = "errcode: "+ componentError.getErrorCode() + " errMsg: " + componentError.getMessage();
            }
            log("onRewardedVideoAdLoadFailed " + errorMsg);
            // A missing ComponentError is reported as code -999 with an empty message, so the
            // callback gets a code in both cases.
            notifyRequestAdFail(componentError == null ? -999 : componentError.getErrorCode(), componentError == null ? "" : componentError.getMessage());
        }

        @Override
        public void onRewardedVideoAdShowed(MaticooIds maticooIds) {
            log("onRewardedVideoAdShowed ");
        }

        @Override
        public void onRewardedVideoAdShowFailed(MaticooIds maticooIds, ComponentError componentError) {
            log("onRewardedVideoAdShowFailed ");
            // Show-failure callbacks after the first one for the same load are only logged.
            if(isReportShowError){
                return;
            }
            isReportShowError = true;
            notifyShowAdError(componentError == null ? -999 : componentError.getErrorCode(), componentError == null ? "" : componentError.getMessage());

        }

        @Override
        public void onRewardedVideoAdStarted(MaticooIds maticooIds) {
            log("onRewardedVideoAdStarted ");
            notifyVideoStarted();
        }

        @Override
        public void onRewardedVideoAdCompleted(MaticooIds maticooIds) {
            log("onRewardedVideoAdCompleted ");
        }

        @Override
        public void onRewardedVideoAdClicked(MaticooIds maticooIds) {
            log("onRewardedVideoAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onRewardedVideoAdClosed(MaticooIds maticooIds) {
            log("onRewardedVideoAdClosed ");
            // The close is reported 150 ms later on the main looper rather than inside the SDK
            // callback, so notifyCloseVideoAd runs on the main thread after this callback has
            // returned.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyCloseVideoAd();
                }
            }, 150);
        }

        @Override
        public void onRewardedVideoAdRewarded(MaticooIds maticooIds, MaticooRewardInfo maticooRewardInfo) {
            log("onRewardedVideoAdRewarded ");
            // Reward and completion are both reported from the reward event;
            // onRewardedVideoAdCompleted itself only logs.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

    };

    public MaticooRewardedVideoAdapter(Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, RewardedRequestCallback rewardedRequestCallback) {
        super(context, adPlatConfig, adzConfig, rewardedRequestCallback);
    }

    @Override
    public boolean isLoaded() {
        // Readiness is asked of the SDK by placement id, so the answer depends on startRequestAd
        // having set mPid.
        return RewardedVideoAd.isReady(mPid);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        RewardedVideoAd.destroy(mPid);
        RewardedVideoAd.setAdListener(mPid, null);
    }

    @Override
    public boolean startRequestAd() {
        // Requires ctx to be an Activity; a missing context or a finishing Activity fails the
        // request at once with false.
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }
        log("startRequestAd ");
        // adIdVals holds "appKey,placementId". For example "k1,p9" gives appKey "k1" and mPid
        // "p9"; extra fields are ignored and fewer than two fail the request.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if(adIds.length < 2){
            log("参数配置错误 ");
            return false;
        }
        String appKey = adIds[0];
        mPid = adIds[1];

        // Loading waits for SDK init; an init failure is reported as code -999 with "init fail".
        MaticooSdkManager.getInstance().initSDK(ctx, appKey, new SdkInitHelper.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object result){
                loadVideo();
            }
            @Override
            public void onInitFail(Object error){
                notifyRequestAdFail(-999, "init fail");
            }
        });

        // true only means the request was started; success or failure arrives later through the
        // callbacks.
        return true;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG +  msg);
    }
    private void loadVideo(){
        log("loadVideo ");
        // The listener is set before loadAd so the load callbacks for mPid reach this adapter.
        RewardedVideoAd.setAdListener(mPid, mRewardedVideoListener);
        RewardedVideoAd.loadAd(mPid);
        // Resets the show-error guard so each new load can report one show failure.
        isReportShowError = false;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isLoaded()){
                    RewardedVideoAd.showAd(mPid);
                }

            }
        });

    }


    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

}
