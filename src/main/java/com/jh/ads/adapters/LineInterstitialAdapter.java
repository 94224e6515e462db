/*
 * Wraps an interstitial from the Five ad SDK in the base interstitial adapter. startRequestAd
 * reads the app id and placement id from the platform config and initializes the SDK through a
 * shared manager. When init succeeds, loadInter creates the ad and loads it asynchronously. The
 * load callbacks record readiness in mSuccessLoaded and report success or failure, but drop any
 * result that arrives after a timeout or while the activity is finishing. A successful load
 * attaches the event listener, which reports impressions, clicks, closes and view errors.
 * startShowAd plays the ad on the UI thread only while isLoaded holds, and onFinishClearCache
 * resets both the flag and the ad object.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdInterstitialEventListener;
import com.five_corp.ad.FiveAdLoadListener;

import adcore.BaseInterstitialAdapter;
import adcore.LineSdkManager;
import callback.InterstitialRequestCallback;
import config.AdPlatConfig;
import config.AdzConfig2;
import hooks.FiveInterstitialEventHooks;
import util.LogUtil;
import sdkinit.SdkInitHelper.SdkInitCallback;

public class LineInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * 广告平台id
     */
    public static final int ADPLAT_ID = 141;

    /**
     * Prefixed by the platform id in every log line.
     */
    private static final String TAG = "------Line Interstitial ";

    //Line插页广告实例对象
    public FiveAdInterstitial mFiveAdInterstitial;

    //标记广告数据是否准备好
    private boolean mSuccessLoaded;

    //Line广告的pid
    private String mPid;

    public LineInterstitialAdapter(Context context, AdPlatConfig cfg, AdzConfig2 adpzCfg, InterstitialRequestCallback adapterListener) {
        super(context, cfg, adpzCfg, adapterListener);
    }

    /**
     * 用户判断当前广告数据是否已经请求成功并且准备好，可立即向用户展示
     *
     * @return 返回true代表广告数据已经准备好，否则为false
     */
    @Override
    public boolean isLoaded() {
        // Both checks are needed: the ad object exists as soon as loadInter starts, before any
        // load result arrives, and the flag alone says nothing once the object has been cleared.
        if (mFiveAdInterstitial != null && mSuccessLoaded) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 当广告请求超时时调用，结束当前广告。
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // Ends the request through the base class. The load callbacks check isTimeOut and ignore
        // any result that arrives after this point.
        finish();
    }

    /**
     * 用于清理释放广告资源。
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        mSuccessLoaded = false;
        // Detaching the listener and dropping the ad makes isLoaded return false until a new load
        // succeeds; the listener is kept for that load.
        if (mFiveAdInterstitial != null) {
            mFiveAdInterstitial.setEventListener(null);
        }
        mFiveAdInterstitial = null;
    }

    @Override
    public boolean startRequestAd() {

        // ctx must be an Activity, because it is cast here for isFinishing and later for the ad
        // constructor and runOnUiThread.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            log(" 广告开始");

            // Expects "appid,pid". A value such as "abc," splits to one element, because split
            // drops trailing empty strings, and fails the length check; ",xyz" passes the length
            // check but fails the empty check below.
            String[] adIds = adPlatConfig.adIdVals.split(",");
            if (adIds.length < 2) {
                log("参数配置错误");
                return false;
            }
            String appid = adIds[0];
            mPid = adIds[1];

            log("appid : " + appid);
            log(" pid : " + mPid);

            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(mPid)) {
                log("参数配置错误");
                return false;
            }

            // Clearing the flag before init keeps isLoaded false until this request's own load
            // succeeds.
            mSuccessLoaded = false;

            //初始化广告sdk
            LineSdkManager.getInstance().initSDK(ctx, appid, new SdkInitCallback() {
                @Override
                public void onInitSucceed(Object o) {
                    loadInter();
                }

                @Override
                public void onInitFail(Object o) {
                    // Init failure is reported with the fixed code -999 rather than an SDK error
                    // code.
                    notifyRequestAdFail(-999, "init fail");
                }
            });
            // True only means the request started; its outcome arrives later through the notify
            // callbacks.
            return true;
        }

        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // The cast needs an Activity context; the readiness check runs inside the runnable so it
        // reflects the state at the moment the show actually happens.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLoaded()) {
                        mFiveAdInterstitial.showAd();
                    }
                }
            });
        }
    }

    /**
     * Runs only from the init success callback and depends on mPid having been set by
     * startRequestAd. It creates a fresh ad, registers the load listener and then starts the async
     * load.
     */
    private void loadInter() {
        log("loadInter");
        //创建插页广告
        mFiveAdInterstitial = new FiveAdInterstitial((Activity) ctx, mPid);
        //创建load监听器
        FiveAdLoadListener loadListener = new FiveAdLoadListener() {
            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAd) {

                // Results that arrive after a timeout, or with no live activity, are ignored so
                // that a closed request is never reported twice.
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing())
                    return;
                //标记广告加载成功
                mSuccessLoaded = true;
                log("onFiveAdLoad");
                // The event listener is attached only after a successful load, so show events are
                // never wired to an ad that failed to load.
                mFiveAdInterstitial.setEventListener(fiveAdInterstitialEventListener);
                notifyRequestAdSuccess();
            }

            @Override
            public void onFiveAdLoadError(@NonNull FiveAdInterface fiveAd, @NonNull FiveAdErrorCode errorCode) {

                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing())
                    return;
                mSuccessLoaded = false;
                log("onFiveAdLoadError: " + errorCode);
                // Passes both the SDK's numeric error value and its name.
                notifyRequestAdFail(errorCode.value, errorCode.toString());
            }
        };

        //加载插页广告
        mFiveAdInterstitial.setLoadListener(loadListener);

        mFiveAdInterstitial.loadAdAsync();
    }

    /**
     * Every callback except onViewError forwards to FiveInterstitialEventHooks. Only the click,
     * close, impression and view-error callbacks also notify the base class.
     */
    private FiveAdInterstitialEventListener fiveAdInterstitialEventListener = new FiveAdInterstitialEventListener() {


        @Override
        public void onPlay(FiveAdInterstitial fiveAdInterstitial) {
            FiveInterstitialEventHooks.onPlay(this, fiveAdInterstitial);
        }

        @Override
        public void onPause(FiveAdInterstitial fiveAdInterstitial) {
            FiveInterstitialEventHooks.onPause(this, fiveAdInterstitial);
        }

        @Override
        public void onClick(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            FiveInterstitialEventHooks.onClick(this, fiveAdInterstitial);
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onFullScreenOpen(FiveAdInterstitial fiveAdInterstitial) {
            FiveInterstitialEventHooks.onFullScreenOpen(this, fiveAdInterstitial);
        }

        @Override
        public void onFullScreenClose(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            FiveInterstitialEventHooks.onFullScreenClose(this, fiveAdInterstitial);
            log("onClose");
            notifyCloseAd();
        }

        @Override
        public void onViewThrough(FiveAdInterstitial fiveAdInterstitial) {
            FiveInterstitialEventHooks.onViewThrough(this, fiveAdInterstitial);
        }

        @Override
        public void onImpression(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            FiveInterstitialEventHooks.onImpression(this, fiveAdInterstitial);
            log("onImpression");
            notifyShowAd();
        }

        @Override
        public void onViewError(@NonNull FiveAdInterstitial fiveAdInterstitial, @NonNull FiveAdErrorCode errorCode) {

            log("onViewError: " + errorCode);
            notifyShowAdError(errorCode.value, errorCode.toString());
            // A view error is reported as a show error and then as a close, so the caller treats
            // the failed show as a finished ad.
            notifyCloseAd();
        }
    };

    private void log(String msg) {
        // Debug-only log, prefixed with the platform id and TAG.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
