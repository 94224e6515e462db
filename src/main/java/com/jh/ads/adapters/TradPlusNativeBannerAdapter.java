/*
 * Serves a TradPlus native ad as a banner, either as a plain waterfall entry or, when isBidding()
 * is true, as a bidder that reports a price. startRequestAd parses the app key and placement id
 * and needs the SDK to be initialized already; it then creates a TPNative and loads it. On load,
 * the listener turns the reported ecpm into the ecpm field and notifies the base class.
 * startShowAd builds a NativeBannerView from the loaded ad's title, subtitle, call-to-action and
 * media view. The SDK then fills a fresh bannerLayout with that view, which is added to the
 * banner. onFinishClearCache destroys the TPNative and detaches bannerLayout.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import adcore.BaseBannerAdapter;
import adcore.TradPlusSdkManager;
import callback.BannerAdCallback;
import app.channel.DateFormatUtil;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNative;
import com.tradplus.ads.open.nativead.TPNativeAdRender;
import config.AdPlatConfig;
import config.AdzConfig2;
import util.LogUtil;
import view.NativeBannerView;

/**
 * Tradplus 原生banner 平台
 */
public class TradPlusNativeBannerAdapter extends BaseBannerAdapter {
    // 广告商id
    public static final int ADPLAT_ID = 885;
    public static final int ADPLAT_C2S_ID = 891;
    private static final String TRADPLUS_ADX = "Adx";
    /**
     * Price per single impression from the last load, i.e. the reported ecpm divided by 1000; it
     * is reset to 0 at the start of each request.
     */
    private double ecpm = 0;
    private TPNative tpNative;
    /**
     * Container handed to the SDK's showAd; it is recreated on each successful render and removed
     * from its parent when the cache is cleared.
     */
    private RelativeLayout bannerLayout;

    public TradPlusNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig2, BannerAdCallback callback) {
        super(viewGroup, context, adPlatConfig, adzConfig2, callback);
    }

    @Override
    public double getSDKPrice() {
        // A price of zero or below is reported as 0.
        if(ecpm > 0){
            return ecpm;
        }
        return 0;
    }

    private void log(String msg){
        String resTag;
        // The log prefix separates bidding loads from waterfall loads.
        if(isBidding()){
            resTag = adPlatConfig.platId + "------Tradplus C2S NativeBanner ";
        }else {
            resTag = adPlatConfig.platId + "------Tradplus NativeBanner ";
        }
        LogUtil.LogDByDebug(resTag + msg);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (tpNative != null) {
            tpNative.onDestroy();
        }
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
            // bannerLayout is also removed from its parent, so no stale banner stays in the view
            // tree after the cache is cleared.
            if(bannerLayout.getParent() != null){
                ((ViewGroup)bannerLayout.getParent()).removeView(bannerLayout);
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appKey = ids[0];
        final String pid = ids[1];
        log("appkey : " + appKey);
        log("pid : " + pid);
        // An empty app key or placement id, a missing context or a finishing Activity all fail the
        // request.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        } else {
            // If the SDK is not initialized yet, init is started without a callback and this
            // request returns false; a later request can load once isInit() reports true.
            if (!TradPlusSdkManager.getInstance().isInit()) {
                TradPlusSdkManager.getInstance().initSDK(ctx, appKey, null);
                return false;
            }
            log("start load");
            // Clears the previous price so getSDKPrice does not return an old value while this
            // load is pending.
            ecpm = 0;
            tpNative = new TPNative((Activity) ctx, pid);
            tpNative.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(TPAdInfo adInfo, TPBaseAd tpNativeAd) {
                    // A load that comes without ad info is treated as a failure with code -999.
                    if (adInfo == null) {
                        notifyRequestAdFail(-999, "");
                        return;
                    }
                    log(" onAdLoaded adSourceName " + adInfo.adSourceName + " adSourceId " + adInfo.adSourceId + " ecpm " + adInfo.ecpm + " isBiddingNetwork " + adInfo.isBiddingNetwork);
                    // The reported ecpm is converted with 0 as the default and divided by 1000;
                    // for example an ecpm of 2.5 gives 0.0025 per impression.
                    ecpm = DateFormatUtil.toDouble(adInfo.ecpm, 0) / 1000;
                    // In bidding mode a load with no positive price counts as a failure. In
                    // waterfall mode any load succeeds, and no price is passed on.
                    if (isBidding()) {
                        if (ecpm > 0) {
                            notifyRequestAdSuccess(ecpm);
                        } else {
                            notifyRequestAdFail(-999, "");
                        }

                    } else {
                        notifyRequestAdSuccess();
                    }

                }

                @Override
                public void onAdLoadFailed(TPAdError error) {
                    String errorMsg = " onAdLoadFailed 请求失败 code:" + error.getErrorCode() + " msg " + error.getErrorMsg();
                    log(errorMsg);
                    notifyRequestAdFail(error.getErrorCode(), error.getErrorMsg());
                }

                @Override
                public void onAdClicked(TPAdInfo adInfo) {
                    log(" onAdClicked ");
                    notifyClickAd();
                }

                @Override
                public void onAdShowFailed(TPAdError error, TPAdInfo adInfo) {
                    log(" onAdShowFailed " + error.getErrorMsg());
                    notifyShowAdError(error.getErrorCode(), error.getErrorMsg());
                }

                @Override
                public void onAdImpression(TPAdInfo adInfo) {
                    log(" onAdImpression ");
                    notifyShowAd();
                }

                @Override
                public void onAdVideoStart(TPAdInfo adInfo) {
                    log(" onAdVideoStart ");
                }

                @Override
                public void onAdVideoEnd(TPAdInfo adInfo) {
                    log(" onAdVideoEnd ");
                }

                @Override
                public void onAdClosed(TPAdInfo adInfo) {
                    log(" onAdClosed ");
                }
            });
            tpNative.loadAd();
        }
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderBannerView();
                }
            });
        }

    }
    /**
     * Runs on the UI thread. If any piece is missing (TPNative, custom ad, base ad or ad view),
     * rendering stops silently and no error is notified.
     */
    private void renderBannerView(){
        log(" renderBannerView");
        if(tpNative == null){
            return;
        }
        final TPCustomNativeAd tpCustomNativeAd = tpNative.getNativeAd();
        log("tpNative getNativeAd " + tpCustomNativeAd);
        if(tpCustomNativeAd == null){
            return;
        }
        TPBaseAd tpBaseAd = tpCustomNativeAd.getNativeAd();
        log("tpCustomNativeAd getNativeAd " + tpBaseAd);
        if(tpBaseAd == null){
            return;
        }
        log("tpBaseAd getNativeAdType " + tpBaseAd.getNativeAdType());
        final TPNativeAdView tpNativeAdView = tpCustomNativeAd.getNativeAdView();
        log("tpCustomNativeAd getNativeAdView " + tpNativeAdView);
        if(tpNativeAdView == null){
            return;
        }
        // Only the title, subtitle, call-to-action and media view feed the banner; the image,
        // AdChoices and aspect-ratio getters below are only logged.
        String title = tpNativeAdView.getTitle();
        log("getTitle " + title);
        String desc = tpNativeAdView.getSubTitle();
        log("getSubTitle " + desc);
        String cta = tpNativeAdView.getCallToAction();
        log("getCallToAction " + cta);

        View mediaView = tpNativeAdView.getMediaView();
        log("getMediaView " + mediaView);

        log("getMainImage " + tpNativeAdView.getMainImage());

        String mainImageUrl = tpNativeAdView.getMainImageUrl();
        log("getMainImageUrl " + mainImageUrl);

        String adChoiceIconUrl = tpNativeAdView.getAdChoiceUrl();
        log("getAdChoiceUrl " + adChoiceIconUrl);

        log("getAdChoiceImage " + tpNativeAdView.getAdChoiceImage());
        log("getAdChoiceView " + tpNativeAdView.getAdChoiceView());

        log("getAspectRatio " + tpNativeAdView.getAspectRatio());
        RelativeLayout nativeAdLayout = new RelativeLayout(ctx);
        // Builds the banner with fixed render settings and a fixed 1.9138756 ratio; the listener
        // then gets either the built view or a failure message.
        new NativeBannerView.NativeBannerBuilder()
                .setRenderType(1)
                .setNativeAdLayout(nativeAdLayout)
                .setMediaView(mediaView)
                .setTitle(title)
                .setDesc(desc)
                .setCtaText(cta)
                .setMediaLayoutType(3)
                .setFixType(1)
                .setRatio(1.9138756f)
                .build(ctx)
                .render(new NativeBannerView.NativeBannerRenderListener() {
                    @Override
                    public void onRenderSuccess(NativeBannerView nativeBannerView) {
                        log("onRenderSuccess");
                        // A new container is made for each render, and the SDK's showAd fills it
                        // with the layout returned by createAdLayoutView.
                        bannerLayout = new RelativeLayout(ctx);
                        // tradplus快捷渲染
                        tpCustomNativeAd.showAd(bannerLayout, new TPNativeAdRender() {
                            @Override
                            public ViewGroup createAdLayoutView() {
                                log("createAdLayoutView");
                                //获取创建的信息流广告的素材实例
                                getClickViews().add(tpNativeAdView.getMediaView());
                                setTitleView(nativeBannerView.getTitleView(),true);
                                setSubTitleView(nativeBannerView.getDescView(),true);
                                setCallToActionView(nativeBannerView.getCallToActionView(),true);
                                return nativeBannerView;
                            }
                        }, "");
                        log("addAdView");
                        // Runs right after showAd returns and adds the filled bannerLayout to the
                        // banner.
                        addAdView(bannerLayout);
                    }

                    @Override
                    public void onRenderFail(String s) {
                        // A render failure is reported as a show error with code -999 and the
                        // renderer's message.
                        notifyShowAdError(-999, s);
                    }
                });
    }
}
