/*
 * Adapts the Mintegral native SDK into a native banner slot. startRequestAd parses the
 * comma-separated id config and makes sure the SDK is initialized, then loadBannerAd builds a
 * fresh MBNativeHandler on the UI thread. The shared listener checks the first returned campaign,
 * renders it through a NativeBannerView, and reports success only once rendering succeeds, which
 * is also when isLoaded turns true. startShowAd binds the stored view and campaign to the handler
 * and places the view. The impression callback sets isShowed, which lets onFinishClearCache
 * release the handler afterwards.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import adcore.BaseNativeBannerAdapter;
import adcore.MintegralSdkManager;
import callback.InterstitialRequestCallback;
import config.AdPlatConfig;
import config.AdzConfig2;
import view.NativeBannerView;
import util.LogUtil;

public class MintegralNativeBanner extends BaseNativeBannerAdapter {
    public static final int ADPLAT_ID = 821;
    private static final String TAG = "------Mintegral Native Banner ";
    /**
     * Positions inside adIdVals after splitting on commas; ONLINE_CONFIG_SIZE is the minimum
     * number of entries a usable config must have.
     */
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;
    private static final int ONLINE_CONFIG_UNITID = 2;
    private static final int ONLINE_CONFIG_SIZE = 3;

    /**
     * Recreated on every load and nulled after release; startShowAd needs it, the last campaign
     * and the rendered view to be non-null together.
     */
    private MBNativeHandler mMBNativeHandler;
    private Campaign campaign;
    private NativeBannerView mNativeBannerView;

    /**
     * isloaded becomes true only in onRenderSuccess and isShowed only on an impression; both are
     * reset at the start of each request.
     */
    private boolean isloaded = false;
    private boolean isShowed = false;
    public MintegralNativeBanner(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, InterstitialRequestCallback requestCallback) {
        super(viewGroup, context, adPlatConfig, adzConfig, requestCallback);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }
    @Override
    public void onPause() {
    }
    @Override
    public void onResume() {
    }

    @Override
    public void onFinishClearCache() {
        // Only acts after an impression, so an ad that loaded but was never shown keeps its
        // handler. The listener is detached after release and the field cleared, so a later
        // startShowAd cannot register against a released handler.
        if(mMBNativeHandler != null && isShowed) {
            mMBNativeHandler.release();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            isShowed = false;
            notifyCloseAd();
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        if(mNativeBannerView != null){
            mNativeBannerView.setTimeOut();
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        isloaded = false;
        isShowed = false;
        // Java's split drops trailing empty strings, so "a,b,c" gives three entries and passes,
        // while "a,b," gives two and the request fails here.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < ONLINE_CONFIG_SIZE) {
            return false;
        }
        String appid = adIds[ONLINE_CONFIG_APPID];
        String appKey = adIds[ONLINE_CONFIG_APPKEY];
        String unitid = adIds[ONLINE_CONFIG_UNITID];
        log(" unitid: "+unitid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        // ctx is cast to Activity, so the adapter expects an Activity context; a finishing
        // Activity ends the request early.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not yet initialized, this call only starts initialization and reports
        // failure; loading happens on a later request that finds isInit true.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }
        loadBannerAd(unitid);
        return true;
    }
    @Override
    public void startShowAd() {
        if(mMBNativeHandler != null && mNativeBannerView != null && campaign != null) {
            mMBNativeHandler.registerView(mNativeBannerView, campaign);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(mNativeBannerView, layoutParams);
        }
    }


    private void loadBannerAd(String unitid){
        log("loadBannerAd");
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the unit id from config is supplied; the first argument is an empty string.
                // An ad_num of 1 matches the listener, which uses just the first campaign.
                Map<String, Object> map = MBNativeHandler.getNativeProperties("", unitid);
                map.put("ad_num", 1);
                map.put("videoSupport", true);
                // Releasing the previous handler and removing its listener before replacing it
                // keeps callbacks from an older load out of this adapter's shared listener.
                if (mMBNativeHandler != null) {
                    mMBNativeHandler.release();
                    mMBNativeHandler.setAdListener(null);
                }
                mMBNativeHandler = new MBNativeHandler(map, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }
    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int template) {
            log("onAdLoaded");
            // A response that arrives after the timeout has fired is dropped without any
            // notification.
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            // Stored before validation, so a rejected campaign still replaces the previous one in
            // the field.
            campaign = list.get(0);
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }
            String title = campaign.getAppName();
            String description = campaign.getAppDesc();
            // Fallback call-to-action text, used when the campaign has no ad call of its own.
            String ctaText = "look over now";
            if(campaign.getAdCall() != null){
                ctaText = campaign.getAdCall();
            }
            MBAdChoice mbAdChoice = new MBAdChoice(ctx);
            mbAdChoice.setCampaign(campaign);
            // Checked again right before building the view, so a timeout or a finishing Activity
            // that happens while the campaign data is read still stops the render.
            if (isTimeOut) {
                return;
            }
            if(ctx == null || ((Activity)ctx).isFinishing()){
                return;
            }
            NativeBannerView.NativeBannerBuilder nativeBannerBuilder = new NativeBannerView.NativeBannerBuilder();
            // The builder gets render type 0 and the slot's bannerType, a new RelativeLayout as
            // layout root, and the ad-choice view carrying the campaign as its options view.
            mNativeBannerView = nativeBannerBuilder.setRenderType(0).setNativeAdLayout(new RelativeLayout(ctx)).setTitle(title)
                    .setMediaUrl(campaign.getImageUrl()).setDesc(description).setCtaText(ctaText).setAdOptionsView(mbAdChoice)
                    .setBannerType(adzConfig.bannerType).build(ctx);
            mNativeBannerView.render(new NativeBannerView.NativeBannerRenderListener() {
                @Override
                public void onRenderFail(String errorCode) {
                    log("onRenderFail: " + errorCode);
                    notifyRequestAdFail(-999, errorCode);
                }

                @Override
                public void onRenderSuccess(NativeBannerView adView) {
                    log("onRenderSuccess");
                    // isLoaded reports true only after a successful render; a render failure
                    // leaves it false and reports -999 with the render error code.
                    notifyRequestAdSuccess();
                    isloaded = true;
                }
            });
        }

        @Override
        public void onLoggingImpression(int adSourceType) {
            log("onLoggingImpression");
            notifyShowAd();
            // Setting isShowed allows onFinishClearCache to release the handler later.
            isShowed = true;
        }

        @Override
        public void onAdLoadError(String errorMsg) {
            log("onAdLoadError: " + errorMsg);
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
            if(mNativeBannerView != null) {
                // After a click the banner view is collapsed through its own collasp method.
                mNativeBannerView.collasp();
            }
        }
    };

}
