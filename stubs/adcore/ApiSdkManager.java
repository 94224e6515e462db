/*
 * Stand-in for the ad mediation host's manager of the SDK behind its API sub-platform 21 (the host
 * is an outside library): starts the SDK once, and says whether ads may be requested (the host's
 * setting).
 */
package adcore;

import android.content.Context;

import sdkinit.SdkInitHelper;

public class ApiSdkManager extends SdkInitHelper {
    private static final ApiSdkManager INSTANCE = new ApiSdkManager();
    private boolean canRequestAds = true;

    public static ApiSdkManager getInstance() {
        return INSTANCE;
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }

    public void setCanRequestAds(boolean canRequestAds) {
        this.canRequestAds = canRequestAds;
    }

    @Override
    protected void initPlatforSDK(Context ctx, String appId) {
        startNetworkSdk("api21");
    }
}
