/*
 * Runs a TradPlus rewarded video as one entry of the mediation, and tracks which child network
 * filled it and at what price. startRequestAd parses the app key and placement id and initializes
 * the SDK. On success it resets the per-load state, creates a TPReward with a listener and loads
 * it. onAdLoaded works out ecpm from the reported price and any child price, resolves the child
 * placement and its AdNetworkConfig, and decides whether this fill reports data. startShowAd saves
 * the losing bid for the child placement before showing on the UI thread. onAdImpression reports
 * revenue to AppPurchaseReporter and back to the network that served the ad.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import adcore.BaseRewardedAdapter;
import adcore.TradPlusSdkManager;
import callback.RewardedRequestCallback;
import app.channel.DateFormatUtil;
import bidding.ChildAdManager;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;
import config.AdNetworkConfig;
import config.AdPlatConfig;
import config.AdzConfig2;
import util.AdNetworkUtil;
import util.AppPurchaseReporter;
import util.LogUtil;
import sdkinit.SdkInitHelper;

/**
 * 激励视频 平台
 */
public class TradPlusRewardedVideoAdapter extends BaseRewardedAdapter {
    //广告商id
    public static final int ADPLAT_ID = 744;
    private static final String TAG = "------Tradplus Video ";
    private String mPid;
    private TPReward tpReward;
    /**
     * Child placement resolved in onAdLoaded; getFloorPrice uses it, and so does startShowAd when
     * it saves the bidding price.
     */
    private String childPlacementId;
    /**
     * Per-impression price of the current fill: the reported ecpm, or the child price if higher,
     * divided by 1000, and possibly replaced by the floor.
     */
    private double ecpm = 0;
    // 子平台数据缓存
    private AdNetworkConfig adNetworkConfig;
    /**
     * getFloorPrice sets this to the adNetworkId when the fill came from network id "1" or "2";
     * otherwise it stays empty after the reset in onInitSucceed.
     */
    private String adNetWorkName = "";
    /**
     * Source name of the last loaded ad. It is not among the fields reset in onInitSucceed, so it
     * keeps its value until the next onAdLoaded.
     */
    private String loadNetWorkName = "";

    public TradPlusRewardedVideoAdapter(Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, RewardedRequestCallback rewardedRequestCallback) {
        super(context, adPlatConfig, adzConfig, rewardedRequestCallback);
    }

    @Override
    public double getSDKPrice() {
        if (ecpm > 0) {
            return ecpm;
        }
        return 0;
    }

    @Override
    public AdNetworkConfig getAdNetworkConfig() {
        return adNetworkConfig;
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public boolean isLoaded() {
        // tpReward is null before the first successful init and after onFinishClearCache.
        return tpReward != null && tpReward.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpReward != null) {
            tpReward.onDestroy();
            // Setting tpReward to null makes isLoaded false, and startShowAd then skips showing.
            tpReward = null;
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
        // mPid is stored before the checks below, and getChildPrice and the child lookups use it
        // as the parent placement.
        mPid = pid;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        } else {
            // Unlike the native banner adapter, this asks for init with a callback on every
            // request, and loading starts from onInitSucceed.
            TradPlusSdkManager.getInstance().initSDK(ctx, appKey, new SdkInitHelper.SdkInitCallback() {
                @Override
                public void onInitSucceed(Object result) {
                    log("start load");
                    // Clears per-load state so values from an earlier fill do not carry into this
                    // one; loadNetWorkName and childPlacementId are only overwritten on the next
                    // load.
                    adNetworkConfig = null;
                    ecpm = 0;
                    adNetWorkName = "";
                    tpReward = new TPReward((Activity) ctx, pid);

                    tpReward.setAdListener(new RewardAdListener() {
                        @Override
                        public void onAdLoaded(TPAdInfo adInfo) {

                            // Results that arrive after the base class has timed out are ignored,
                            // and so are results for a finishing Activity.
                            if (isTimeOut) {
                                return;
                            }

                            if (ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }

                            if (adInfo == null) {
                                notifyRequestAdFail(-999, "");
                                return;
                            }
                            log(" onAdLoaded adSourceName " + adInfo.adSourceName + " adSourceId " + adInfo.adSourceId + " ecpm " + adInfo.ecpm + " isBiddingNetwork " + adInfo.isBiddingNetwork);
                            double tpEcpm = DateFormatUtil.toDouble(adInfo.ecpm, 0);

                            // Takes the higher of the reported ecpm and the child price, then
                            // converts it to a per-impression price; for example ecpm 3.0 with a
                            // child price of 4.0 gives 0.004.
                            ecpm = Math.max(tpEcpm, getChildPrice(adInfo)) / 1000;

                            childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(adInfo, adzConfig.adzType);
                            adNetworkConfig = ChildAdManager.getInstance().getChildConfig(mPid, childPlacementId);
                            setWFPlatformId(adInfo.adSourceName);
                            loadNetWorkName = adInfo.adSourceName;

                            // If the price does not beat the configured price, getFloorPrice may
                            // replace it. For example, with adPlatConfig.price at 0.01 and a price
                            // of 0.004 from network id "2", ecpm becomes the floor.
                            if (ecpm <= adPlatConfig.price) {
                                ecpm = getFloorPrice(adInfo.adNetworkId, ecpm);
                            }
                            notifyRequestAdSuccess();
                        }

                        @Override
                        public void onAdFailed(TPAdError error) {

                            if (isTimeOut) {
                                return;
                            }

                            if (ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }

                            String errorMsg = " onAdLoadFailed 请求失败 code:" + error.getErrorCode() + " msg " + error.getErrorMsg();
                            log(errorMsg);
                            // A failed load still reports a request before the failure is
                            // notified.
                            reportRequestAd();
                            notifyRequestAdFail(error.getErrorCode(), error.getErrorMsg());
                        }

                        @Override
                        public void onAdImpression(TPAdInfo adInfo) {
                            log(" onAdImpression");
                            notifyVideoStarted();
                            double revenue = DateFormatUtil.toDouble(adInfo.ecpm, 0) / 1000;
                            // A missing or non-positive impression price falls back to
                            // getAdPrice(); the negated test also catches NaN.
                            if (!(revenue > 0)) {
                                revenue = getAdPrice();
                            }
                            reportAdRevenue(adInfo, revenue);
                        }

                        @Override
                        public void onAdReward(TPAdInfo adInfo) {
                            log(" onAdRewarded");
                            notifyVideoRewarded("");
                            notifyVideoCompleted();
                        }

                        @Override
                        public void onAdClicked(TPAdInfo adInfo) {
                            log(" onAdClicked");
                            notifyClickAd();
                        }

                        @Override
                        public void onAdVideoStart(TPAdInfo adInfo) {
                            log(" onAdVideoStart");
                        }

                        @Override
                        public void onAdVideoEnd(TPAdInfo adInfo) {
                            log(" onAdVideoEnd");
                        }

                        @Override
                        public void onAdVideoError(TPAdInfo adInfo, TPAdError error) {
                            log(" onAdVideoError");
                            // Records whether the failing source is one of the main network names
                            // before the show error is reported.
                            setShowFailMainPlat(AdNetworkUtil.isTradPlusMainNetworkNames(adInfo.adSourceName));
                            notifyShowAdError(error.getErrorCode(), error.getErrorMsg());
                        }

                        @Override
                        public void onAdClosed(TPAdInfo adInfo) {
                            log(" onAdClosed");
                            notifyCloseVideoAd();
                        }
                    });
                    // The request reports and the request time are recorded just before loadAd.
                    reportUnionRequest();
                    setRotaRequestTime();
                    tpReward.loadAd();
                }

                @Override
                public void onInitFail(Object error) {
                    notifyRequestAdFail(-999, "init fail");
                }
            });
        }
        // true only means the request started; init failure and load results arrive through the
        // callbacks.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // 保存竞价失败方价格
        ChildAdManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread; if the ad is not ready, nothing is
                // shown or reported.
                if (tpReward != null && tpReward.isReady()) {
                    tpReward.showAd((Activity) ctx, "");
                }
            }
        });
    }

    /**
     * Only network id "2" has a child price, looked up by its resolved placement and mPid. Any
     * other network gives 0, so the reported ecpm alone decides.
     */
    private double getChildPrice(TPAdInfo adInfo) {
        double childPrice = 0;
        if ("2".equalsIgnoreCase(adInfo.adNetworkId)) {
            String tpPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(adInfo, adzConfig.adzType);
            childPrice = ChildAdManager.getInstance().getChildPrice(tpPlacementId, mPid);
        }
        return childPrice;
    }

    /**
     * 子平台平台上报逻辑
     */
    private double getFloorPrice(String adNetWorkId, double price) {
        // The floor is floorPrice when bidding and the configured price otherwise. Fills from
        // network id "2" or "1" report their original price as a filled-value event, store the id
        // in adNetWorkName and take the floor; any other network keeps its price.
        double floor = isBidding() ? floorPrice : adPlatConfig.price;
        if ("2".equalsIgnoreCase(adNetWorkId)) {
            reportFilledValueEvent(adNetWorkId, childPlacementId, price);
            adNetWorkName = adNetWorkId;
            price = floor;
        } else if ("1".equalsIgnoreCase(adNetWorkId)) {
            reportFilledValueEvent(adNetWorkId, childPlacementId, price);
            adNetWorkName = adNetWorkId;
            price = floor;
        }
        return price;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    private void setWFPlatformId(String networkName) {
        // Only fills from a main network name turn on data reporting and report the request at
        // once; other sources turn canReportData off.
        if (AdNetworkUtil.isTradPlusMainNetworkNames(networkName)) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    public void reportAdRevenue(TPAdInfo tpAdInfo, double revenue) {
        // Nothing is reported when tpAdInfo is null or the per-impression revenue is not positive.
        if (tpAdInfo != null) {//收益上报
            String adSourceName = tpAdInfo.adSourceName;
            if (revenue > 0) {
                // Price in micros for the network reports; for example 0.0025 becomes 2500 before
                // formatting.
                String priceMicrosStr = DateFormatUtil.format(revenue * 1000000);
                AppPurchaseReporter.PurchaseInfo purchaseInfo = new AppPurchaseReporter.PurchaseInfo(revenue, adPlatConfig.platId, adzConfig.adzCode, adSourceName);
                purchaseInfo.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
                purchaseInfo.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                purchaseInfo.setSecond_price_max(getMaxSecondPrice());
                purchaseInfo.setSecond_price_backup(getMaxSecondPriceBackUp());
                AppPurchaseReporter.getInstance().reportTradplusAppPurchase(purchaseInfo);
                //回传子平台价格
                if (AdNetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
                    reportAdvPrice(priceMicrosStr, 1);
                } else {
                    if (!TextUtils.equals(adSourceName, "Max")) {
                        String tpPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                        ChildAdManager.getInstance().reportPrice(tpPlacementId, priceMicrosStr, mPid);
                    }
                }
                // 统一上报
                reportUnionAdvPrice(priceMicrosStr);
            }
        }
    }

    @Override
    public int getMediationType() {
        return 6;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }
}
