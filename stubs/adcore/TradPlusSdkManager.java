/*
 * Stand-in for the ad mediation host's TradPlus SDK manager (the host is an outside library):
 * starts the TradPlus SDK once, and names the child placement a TradPlus fill came from.
 */
package adcore;

import android.content.Context;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;

import sdkinit.SdkInitHelper;

public class TradPlusSdkManager extends SdkInitHelper {
    private static TradPlusSdkManager instance = new TradPlusSdkManager();

    public static TradPlusSdkManager getInstance() {
        return instance;
    }

    /** A fresh manager, the SDK not started (for a new run). */
    public static void clear() {
        instance = new TradPlusSdkManager();
    }

    @Override
    protected void initPlatforSDK(Context ctx, String appId) {
        TradPlusSdk.initSdk(ctx, appId, new TradPlusSdk.TradPlusInitListener() {
            @Override
            public void onInitSuccess() {
                TradPlusSdkManager.this.onInitSuccess();
            }
        });
    }

    /** The child placement of the fill: the id of its ad source (one per ad type here). */
    public String getTpPlacementId(TPAdInfo info, int adzType) {
        return info.adSourceId;
    }
}
