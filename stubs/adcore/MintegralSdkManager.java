/*
 * Stand-in for the ad mediation host's Mintegral SDK manager (the host is an outside library): starts
 * the Mintegral SDK once.
 */
package adcore;

import android.content.Context;

import sdkinit.SdkInitHelper;

public class MintegralSdkManager extends SdkInitHelper {
    private static final MintegralSdkManager INSTANCE = new MintegralSdkManager();

    public static MintegralSdkManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected void initPlatforSDK(Context ctx, String appId) {
        startNetworkSdk("mintegral");
    }
}
