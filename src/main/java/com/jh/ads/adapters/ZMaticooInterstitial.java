/*
 * Drives a Maticoo interstitial through the SDK's static InterstitialAd API, keyed by the
 * placement id mPid. startRequestAd stores the app key and placement id and asks the SDK manager
 * to initialize. Only on the init success callback does it attach the shared listener and load.
 * Readiness, showing, clearing and listener removal all go through the same mPid. Listener
 * callbacks turn SDK events into base-class notifications, and display failures are reported at
 * most once per load.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import adcore.BaseInterstitialAdapter;
import adcore.MaticooSdkManager;
import callback.InterstitialRequestCallback;
import config.AdPlatConfig;
import config.AdzConfig2;
import sdkinit.SdkInitHelper;
import util.LogUtil;

public class ZMaticooInterstitial extends BaseInterstitialAdapter {
    public static final int ADPLAT_ID = 258;
    private static final String TAG = "------ZMaticoo Interstitial ";
    /**
     * Set by startRequestAd; every static InterstitialAd call uses it, so isLoaded, show and clear
     * only mean something after a request has assigned it.
     */
    private String mPid;

    public ZMaticooInterstitial(Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, InterstitialRequestCallback callback) {
        super(context, adPlatConfig, adzConfig, callback);

    }

    @Override
    public boolean isLoaded() {
        return InterstitialAd.isReady(mPid);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        InterstitialAd.destroy(mPid);
        InterstitialAd.setAdListener(mPid, null);
    }

    /**
     * Reset in loadInter, so each new load may report one display failure.
     */
    private boolean isReportShowError = false;

    @Override
    public boolean startRequestAd() {
        // ctx is cast to Activity; a finishing Activity stops the request before any parsing.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log("startRequestAd ");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appKey = adIds[0];
        mPid = adIds[1];
        // Returns true as soon as initialization is requested. The load result arrives later
        // through the listener, and an init failure reports -999 with "init fail".
        MaticooSdkManager.getInstance().initSDK(ctx, appKey, new SdkInitHelper.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object result) {
                loadInter();
            }

            @Override
            public void onInitFail(Object result) {
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    private void loadInter() {
        // The listener is attached before loadAd so the load's callbacks reach this adapter.
        InterstitialAd.setAdListener(mPid, mInterstitialAdListener);
        InterstitialAd.loadAd(mPid);
        isReportShowError = false;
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
                // Readiness is checked again on the UI thread right before showing; if the ad is
                // not ready, nothing happens and no error is reported.
                if (isLoaded()) {
                    InterstitialAd.showAd(mPid);
                }
            }
        });
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {

        @Override
        public void onAdLoadSuccess(MaticooIds maticooIds) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(MaticooIds maticooIds, ComponentError componentError) {
            String errorMsg = "";
            if (componentError != null) {
                errorMsg = "errcode: "+componentError.getErrorCode()+" errMsg: "+componentError.getMessage();
            }
            log("onAdLoadFailed "+errorMsg);
            // A null error gives code -999 and an empty message.
            notifyRequestAdFail(componentError == null ? -999 : componentError.getErrorCode(), componentError == null ? "" : componentError.getMessage());
        }

        @Override
        public void onAdDisplayed(MaticooIds maticooIds) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(MaticooIds maticooIds, ComponentError componentError) {
            String errorMsg = "";
            if (componentError != null) {
                errorMsg = "errcode: "+componentError.getErrorCode()+" errMsg: "+componentError.getMessage();
            }
            log("onAdDisplayFailed "+errorMsg);
            // Later display failures in the same load are only logged. The first one reports the
            // error and also sends the close notification, even though no ad appeared.
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;
            notifyShowAdError(componentError == null ? -999 : componentError.getErrorCode(), componentError == null ? "" : componentError.getMessage());
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaticooIds maticooIds) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(MaticooIds maticooIds) {
            log("onAdClosed ");
            notifyCloseAd();
        }
    };

}
