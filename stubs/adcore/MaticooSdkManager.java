/*
 * Stand-in for the ad mediation host's Maticoo SDK manager (the host is an outside library): starts
 * the Maticoo SDK once.
 */
package adcore;

import android.content.Context;

import sdkinit.SdkInitHelper;

public class MaticooSdkManager extends SdkInitHelper {
    private static final MaticooSdkManager INSTANCE = new MaticooSdkManager();

    public static MaticooSdkManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected void initPlatforSDK(Context ctx, String appId) {
        startNetworkSdk("maticoo");
    }
}
