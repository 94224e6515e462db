/*
 * Wraps a TradPlus TPBanner as either a waterfall or a client-side bidding banner, chosen by
 * isBidding. startRequestAd reads the app key and placement id, requires an initialized SDK,
 * creates the banner with a listener, and sends the matching request reports before loading. On
 * load, the listener derives a per-impression price from the reported eCPM and any child price and
 * may raise it to the floor. It also sets which ids data is reported under, using virtual ids for
 * non-main networks when bidding. Impressions feed revenue reporting, and startShowAd records
 * bidding prices before moving the banner into the slot on the UI thread.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

import java.util.HashMap;

import adcore.BaseBannerAdapter;
import adcore.TradPlusSdkManager;
import bidding.ChildAdManager;
import callback.BannerAdCallback;
import app.channel.DateFormatUtil;
import config.AdNetworkConfig;
import config.AdPlatConfig;
import config.AdzConfig2;
import util.AppPurchaseReporter;
import util.AppPurchaseReporter.PurchaseInfo;
import util.LogUtil;
import util.AdNetworkUtil;
import util.VirIdsManager;

public class TradPlusBanner extends BaseBannerAdapter {
    public static final int ADPLAT_ID = 744;
    public static final int ADPLAT_C2S_ID = 284;
    private TPBanner tpBanner;
    /**
     * Virtual id config looked up for the child placement on each load; used only when a bidding
     * fill comes from a non-main network.
     */
    private AdNetworkConfig mVirIds;
    /**
     * Set only when getFloorPrice substitutes the floor for network id "1" or "2"; otherwise it
     * stays empty, and it is reset on every request.
     */
    private String adNetWorkName = "";
    /**
     * Price per single impression, i.e. the network eCPM divided by 1000.
     */
    private double ecpm = 0.0d;
    private String mPid;
    /**
     * Cleared at each request and filled only by setBidPlatformId; getExtraReportParameter hands
     * out this same map.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    private String childPlacementId;

    public TradPlusBanner(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, BannerAdCallback bannerAdCallback) {
        super(viewGroup, context, adPlatConfig, adzConfig, bannerAdCallback);
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public int getMediationType() {
        return 6;
    }

    @Override
    public double getSDKPrice() {
        // Negative prices read as 0; the field is also 0 before a load completes.
        return ecpm > 0 ? ecpm : 0;
    }

    private void log(String msg) {
        // The tag separates bidding lines from waterfall lines in the debug log.
        String tag = isBidding() ? ("------Tradplus C2S Banner ") : ("------Tradplus Banner ");
        LogUtil.LogDByDebug(adPlatConfig.platId + tag + msg);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Removes and destroys the banner; the field keeps its reference until the next request
        // creates a new TPBanner.
        if (rootView != null && tpBanner != null) {
            rootView.removeView(tpBanner);
            tpBanner.onDestroy();
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        extraReportParameter.clear();
        String[] ids = adPlatConfig.adIdVals.split(",");
        // Needs at least the app key and the placement id; because split drops trailing empty
        // strings, "key," fails here.
        if (ids.length < 2) {
            return false;
        }
        String appkey = ids[0];
        String pid = ids[1];
        log("appkey : " + appkey);
        log("pid : " + pid);
        // Kept in a field so child-price lookups and reports outside this method use the same
        // placement id.
        mPid = pid;

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not initialized, this call only starts initialization with the app key
        // and the request reports failure; a later request does the load.
        if (!TradPlusSdkManager.getInstance().isInit()) {
            TradPlusSdkManager.getInstance().initSDK(ctx, appkey, null);
            return false;
        }
        log("start load");
        // Reset before loading so an earlier fill's price or network name never carries into this
        // one.
        adNetWorkName = "";
        ecpm = 0;
        tpBanner = new TPBanner((Activity) ctx);
        tpBanner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                log(" onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                log(" onAdImpression ");
                notifyShowAd();
                // Converts eCPM per thousand into price per impression: "3.2" becomes 0.0032. A
                // value that is not positive falls back to getAdPrice.
                double revenue = DateFormatUtil.toDouble(tpAdInfo.ecpm, 0.0) / 1000.0;
                if (!(revenue > 0)) {
                    revenue = getAdPrice();
                }
                reportAdRevenue(tpAdInfo, revenue);
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                log(" onAdClosed ");
            }

            @Override
            public void onAdLoaded(TPAdInfo info) {
                // A null info is reported as a failure with code -999 and an empty message.
                if (info == null) {
                    notifyRequestAdFail(-999, "");
                    return;
                }
                log(" onAdLoaded adSourceName " + info.adSourceName + " adSourceId " + info.adSourceId + " ecpm " + info.ecpm +
                        " isBiddingNetwork " + info.isBiddingNetwork);
                // childPlacementId must be set here, before getFloorPrice runs, because that
                // method reports with it.
                childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(info, adzConfig.adzType);
                mVirIds = VirIdsManager.getInstance().getTpVirIdsByUnionId(childPlacementId, pid);

                double price = DateFormatUtil.toDouble(info.ecpm, 0.00);
                double childPrice = getChildPrice(info);
                // Worked example: info.ecpm "1.8" and a child price of 2.4 for network "2" give a
                // max of 2.4, so ecpm becomes 0.0024 per impression.
                ecpm = Math.max(price, childPrice) / 1000;
                if (isBidding()) {
                    // Bidding compares against floorPrice, waterfall against adPlatConfig.price.
                    // With a floor of 0.003 and ecpm 0.0024 from network "2", getFloorPrice
                    // returns 0.003; from any other network id, 0.0024 is kept.
                    if (ecpm <= floorPrice) {
                        ecpm = getFloorPrice(info.adNetworkId, ecpm);
                    }
                    setBidPlatformId(info.adSourceName);
                    // Bidding passes the price along with the success notice and to the union bid
                    // report; waterfall success carries no price.
                    notifyRequestAdSuccess(ecpm);
                    reportUnionBidRequestSuccess(ecpm);
                } else {
                    if (ecpm <= adPlatConfig.price) {
                        ecpm = getFloorPrice(info.adNetworkId, ecpm);
                    }
                    setWFPlatformId(info.adSourceName);
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                int code = tpAdError.getErrorCode();
                String msg = tpAdError.getErrorMsg();
                String error = " onAdLoadFailed 请求失败 code:" + code +
                        " msg " + msg;
                log(error);
                // In waterfall mode the request report is sent here on failure, and on success
                // only for main networks through setWFPlatformId; in bidding mode this listener
                // never sends it.
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }

            @Override
            public void onBannerRefreshed() {
                log(" onBannerRefreshed ");
            }

            @Override
            public void onAdShowFailed(TPAdError tpAdError, TPAdInfo info) {
                log(" onAdShowFailed ");
                // Whether the failing source is a main TradPlus network decides how the show
                // failure is attributed.
                setShowFailMainPlat(AdNetworkUtil.isTradPlusMainNetworkNames(info.adSourceName));
                notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }
        });

        // Request reports are sent before loadAd, so they precede any callback from this load.
        if (isBidding()) {
            reportChildBidRequest();
            reportUnionBidRequest();
        } else {
            reportUnionRequest();
        }
        log("isOpenAutoRefresh : " + tpBanner.isOpenAutoRefresh());
        // The rotation request time is stamped just before the load starts.
        setRotaRequestTime();
        tpBanner.loadAd(pid);
        return true;
    }

    private double getChildPrice(TPAdInfo info) {
        double price = 0.0;
        // Only network id "2" has a child price; every other network contributes 0, so the max
        // falls back to the reported eCPM.
        if ("2".equalsIgnoreCase(info.adNetworkId)) {
            String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(info, adzConfig.adzType);
            price = ChildAdManager.getInstance().getChildPrice(placementId, mPid);
        }
        return price;
    }

    private double getFloorPrice(String adNetworkId, double price) {
        // Only network ids "2" and "1" are raised. They get a filled-value report with the
        // below-floor price, their id is stored as the network name, and the floor replaces the
        // price. Other ids return the price unchanged.
        double pricefloor = isBidding() ? floorPrice : adPlatConfig.price;
        if ("2".equalsIgnoreCase(adNetworkId) || "1".equalsIgnoreCase(adNetworkId)) {
            reportFilledValueEvent(adNetworkId, childPlacementId, price);
            adNetWorkName = adNetworkId;
            price = pricefloor;
        }
        return price;
    }

    /**
     * 竞价聚合上报的判断，非TradPlus主渠道时使用虚拟id上报
     *
     * @param adSourceName adSourceName
     */
    private void setBidPlatformId(String adSourceName) {
        // Main TradPlus networks report as this platform. Other networks switch that off and, if
        // virtual ids exist, report bidding only when their bidding flag is 1, with the virtual
        // ids placed in extraReportParameter. Without virtual ids nothing is added and bidding
        // reports stay off.
        if (AdNetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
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
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 6);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);

        }
    }

    /**
     * 瀑布流聚合上报的判断
     *
     * @param adSourceName adSourceName
     */
    private void setWFPlatformId(String adSourceName) {
        // Waterfall mode turns on data reporting and sends the request report only for main
        // networks; non-main fills report nothing here.
        if (AdNetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    public void reportAdRevenue(TPAdInfo tpAdInfo, double price) {
        // !(price > 0) also rejects NaN, so only a positive price produces any report.
        if (tpAdInfo == null || !(price > 0)) {
            return;
        }
        String adSourceName = tpAdInfo.adSourceName;
        PurchaseInfo purchaseInfo = new PurchaseInfo(price, adPlatConfig.platId, adzConfig.adzCode, adSourceName);
        purchaseInfo.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
        purchaseInfo.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        purchaseInfo.setSecond_price_max(getMaxSecondPrice());
        purchaseInfo.setSecond_price_backup(getMaxSecondPriceBackUp());
        AppPurchaseReporter.getInstance().reportTradplusAppPurchase(purchaseInfo);

        // Scaled by one million: 0.0032 per impression becomes 3200 before formatting.
        String priceValue = DateFormatUtil.format(price * 1000000);
        // Main networks report the price directly, and non-main networks other than "Max" report
        // it against their child placement. The union report follows in every case that passes the
        // guard.
        if (AdNetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
            reportAdvPrice(priceValue, 1);
        } else if (!TextUtils.equals(adSourceName, "Max")) {
            String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            ChildAdManager.getInstance().reportPrice(placementId, priceValue, mPid);
        }
        reportUnionAdvPrice(priceValue);
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // The bidding outcome is saved for the child placement before showing, on the calling
        // thread.
        ChildAdManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" showBannerView");
                if (tpBanner != null) {
                    // An Android View may have only one parent, so the banner is detached from any
                    // earlier container before addAdView, which would otherwise throw.
                    ViewGroup parent = (ViewGroup) tpBanner.getParent();
                    if (parent != null) {
                        parent.removeView(tpBanner);
                    }
                    addAdView(tpBanner);
                }
            }
        });
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }
}
