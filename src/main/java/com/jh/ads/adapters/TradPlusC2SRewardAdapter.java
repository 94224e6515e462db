/*
 * Runs a TradPlus rewarded video as a client-side bidding source. startRequestAd reads appKey and
 * pid, initializes the SDK, and then either loads a new TPReward or adopts one waiting in
 * TradPlusAdsCache. On timeout, requestC2STimeOut parks a started TPReward in that cache under the
 * pid plus the placement key, so a later request can take it once it has loaded, and
 * isRequestingC2SInstanceAds reports a parked one still loading. notifyAdLoad turns the loaded
 * ad's ecpm into a bid price and sets the sub-network report fields, and impressions report
 * revenue through reportAdRevenue.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.util.HashMap;

import adcore.BaseRewardedAdapter;
import adcore.TradPlusAdsHolder;
import adcore.TradPlusAdsCache;
import adcore.TradPlusSdkManager;
import callback.RewardedRequestCallback;
import config.AdNetworkConfig;
import config.AdPlatConfig;
import config.AdzConfig2;
import util.AdNetworkUtil;
import util.AppPurchaseReporter;
import util.LogUtil;
import util.VirIdsManager;
import bidding.ChildAdManager;
import app.channel.DateFormatUtil;
import sdkinit.SdkInitHelper.SdkInitCallback;

/**
 * Tradplus C2S 激励视频适配器
 */
public class TradPlusC2SRewardAdapter extends BaseRewardedAdapter {
    public static final int ADPLAT_C2S_ID = 284;// 广告平台id
    private static final String TAG = "------Tradplus C2S Video ";
    /**
     * Pid from startRequestAd; it is used for the TPReward, the cache key, the VirIds lookup and
     * the child price.
     */
    private String mPid;
    /**
     * Set in notifyAdLoad and used by startShowAd and getFloorPrice for price bookkeeping.
     */
    private String childPlacementId; // 拿到子平台adsourceId对应的placementId
    private AdNetworkConfig mVirIds;
    private TPReward tpReward;
    /**
     * Set only when getFloorPrice replaces a bid with the floor; returned by getAdNetworkName.
     */
    private String adNetWorkName = "";
    private String loadNetWorkName = ""; // 请求广告成功后对应的广告平台名称
    private boolean isStartLoad; // 是否开始请求
    private boolean isCacheInstance; // 是否是使用的缓存
    /**
     * Cleared at each request start and filled only for sub networks; getExtraReportParameter
     * returns this same map.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>(); // 自定义上报参数


    public TradPlusC2SRewardAdapter(Context context, AdPlatConfig adPlat, AdzConfig2 adzConfig, RewardedRequestCallback callback) {
        super(context, adPlat, adzConfig, callback);
    }


    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds ");
        String[] keys = adPlatConfig.adIdVals.split(",");
        if (keys.length < 2) {
            return false;
        }
        String pid = keys[1];
        log("pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        // Built the same way as the key under which requestC2STimeOut parks an instance.
        TradPlusAdsHolder cacheInstance = TradPlusAdsCache.getTradplusAds(pid + "_" + getPlatAdzCodeAdzTypeKey());
        if (cacheInstance == null) return false;
        // True only when a parked instance exists and has not finished loading.
        return !cacheInstance.isLoadAds();
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpReward != null) {
            tpReward.onDestroy();
            tpReward = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        // Cleared so that fields from a previous sub-network fill do not carry over to this
        // request.
        extraReportParameter.clear();
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String[] keys = adPlatConfig.adIdVals.split(",");
        if (keys.length < 2) {
            return false;
        }
        String appKey = keys[0];
        String pid = keys[1];
        log("appkey : " + appKey);
        log("pid : " + pid);
        mPid = pid;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
            return false;
        }
        TradPlusSdkManager.getInstance().initSDK(ctx, appKey, new SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                // isTimeOut is held by the base adapter; once it is set, a late init success
                // starts nothing.
                if (!isTimeOut) {
                    log("onInitSucceed");
                    String cacheKey = pid + "_" + getPlatAdzCodeAdzTypeKey();
                    TradPlusAdsHolder cacheInstance = TradPlusAdsCache.getTradplusAds(cacheKey);
                    // With no parked instance a fresh load starts; a parked and loaded instance
                    // with a TPReward is reused; a parked instance still loading is left in the
                    // cache and no new load starts.
                    if (cacheInstance == null) {
                        loadAd();
                    } else {
                        if (cacheInstance.isLoadAds()) {
                            if (cacheInstance.getTpReward() != null) {
                                useCachedMaterial(cacheKey, cacheInstance);
                            }
                        }
                    }
                }
            }

            @Override
            public void onInitFail(Object o) {
                // Init failure is reported with -999 whether or not the request has timed out.
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    private void loadAd() {
        log("start load");
        // Marks that a TPReward exists, which allows requestC2STimeOut to park it.
        isStartLoad = true;
        tpReward = new TPReward(ctx, mPid);
        tpReward.setAdListener(tpAdListener);
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
        tpReward.loadAd();
    }

    private void useCachedMaterial(String key, TradPlusAdsHolder instance) {
        log("存在缓存，直接使用");
        isCacheInstance = true;
        // Removed from the cache before use, so the same instance is not handed out twice.
        TradPlusAdsCache.removeTradplusAds(key);
        // Restores the start time of the original request, so timing covers the first load.
        setStartRotaRequestTime(instance.getStartRotaRequestTime());
        tpReward = instance.getTpReward();
        // The listener is pointed at this adapter so that show, click and close events arrive
        // here.
        tpReward.setAdListener(tpAdListener);
        // The stored ad info goes through the same pricing path as a live onAdLoaded.
        notifyAdLoad(instance.getAdInfo());
    }

    @Override
    public boolean isLoaded() {
        return tpReward != null && tpReward.isReady();
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        ChildAdManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpReward != null && tpReward.isReady()) {
                    tpReward.showAd((Activity) ctx, "");
                }
            }
        });
    }

    public RewardAdListener tpAdListener = new RewardAdListener() {
        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            log(" onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            log(" onAdVideoError");
            // Records whether a main network failed to show, then passes on the SDK's error code
            // and message.
            setShowFailMainPlat(AdNetworkUtil.isTradPlusMainNetworkNames(tpAdInfo.adSourceName));
            notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
        }

        @Override
        public void onAdReward(TPAdInfo tpAdInfo) {
            log(" onAdRewarded");
            // Both reward and completion are notified from the single reward callback.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            log(" onAdClosed");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            log(" onAdLoaded ");
            notifyAdLoad(tpAdInfo);
        }

        @Override
        public void onAdFailed(TPAdError tpAdError) {
            String errorMsg = " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
            log(errorMsg);
            notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
        }

        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            log(" onAdImpression");
            notifyVideoStarted();
            // ecpm is a per-mille price, so it is divided by 1000, for example 2.5 gives 0.0025;
            // when that is not positive the adapter's price is reported instead.
            double revenue = DateFormatUtil.toDouble(tpAdInfo.ecpm, 0) / 1000;
            reportAdRevenue(tpAdInfo, revenue > 0 ? revenue : getAdPrice());
        }
    };

    /**
     * 广告加载完成，根据ecpm与子平台价格计算出价并上报
     */
    private void notifyAdLoad(TPAdInfo tpAdInfo) {
        // A missing ad info, for example from a cached holder, is reported as a request failure
        // with -999.
        if (tpAdInfo == null) {
            notifyRequestAdFail(-999, "");
        } else {
            log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName + " adSourceId " + tpAdInfo.adSourceId + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork);
            childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            mVirIds = VirIdsManager.getInstance().getTpVirIdsByUnionId(childPlacementId, mPid);
            double ecpm = DateFormatUtil.toDouble(tpAdInfo.ecpm, 0);
            double childPrice = getChildPrice(tpAdInfo);
            // The bid uses the higher of the reported ecpm and the stored child price; for example
            // ecpm 3 and child price 5 give 5, so bidPrice is 0.005.
            ecpm = Math.max(ecpm, childPrice);
            double bidPrice = ecpm / 1000;
            // A bid at or below floorPrice is handed to getFloorPrice, which raises it to the
            // floor only for network ids "1" and "2".
            if (bidPrice <= floorPrice) {
                bidPrice = getFloorPrice(tpAdInfo.adNetworkId, bidPrice);
            }
            loadNetWorkName = tpAdInfo.adSourceName;
            setBidPlatformId(loadNetWorkName);
            notifyRequestAdSuccess(bidPrice);
            reportUnionBidRequestSuccess(bidPrice);
        }
    }

    /**
     * 开启bidding线下相关参数设置
     *
     * @param advName 广告平台，在此补充tp通用联运下返回的子广告平台逻辑
     */
    private void setBidPlatformId(String advName) {
        // A main network only turns on data reporting; any other network is treated as a sub
        // platform whose bidding report and extra parameters come from mVirIds.
        if (AdNetworkUtil.isTradPlusMainNetworkNames(advName)) {
            // 不是子广告平台，走tp自己的逻辑
            canReportData = true;
        } else {
            canReportData = false;
            // Without VirIds bidding is not reported and no extra parameters are added.
            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }
            // Bidding is reported only when the VirIds bidding value is exactly 1.
            if (mVirIds.bidding == 1) { // 开启了bidding
                canReportBidding = true;
            } else {
                canReportBidding = false;
            }
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);

            extraReportParameter.put("isSubPlat", 6);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    private double getFloorPrice(String adnetWorkId, double bidPrice) {
        // For ids "1" and "2" the original bid is reported as a filled-value event before it is
        // replaced by floorPrice; the id is kept in adNetWorkName.
        if ("2".equalsIgnoreCase(adnetWorkId) || "1".equalsIgnoreCase(adnetWorkId)) {
            reportFilledValueEvent(adnetWorkId, childPlacementId, bidPrice);
            adNetWorkName = adnetWorkId;
            bidPrice = floorPrice;
        }
        return bidPrice;
    }

    private double getChildPrice(TPAdInfo tpAdInfo) {
        double result = 0;
        // A child price is looked up only for network id "2"; any other network gets 0, so its
        // ecpm alone decides the bid.
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)) {
            String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            result = ChildAdManager.getInstance().getChildPrice(placementId, mPid);
        }
        return result;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }


    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " tpReward " + tpReward);
        // Parks only a load that was started; the holder keeps the start time so useCachedMaterial
        // can restore it.
        if (isStartLoad && tpReward != null) {
            String cacheKey = mPid + "_" + getPlatAdzCodeAdzTypeKey();
            TradPlusAdsHolder instance = new TradPlusAdsHolder(cacheKey, tpReward);
            instance.setStartRotaRequestTime(getStartRotaRequestTime());
            TradPlusAdsCache.putTradplusAds(cacheKey, instance);
        }
    }

    /**
     * 获得子平台的渠道号、app id及广告位id等
     */
    @Override
    public AdNetworkConfig getAdNetworkConfig() {
        return mVirIds;
    }

    /**
     * 获得子平台渠道名称
     */
    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    /**
     * 传递自定义上报参数
     */
    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public int getMediationType() {
        return 6;
    }

    public void reportAdRevenue(TPAdInfo tpAdInfo, double revenue) {
        // The negated comparison also skips NaN as well as zero and negative revenue.
        if (tpAdInfo == null || !(revenue > 0)) {
            return;
        }
        String platform = tpAdInfo.adSourceName;
        AppPurchaseReporter.PurchaseInfo info = new AppPurchaseReporter.PurchaseInfo(revenue, adPlatConfig.platId, adzConfig.adzCode, platform);
        info.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
        info.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        info.setSecond_price_max(getMaxSecondPrice());
        info.setSecond_price_backup(getMaxSecondPriceBackUp());
        AppPurchaseReporter.getInstance().reportTradplusAppPurchase(info);
        // Revenue is scaled by one million before formatting, so 0.0025 becomes 2500.
        String priceStr = DateFormatUtil.format(revenue * 1000000);
        // Main networks report through reportAdvPrice, sub networks other than "Max" report
        // through ChildAdManager, and the union report is sent in every case.
        if (AdNetworkUtil.isTradPlusMainNetworkNames(platform)) {
            reportAdvPrice(priceStr, 1);
        } else {
            if (!TextUtils.equals(platform, "Max")) {
                String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                ChildAdManager.getInstance().reportPrice(placementId, priceStr, mPid);
            }
        }
        reportUnionAdvPrice(priceStr);
    }
}
