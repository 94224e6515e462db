/*
 * Stand-in for the ad mediation host's Line SDK manager (the host is an outside library): starts
 * the Line (Five) SDK once.
 */
package adcore;

import android.content.Context;

import sdkinit.SdkInitHelper;

public class LineSdkManager extends SdkInitHelper {
    private static final LineSdkManager INSTANCE = new LineSdkManager();

    public static LineSdkManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected void initPlatforSDK(Context ctx, String appId) {
        startNetworkSdk("five");
    }
}
