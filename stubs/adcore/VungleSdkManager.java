/*
 * Stand-in for the ad mediation host's Vungle SDK manager (the host is an outside library): starts
 * the Vungle SDK once.
 */
package adcore;

import android.content.Context;

import sdkinit.SdkInitHelper;

public class VungleSdkManager extends SdkInitHelper {
    private static final VungleSdkManager INSTANCE = new VungleSdkManager();

    public static VungleSdkManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected void initPlatforSDK(Context ctx, String appId) {
        startNetworkSdk("vungle");
    }
}
