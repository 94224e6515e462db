/*
 * Wraps a TradPlus interstitial placement as a client-to-server bidding adapter. startRequestAd
 * parses the app key and placement id and starts the SDK, then either reuses an interstitial
 * parked in TradPlusAdsCache under "pid_" plus getPlatAdzCodeAdzTypeKey(), or creates and loads a
 * new TPInterstitial. When a request times out while loading, requestC2STimeOut parks the
 * still-loading instance under that same key so a later request can take it. notifyAdLoad derives
 * the bid price from the source's eCPM and any child price, and fills the sub-platform report
 * fields before reporting success. Each impression then feeds reportAdRevenue.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import bidding.ChildAdManager;
import callback.InterstitialRequestCallback;
import util.AdNetworkUtil;
import util.AppPurchaseReporter;
import util.AppPurchaseReporter.PurchaseInfo;
import util.LogUtil;
import util.VirIdsManager;
import config.AdNetworkConfig;
import config.AdPlatConfig;
import config.AdzConfig2;
import adcore.BaseInterstitialAdapter;
import adcore.TradPlusAdsCache;
import adcore.TradPlusAdsHolder;
import adcore.TradPlusSdkManager;
import sdkinit.SdkInitHelper;
import app.channel.DateFormatUtil;

import java.util.HashMap;

public class TradPlusC2SInterstitialAdapter extends BaseInterstitialAdapter{
    /**
     * Set only by getFloorPrice when the loaded network id is "1" or "2"; otherwise it stays
     * empty.
     */
    private String adNetWorkName = "";
    /**
     * adSourceName of the most recently loaded ad, also used by setBidPlatformId.
     */
    private String loadNetWorkName = "";
    public static final int ADPLAT_C2S_ID = 284;
    private final static String TAG = "------Tradplus C2S Inter ";
    private TPInterstitial tpInterstitial;
    private String mPid;
    /**
     * Set by loadAd; requestC2STimeOut parks an instance only when this is true.
     */
    private boolean isStartLoad;
    /**
     * Cleared at the start of each request and filled by setBidPlatformId for non-main sources;
     * getExtraReportParameter returns this same map object.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Virtual-id config looked up in notifyAdLoad for the child placement; null before a load or
     * when no mapping is found.
     */
    private AdNetworkConfig mVirIds;
    private String childPlacementId;//子媒介的placementId
    private boolean isCacheInstance ;

    public TradPlusC2SInterstitialAdapter(Context ctx, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, InterstitialRequestCallback requestCallback) {
        super(ctx, adPlatConfig, adzConfig, requestCallback);
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        // Returns true only when a holder is cached under the key and has not finished loading,
        // i.e. an instance parked by an earlier timeout is still loading.
        String[] adConfigIds = adPlatConfig.adIdVals.split(",");
        if(adConfigIds.length < 2){
            return false;
        }
        String pid = adConfigIds[1];
        log("pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        // This key must be built the same way as in startRequestAd and requestC2STimeOut; pid
        // "123" and adz key "K" give "123_K".
        String adsKey = pid + "_" + getPlatAdzCodeAdzTypeKey();
        TradPlusAdsHolder tradPlusAdsHolder = TradPlusAdsCache.getTradplusAds(adsKey);
        if (tradPlusAdsHolder == null) {
            return false;
        }

        return !tradPlusAdsHolder.isLoadAds();
    }

    @Override
    public boolean startRequestAd() {
        // Cleared before any early return, so report fields from the previous request never carry
        // over.
        extraReportParameter.clear();
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        String[] adIdValList = adPlatConfig.adIdVals.split(",");
        if (adIdValList.length < 2) {
            return false;
        }

        String appKey = adIdValList[0];
        String pid = adIdValList[1];
        log("appkey : " + appKey);
        log("pid : " + pid);

        // mPid is stored before validation and is later read by loadAd, getChildPrice,
        // reportAdRevenue and the timeout cache key.
        mPid = pid;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
            return false;
        }
        TradPlusSdkManager.getInstance().initSDK(ctx, appKey, new SdkInitHelper.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                // An init that finishes after the activity ends or after the request has timed out
                // starts nothing.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                log("onInitSucceed");

                String adsKey = pid + "_" + getPlatAdzCodeAdzTypeKey();
                TradPlusAdsHolder tradPlusAdsHolder = TradPlusAdsCache.getTradplusAds(adsKey);
                if (tradPlusAdsHolder == null) {
                    // No parked holder under the key, so a fresh interstitial is created and
                    // loaded.
                    loadAd();
                    return;
                }

                // A parked holder that has finished loading and still has its interstitial is
                // consumed instead of starting a new load.
                if (tradPlusAdsHolder.isLoadAds() && tradPlusAdsHolder.getTpInterstitial() != null) {
                    useCachedMaterial(adsKey, tradPlusAdsHolder);
                    return;
                }
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    @Override
    public boolean isLoaded() {
        return tpInterstitial != null && tpInterstitial.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys and drops the interstitial, so isLoaded becomes false and startShowAd shows
        // nothing until another load.
        if (tpInterstitial != null) {
            tpInterstitial.onDestroy();
            tpInterstitial = null;
        }
    }

    /**
     * 是否需要c2s缓存
     */
    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public int getMediationType() {
        return 6;
    }

    @Override
    public AdNetworkConfig getAdNetworkConfig() {
        return mVirIds;
    }


    private void loadAd() {
        log("start load");
        isStartLoad = true;
        // A new TPInterstitial is made for each load, and the listener is attached before loadAd.
        // The request time and the child and union bid-request reports are also recorded before
        // the load starts.
        tpInterstitial = new TPInterstitial(ctx, mPid);
        tpInterstitial.setAdListener(tpAdListener);
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
        tpInterstitial.loadAd();
    }


    @Override
    public void startShowAd() {
        log("startShowAd");
        // childPlacementId comes from notifyAdLoad, so the saved bidding price belongs to the
        // source that won the load.
        ChildAdManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread; if the ad is not ready nothing is
                // shown and no error is reported.
                if (tpInterstitial != null && tpInterstitial.isReady()) {
                    log(" showInterstitial ");
                    tpInterstitial.showAd((Activity) ctx, "");
                }
            }
        });
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    /**
     * 上报mvp 三方填充请求
     */
    private double getFloorPrice(String network, double price) {
        // For network ids "1" or "2", a filled-value event is reported and the bid is raised to
        // floorPrice. With price 0.5 and floor 1.0, network "2" returns 1.0 while network "3"
        // keeps 0.5.
        if ("2".equalsIgnoreCase(network) || "1".equalsIgnoreCase(network)) {
            reportFilledValueEvent(network, childPlacementId, price);
            this.adNetWorkName = network;
            return floorPrice;
        } else {
            return price;
        }
    }

    /**
     * 获取策略子媒介配置的出价
     */
    private double getChildPrice(TPAdInfo info) {
        double childPrice = 0.0;
        // Only network id "2" looks up a strategy child price, keyed by its TradPlus placement id
        // and mPid; every other network gives 0.0.
        if ("2".equalsIgnoreCase(info.adNetworkId)) {
            String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(info, adzConfig.adzType);
            childPrice = ChildAdManager.getInstance().getChildPrice(placementId, mPid);
        }
        return childPrice;
    }

    /**
     * 上报三方价格
     */
    public void reportAdRevenue(TPAdInfo adInfo, double revenue) {
        // !(revenue > 0) also rejects NaN, not just zero and negative prices.
        if (adInfo == null || !(revenue > 0)) {
            return;
        }

        String adSourceName = adInfo.adSourceName;
        // The purchase record carries the revenue, the plat and adz codes, the rotation ids and
        // both second-price values.
        PurchaseInfo purchaseInfo = new PurchaseInfo(revenue, adPlatConfig.platId, adzConfig.adzCode, adSourceName);
        purchaseInfo.setPrecisionTypeStr(adInfo.ecpmPrecision);
        purchaseInfo.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        purchaseInfo.setSecond_price_max(getMaxSecondPrice());
        purchaseInfo.setSecond_price_backup(getMaxSecondPriceBackUp());
        AppPurchaseReporter.getInstance().reportTradplusAppPurchase(purchaseInfo);

        // Revenue is scaled by one million before formatting, so 0.002 becomes 2000 before
        // DateFormatUtil formats it.
        String realPrice = DateFormatUtil.format(revenue * 1000000);
        // Main-network sources report as the main platform price, and other sources except "Max"
        // report to their child placement. The union price is reported in every case.
        if (AdNetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
            reportAdvPrice(realPrice, 1);
        } else {
            //子平台上报
            if (!TextUtils.equals(adSourceName, "Max")) {
                String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(adInfo, adzConfig.adzType);
                ChildAdManager.getInstance().reportPrice(placementId, realPrice, mPid);
            }
        }
        //联盟价格上报
        reportUnionAdvPrice(realPrice);
    }

    private void setBidPlatformId(String adSourceName) {
        if (AdNetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
            // Main networks allow data reporting. Child sources turn it off and allow bidding
            // reports only when mVirIds exists with bidding equal to 1.
            canReportData = true;
        } else {
            canReportData = false;

            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }
            if (mVirIds.bidding == 1) {
                canReportBidding = true;
            } else {
                canReportBidding = false;
            }
            // Filled only for child sources that have a virtual-id mapping, describing that child
            // for later reports.
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 6);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    public InterstitialAdListener tpAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(final TPAdInfo adInfo) {
            log(" onAdLoaded ");
            notifyAdLoad(adInfo);
        }

        @Override
        public void onAdFailed(final TPAdError tpAdError) {
            final String msg = " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
            log(msg);
            notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
        }

        @Override
        public void onAdImpression(final TPAdInfo adInfo) {
            log(" onAdImpression ");
            notifyShowAd();
            // ecpm is per thousand, so "2.5" gives 0.0025; a result not above zero, NaN included,
            // falls back to getAdPrice().
            double price = DateFormatUtil.toDouble(adInfo.ecpm, 0.0) / 1000;
            if (!(price > 0)) {
                price = getAdPrice();
            }
            reportAdRevenue(adInfo, price);
        }

        @Override
        public void onAdClicked(TPAdInfo adInfo) {
            log(" onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(TPAdInfo adInfo) {
            log(" onAdClosed ");
            notifyCloseAd();
        }

        @Override
        public void onAdVideoError(final TPAdInfo adInfo, final TPAdError tpAdError) {
            log("onAdVideoError");
            // Records whether the failing source is a main network before the show error is passed
            // on.
            setShowFailMainPlat(AdNetworkUtil.isTradPlusMainNetworkNames(adInfo.adSourceName));
            notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
        }

        @Override
        public void onAdVideoStart(TPAdInfo adInfo) {

        }

        @Override
        public void onAdVideoEnd(TPAdInfo adInfo) {

        }

    };

    private void notifyAdLoad(TPAdInfo adInfo) {
        if (adInfo == null) {
            // A null adInfo, which a cached holder may also hand in, is reported as a load failure
            // with code -999.
            notifyRequestAdFail(-999, "");
        } else {
            log(" onAdLoaded " + " adSourceName " + adInfo.adSourceName
                    + " adSourceId " + adInfo.adSourceId +
                    " ecpm " + adInfo.ecpm + " isBiddingNetwork " + adInfo.isBiddingNetwork);

            childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(adInfo, adzConfig.adzType);
            // mVirIds must be resolved here, before setBidPlatformId reads it further down.
            mVirIds = VirIdsManager.getInstance().getTpVirIdsByUnionId(childPlacementId, mPid);

            double ecpm = DateFormatUtil.toDouble(adInfo.ecpm, 0.0);
            double childPrice = getChildPrice(adInfo);

            // Takes the higher of eCPM and child price per impression: eCPM 3.0 and child 4.0 give
            // 0.004. At or below floorPrice, getFloorPrice may lift it to the floor for networks
            // "1" and "2".
            double price = Math.max(ecpm, childPrice) / 1000;
            if (price <= floorPrice) {
                price = getFloorPrice(adInfo.adNetworkId, price);
            }

            loadNetWorkName = adInfo.adSourceName;
            setBidPlatformId(loadNetWorkName);

            // The same final price goes to the success notice and to the union bid-success report.
            notifyRequestAdSuccess(price);
            reportUnionBidRequestSuccess(price);
        }
    }

    private void useCachedMaterial(String adsKey, TradPlusAdsHolder tradPlusAdsHolder) {
        log("存在缓存，直接使用");
        isCacheInstance = true;
        // The holder is removed before use, so a parked instance is consumed by only one request.
        TradPlusAdsCache.removeTradplusAds(adsKey);

        // The parked request's start time is carried over, and the listener is pointed at this
        // adapter before load success is reported from the holder's stored ad info.
        setStartRotaRequestTime(tradPlusAdsHolder.getStartRotaRequestTime());
        tpInterstitial = tradPlusAdsHolder.getTpInterstitial();
        tpInterstitial.setAdListener(tpAdListener);
        notifyAdLoad(tradPlusAdsHolder.getAdInfo());
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " tpInterstitial " + tpInterstitial);
        // Only when loadAd ran and an interstitial exists is it parked, with this request's start
        // time, under the key that startRequestAd and isRequestingC2SInstanceAds look up.
        if (isStartLoad && tpInterstitial != null) {
            String adsKey = mPid + "_" + getPlatAdzCodeAdzTypeKey();

            TradPlusAdsHolder tradPlusAdsHolder = new TradPlusAdsHolder(adsKey, tpInterstitial);
            tradPlusAdsHolder.setStartRotaRequestTime(getStartRotaRequestTime());
            TradPlusAdsCache.putTradplusAds(adsKey, tradPlusAdsHolder);
        }
    }


    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
