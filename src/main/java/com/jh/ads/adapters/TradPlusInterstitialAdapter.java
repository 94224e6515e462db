/*
 * Loads and shows TradPlus interstitial ads for one ad platform slot and reports their price and
 * revenue. startRequestAd reads "appKey,pid" from adIdVals, initializes the TradPlus SDK, and on
 * success builds a TPInterstitial whose listener forwards load, show, click and close events to
 * the base adapter. On load the price is taken as the larger of the SDK eCPM and a child-network
 * price, divided by 1000, and may then be replaced by a floor price. mPid, childPlacementId, ecpm
 * and adNetWorkName are set during loading and read later when showing and reporting revenue, so
 * startRequestAd must complete a load before startShowAd.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import adcore.BaseInterstitialAdapter;
import adcore.TradPlusSdkManager;
import config.AdNetworkConfig;
import config.AdPlatConfig;
import config.AdzConfig2;
import callback.InterstitialRequestCallback;
import util.AdNetworkUtil;
import util.AppPurchaseReporter;
import util.LogUtil;
import bidding.ChildAdManager;
import sdkinit.SdkInitHelper;
import app.channel.DateFormatUtil;

public class TradPlusInterstitialAdapter extends BaseInterstitialAdapter {
    private static final String TAG = "------Tradplus Inter ";
    private String mPid;
    private TPInterstitial tpInterstitial;
    /**
     * Holds the price after dividing the SDK value by 1000; reset to 0 each time the SDK
     * initializes for a new load.
     */
    private double ecpm = 0;
    /**
     * Set only by getFloorPrice for networks "1" and "2"; otherwise it stays at the empty string
     * set at the start of each load.
     */
    private String adNetWorkName = "";
    private String loadNetWorkName = "";
    private String childPlacementId;
    private AdNetworkConfig adNetworkConfig;

    public static final int ADPLAT_ID = 744;

    public TradPlusInterstitialAdapter(Context context, AdPlatConfig adPlatConfig,
                                       AdzConfig2 adzConfig, InterstitialRequestCallback interstitialRequestCallback) {
        super(context, adPlatConfig, adzConfig, interstitialRequestCallback);
    }

    /**
     * Returns a child price only when adNetworkId is "2", looked up by the TradPlus placement id
     * together with mPid, so startRequestAd must have set mPid; any other network gives 0.
     */
    private double getChildPrice(TPAdInfo tpAdInfo) {
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)) {
            String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            return ChildAdManager.getInstance().getChildPrice(placementId, mPid);
        }

        return 0;
    }

    /**
     * For networks "1" and "2", reports the fill value and returns floorPrice when bidding or the
     * configured price otherwise; any other network keeps the TradPlus price. Example: configured
     * price 0.5, price 0.3, network "2", not bidding gives 0.5; network "3" gives 0.3.
     */
    private double getFloorPrice(String network, double tradplusPrice) {
        double returnFloorPrice = isBidding() ? floorPrice : adPlatConfig.price;
        if ("2".equalsIgnoreCase(network) || "1".equalsIgnoreCase(network)) {
            // rt回传
            reportFilledValueEvent(network, childPlacementId, tradplusPrice);

            adNetWorkName = network;
            return returnFloorPrice;
        }
        return tradplusPrice;
    }

    private void log(String log) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + log);
    }

    /**
     * Data reporting is allowed only for TradPlus main network names, and for those a request
     * report is sent immediately.
     */
    private void setWFPlatformId(String adSource) {
        if (AdNetworkUtil.isTradPlusMainNetworkNames(adSource)) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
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
    public double getSDKPrice() {
        // Negative prices are reported as 0.
        if (ecpm > 0) {
            return ecpm;
        }
        return 0;
    }

    @Override
    public boolean isLoaded() {
        // Null before the first successful init and after onFinishClearCache, which both read as
        // not loaded.
        if (tpInterstitial != null) {
            return tpInterstitial.isReady();
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroying and then nulling the instance makes isLoaded false until the next load builds
        // a new TPInterstitial.
        if (tpInterstitial != null) {
            tpInterstitial.onDestroy();
            tpInterstitial = null;
        }
    }

    @Override
    public AdNetworkConfig getAdNetworkConfig() {
        return adNetworkConfig;
    }

    public void reportAdRevenue(TPAdInfo tpAdInfo, double adRevenue) {
        // The negated comparison also rejects NaN as well as zero and negative revenue.
        if (tpAdInfo == null || !(adRevenue > 0)) {
            return;
        }

        String sourceName = tpAdInfo.adSourceName;
        AppPurchaseReporter.PurchaseInfo purchaseInfo = new AppPurchaseReporter.PurchaseInfo(adRevenue, adPlatConfig.platId, adzConfig.adzCode, sourceName);
        purchaseInfo.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
        purchaseInfo.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        purchaseInfo.setSecond_price_max(getMaxSecondPrice());
        purchaseInfo.setSecond_price_backup(getMaxSecondPriceBackUp());
        AppPurchaseReporter.getInstance().reportTradplusAppPurchase(purchaseInfo);

        // Revenue is scaled by one million before formatting, e.g. 0.002 becomes 2000.
        String priceMicros = DateFormatUtil.format(1000 * 1000 * adRevenue);
        // Main networks report an advertiser price, sources named exactly "Max" report neither
        // price, and all other sources report a child price by placement; the union price is
        // reported in every case.
        if (AdNetworkUtil.isTradPlusMainNetworkNames(sourceName)) {
            reportAdvPrice(priceMicros, 1);
        } else if (!TextUtils.equals(sourceName, "Max")) {
            String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            ChildAdManager.getInstance().reportPrice(placementId, priceMicros, mPid);
        }

        reportUnionAdvPrice(priceMicros);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Fewer than two comma-separated parts fails the request; any parts after the second are
        // ignored.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }

        String appKey = ids[0];
        String pid = ids[1];
        log("appkey : " + appKey);
        log("pid : " + pid);

        // mPid is stored before the emptiness checks, so a request that then fails still
        // overwrites it.
        mPid = pid;

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Initialization is asynchronous: returning true only means the request started, and the
        // outcome arrives through the notify callbacks, with an init failure reported as -999.
        TradPlusSdkManager.getInstance().initSDK(this.ctx, appKey, new SdkInitHelper.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {

                log("start load");
                // Clears the state of any previous load so a stale price, network name or config
                // does not carry over.
                adNetworkConfig = null;
                ecpm = 0;
                adNetWorkName = "";
                tpInterstitial = new TPInterstitial((Activity) ctx, pid);
                tpInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(TPAdInfo tpAdInfo) {
                        // Callbacks that arrive after a timeout or once the activity is finishing
                        // are ignored.
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }

                        if (tpAdInfo == null) {
                            notifyRequestAdFail(-999, "");
                            return;
                        }

                        log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName + " adSourceId " + tpAdInfo.adSourceId + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork);

                        // An unparsable eCPM becomes 0. Example: ecpm "1.2" and a child price of
                        // 2.0 give allPrice 2.0 and ecpm 0.002.
                        double ecpmPrice = DateFormatUtil.parseDouble(tpAdInfo.ecpm, 0);
                        double childPrice = getChildPrice(tpAdInfo);
                        double allPrice = Math.max(ecpmPrice, childPrice);
                        ecpm = allPrice / 1000;

                        // childPlacementId is read later by getFloorPrice for fill reporting and
                        // by startShowAd to save the bidding price.
                        childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                        loadNetWorkName = tpAdInfo.adSourceName;
                        adNetworkConfig = ChildAdManager.getInstance().getChildConfig(mPid, childPlacementId);
                        // Runs before notifyRequestAdSuccess so the reporting flag is already set
                        // when success is announced.
                        setWFPlatformId(tpAdInfo.adSourceName);

                        // The floor substitution applies only when the computed price is at or
                        // below the configured price.
                        if (ecpm <= adPlatConfig.price) {
                            ecpm = getFloorPrice(tpAdInfo.adNetworkId,  ecpm);
                        }

                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onAdImpression(TPAdInfo tpAdInfo) {
                        log("onAdImpression");
                        notifyShowAd();
                        // 通过 sdk 获取
                        double revenue = DateFormatUtil.parseDouble(tpAdInfo.ecpm, 0) / 1000;
                        if (!(revenue > 0)) {
                            revenue = getAdPrice();
                        }
                        reportAdRevenue(tpAdInfo, revenue);
                    }

                    @Override
                    public void onAdClosed(TPAdInfo tpAdInfo) {
                        log("onAdClosed");
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdClicked(TPAdInfo tpAdInfo) {
                        log("onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                        log("onAdVideoError");
                        setShowFailMainPlat(AdNetworkUtil.isTradPlusMainNetworkNames(tpAdInfo.adSourceName));
                        notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                    }

                    @Override
                    public void onAdVideoStart(TPAdInfo tpAdInfo) {

                    }

                    @Override
                    public void onAdFailed(TPAdError tpAdError) {
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        String info = " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
                        log(info);
                        // A request report is sent on every load failure, whereas on success it is
                        // sent only for main networks through setWFPlatformId.
                        reportRequestAd();
                        notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                    }

                    @Override
                    public void onAdVideoEnd(TPAdInfo tpAdInfo) {

                    }
                });
                // The union request and rota request time are recorded immediately before loadAd
                // starts the load.
                reportUnionRequest();
                setRotaRequestTime();
                tpInterstitial.loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail");
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // The bidding price is saved on the calling thread before the show is posted to the UI
        // thread.
        ChildAdManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread because the ad may have been cleared
                // or may have expired since the post.
                if (tpInterstitial != null && tpInterstitial.isReady()) {
                    log(" showInterstitial ");
                    tpInterstitial.showAd((Activity) ctx, "");
                }
            }
        });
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
