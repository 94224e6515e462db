/*
 * Requests and shows a banner through an AdvBanner view, reporting each outcome through the base
 * adapter's notify methods. startRequestAd reads the app id and pid from the config, resolves a
 * sub-platform api id and posts loadAd to the UI thread. mAdvDelegate keeps the returned view in
 * loadView, and the isBack flag lets only the first success or failure of a request be reported.
 * startShowAd later attaches loadView, and onFinishClearCache destroys the banner and drops the
 * view.
 */
package com.jh.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import adcore.ApiIdHelper;
import adcore.ApiSdkManager;
import adcore.BaseBannerAdapter;
import callback.BannerAdCallback;
import config.AdPlatConfig;
import config.AdzConfig2;
import util.LogUtil;
import apidelegates.AdvDelegate;
import apiviews.AdvBanner;

public class AdvApiBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_ID = 0;// 广告平台id
    private String TAG = "AdvApi Banner ";// log标题
    private AdvBanner banner; // 广告对象
    /**
     * Reset to false by each startRequestAd and set by the first success or failure callback, so
     * any later result for the same request is ignored.
     */
    private boolean isBack; // 是否已经回调
    /**
     * View delivered on success; startShowAd adds it only when it is non-null.
     */
    private View loadView; // 广告view

    public AdvApiBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, BannerAdCallback callback) {
        super(viewGroup, context, adPlatConfig, adzConfig, callback);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache banner ： " + banner);
        if (banner != null) {
            // The banner is destroyed before the reference is dropped, so the next request builds
            // a fresh AdvBanner in loadAd.
            banner.onDestroy();
            banner = null;
        }
        if (loadView != null) {
            loadView = null;
        }
    }


    @Override
    public boolean startRequestAd() {
        // TAG is rebuilt per request so that every log line carries the platform id.
        TAG = adPlatConfig.platId + "---Api Banner---";
        log("广告开始");
        //获取广告平台配置 appid,pid
        String[] keys = adPlatConfig.adIdVals.split(",");
        int platId = adPlatConfig.platId;
        // Ids above 10000 are shortened by integer division, for example 52101 becomes 521, and
        // the special cases below and the ApiIdHelper lookup use the shortened id.
        if (platId > 10000) {
            platId = platId / 100;
        }
        if (521 == platId) {
            keys = new String[]{"1", "1"};
        }
        if (528 == platId || 532 == platId) {
            // For these ids the app id is fixed to "1" and the single configured value becomes the
            // pid, so "xyz" gives appId "1" and pid "xyz".
            keys = new String[]{"1", keys[0]};
        }
        // A value made only of commas splits to an empty array; this guard stops the keys[0] read
        // below.
        if (keys.length < 1) {
            return false;
        }
        String appId = keys[0];
        String pId = "";
        if (keys.length >= 2) {
            pId = keys[1];
        }
        log("appid : " + appId);
        log("pid : " + pId);
        // A config with only one value leaves pId empty, so the request fails here.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        int apiId = ApiIdHelper.getApiIds(platId)[1]; // 获得当前广告平台的子平台apiid
        log("apiId : " + apiId);
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Cleared before loading so that callbacks for this request are accepted.
        isBack = false;
        // apiId为21时需要先判断是否可以请求并完成初始化
        if (apiId == 21) {
            // When ads may not be requested the call fails; when the SDK is not yet initialized,
            // init is started and this attempt returns false, so loading only happens on a call
            // made after isInit reports true.
            if (!ApiSdkManager.getInstance().canRequestAds()) {
                return false;
            }
            if (!ApiSdkManager.getInstance().isInit()) {
                ApiSdkManager.getInstance().initSDK(ctx, null, null);
                return false;
            }
        }
        // pId is reassigned above, so a final copy is needed for the Runnable.
        final String finalPId = pId;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("loadAd");
                // The result arrives later through mAdvDelegate; startRequestAd has already
                // returned true.
                loadAd(apiId, finalPId, appId);
            }
        });
        return true;
    }

    private void loadAd(int apiId, String pid, String appId) {
        banner = new AdvBanner(ctx, apiId, appId, pid, mAdvDelegate);
        banner.setRotate(false);
        // Only a closeBtn value of 1 shows the close button; any other value hides it.
        boolean isClose = adzConfig.closeBtn == 1;
        LogUtil.LogDByDebug("isClose : " + isClose);
        banner.showClose(isClose);
        banner.load();
    }

    // 展示广告
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no success view has arrived, nothing is added and no show is reported.
                if (loadView != null) {
                    addAdView(loadView);
                    notifyShowAd();
                }
            }
        });
    }

    public AdvDelegate mAdvDelegate = new AdvDelegate() {

        @Override
        public void onRecieveSuccess(View adView, String creativeId, boolean canOnlineInstall) {
            log(" 请求成功  paramView : " + adView);
            if (isBack) {
                return;
            }
            setCanOnlineInstall(canOnlineInstall);
            setCreativeId(creativeId);
            isBack = true;
            // The view is kept for startShowAd rather than added to the container here.
            loadView = adView;
            notifyRequestAdSuccess();
        }

        @Override
        public void onRecieveFailed(View adView, final String error) {
            log(" 请求失败 " + error);
            if (isBack) {
                return;
            }
            isBack = true;
            // 延时1秒回调请求失败
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRequestAdFail(-999, error);
                }
            }, 1000);

        }

        @Override
        public void onCompleted(View view) {
            log(" onCompleted");
        }

        @Override
        public void onSpreadPrepareClosed() {
            log(" SpreadPrepareClosed");
        }

        @Override
        public void onClicked(View adView) {
            log(" 点击  ");
            notifyClickAd();
        }

        @Override
        public void onClosedAd(View adView) {
            log(" 关闭  ");
            notifyCloseAd();
        }

        @Override
        public void onDisplayed(View adView) {
        }
    };

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
