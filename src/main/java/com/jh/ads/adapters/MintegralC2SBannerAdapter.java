/*
 * Serves a Mintegral client-side-bidding banner through the base banner adapter. preLoadBid reads
 * the unit id from the config and initializes the SDK on first use. Otherwise it starts a bid,
 * reports the price to the base class and keeps the response in responsed. startRequestAd then
 * builds the MBBannerView on the UI thread, sized by screen orientation, and loads it from that
 * response's bid token. The banner listener forwards load, impression, click and close events to
 * the base class. startShowAd adds the view to the container, receiveBidResult sends a win or loss
 * notice for the stored response, and onResume and onPause pass through to the view.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import adcore.BaseBannerAdapter;
import adcore.MintegralSdkManager;
import bidding.BidRequest;
import callback.BannerAdCallback;
import config.AdPlatConfig;
import config.AdzConfig2;
import core.ActivityStack;
import util.LogUtil;
import app.channel.DimenUtils;

import java.util.Map;

public class MintegralC2SBannerAdapter extends BaseBannerAdapter {

    public static final int ADPLAT_C2S_ID = 326;// 平台id，用来标识这个Adapter
    /**
     * Created inside startRequestAd's UI-thread runnable, so it can still be null just after that
     * method returns; each use checks for null.
     */
    private MBBannerView mMBBannerView;
    /**
     * Set only by a valid bid in preLoadBid. startRequestAd loads from its token, and
     * receiveBidResult sends notices through it.
     */
    private BidResponsed responsed;
    public MintegralC2SBannerAdapter(ViewGroup adContainer, Context ctx, AdPlatConfig cfg, AdzConfig2 adzCfg, BannerAdCallback listener) {
        super(adContainer, ctx, cfg, adzCfg, listener);
    }

    @Override
    public void onResume() {
        if (mMBBannerView != null)
            mMBBannerView.onResume();
    }

    @Override
    public void onPause() {
        if (mMBBannerView != null)
            mMBBannerView.onPause();
    }

    /**
     * Third value of adIdVals. It is assigned in preLoadBid and read by the banner init in
     * startRequestAd.
     */
    public String mUnitid;

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        // The release is posted to the UI thread, the same thread that creates the view.
        if (ctx != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMBBannerView != null)
                        mMBBannerView.release();
                }
            });
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // Expects "appid,appkey,unitid"; with fewer than three values the request is refused.
        String[] adIds = adPlatConfig.adIdVals.split(",");

        if (adIds.length < 3)
            return false;
        String appid = adIds[0];
        String appkey = adIds[1];
        String unitid = adIds[2];
        log(" unitid: " + unitid);

        if (TextUtils.isEmpty(appid)
                || TextUtils.isEmpty(unitid))
            return false;
        if (ctx == null || ((Activity) ctx).isFinishing() ) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The screen width and height are read through ActivityStack's context and
                // compared to choose between the landscape and portrait sizes.
                int width = DimenUtils.getScreenWidth(ActivityStack.getContext());
                int height = DimenUtils.getScreenHeight(ActivityStack.getContext());
                mMBBannerView = new MBBannerView(ctx);

                // Landscape uses a fixed 320 by 50 size. Portrait uses the full screen width by
                // 56dp converted to pixels, which is the same size sent in the bid request.
                if (width>height) {
                    mMBBannerView.init(new BannerSize(4, 320, 50), "",  mUnitid);
                } else {
                    mMBBannerView.init(new BannerSize(5,
                            DimenUtils.getScreenWidth(ctx),
                            DimenUtils.dip2px(ctx, 56.0f)),
                            "", mUnitid);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                // 不需要自动刷新
                mMBBannerView.setRefreshTime(0);
                mMBBannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void closeFullScreen(MBridgeIds mbridgeIds) {

                        log("banner closeFullScreen");
                    }

                    // 加载成功回调
                    @Override
                    public void onLoadSuccessed(MBridgeIds mbridgeIds) {

                        log("onLoadSuccessed");
                        // Success is reported first, and then the view's request id is recorded as
                        // the creative id.
                        notifyRequestAdSuccess();
                        String creativeId = mMBBannerView.getRequestId();
                        log("creativeId:" + creativeId);
                        setCreativeId(creativeId);
                    }

                    // 加载失败回调
                    @Override
                    public void onLoadFailed(MBridgeIds mbridgeIds, String message) {

                        log("onLoadFailed: " + message);
                        // Load failures carry the fixed code -999 together with the SDK message.
                        notifyRequestAdFail(-999, message);
                    }

                    // 广告展示回调
                    @Override
                    public void onLogImpression(MBridgeIds mbridgeIds) {

                        log("onLogImpression");
                        notifyShowAd();
                    }

                    // 广告被点击回调
                    @Override
                    public void onClick(MBridgeIds mbridgeIds) {

                        log("banner Clicked");
                        notifyClickAd();
                    }

                    @Override
                    public void showFullScreen(MBridgeIds mbridgeIds) {

                        log("banner showFullScreen");
                    }


                    @Override
                    public void onLeaveApp(MBridgeIds mbridgeIds) {

                        log("banner onLeaveApp");
                    }

                    // 广告关闭回调
                    @Override
                    public void onCloseBanner(MBridgeIds mbridgeIds) {

                        log(" onCloseBanner");
                        notifyCloseAd();
                    }
                });
                // A load is issued only when a bid response is stored; without one the view is
                // configured but stays unloaded.
                if (mMBBannerView != null && responsed != null) {
                    // 加载广告
                    mMBBannerView.loadFromBid(responsed.getBidToken());
                }
            }
        });

        // True once the config and context pass their checks; the load result arrives through the
        // banner listener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mMBBannerView != null) {
                        addAdView(mMBBannerView);
                    }
                }
            });
        }
    }

    @Override
    public boolean isPreLoadBid() {
        // Returns true so the base class treats this adapter as one that bids through preLoadBid.
        return true;
    }

    @Override
    public BidRequest preLoadBid() {

        log(" preLoadBid");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 3)
            return null;
        mUnitid = adIds[2];

        if (TextUtils.isEmpty(mUnitid) ) {
            return null;
        }
        if (ctx == null || ((Activity) ctx).isFinishing() ) {
            return null;
        }
        // If the SDK is not yet initialized, init starts with the whole adIdVals string and no
        // callback, and this round returns no bid. A later preLoadBid call can bid once init has
        // finished.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The bid is sized as screen width by 56dp in pixels, the same size as the portrait
        // banner.
        BannerBidRequestParams bannerBidRequestParams = new BannerBidRequestParams("", mUnitid,
                DimenUtils.getScreenWidth(ctx), DimenUtils.dip2px(ctx, 56.0f));

        BidManager bidManager = new BidManager(bannerBidRequestParams);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {

                log("onFailed msg " + msg);
                // A failed bid is reported as price 0.
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {

                log("onSuccessed bidResponsed " + bidResponsed);

                if (bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken()) || TextUtils.isEmpty(bidResponsed.getPrice())) {
                    notifyBidPrice(0);
                    return;
                }
                // The price string is divided by 1000; for example, "2500" becomes 2.5.
                double bidPrice = Double.parseDouble(bidResponsed.getPrice()) / 1000;
                // Stored only after the token and price checks pass, so startRequestAd and
                // receiveBidResult see only a usable response.
                responsed = bidResponsed;
                notifyBidPrice(bidPrice);
            }
        });

        bidManager.bid();// 请求RTB
        // The non-null return, unlike the null returns above, shows that the bid started; the
        // price arrives later through notifyBidPrice.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean win, double price, String lossType, Map<String, Object> extra) {
        super.receiveBidResult(win, price, lossType, extra);
        // With no stored response there is no bidder to notify.
        if (responsed == null) {
            return;
        }
        if (win) {
            responsed.sendWinNotice(ctx);
        } else {
            // Every loss is reported with bidPriceNotHighest, whatever lossType says.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }


    /**
     * 打印渠道相关的log
     */
    private void log(String str) {

        // Debug-only log, prefixed with the platform id.
        str = adPlatConfig.platId + "------Mintegral C2S Banner " + str;
        LogUtil.LogDByDebug(str);
    }

}
