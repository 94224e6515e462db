/*
 * Stand-in for the Vungle SDK's entry point (the real SDK is an outside ad service): the bidding token that a
 * server-to-server bid request carries, naming this app.
 */
package com.vungle.ads;

import android.content.Context;

public class VungleAds {

    public static String getBiddingToken(Context context) {
        return "vungle:" + context.getPackageName();
    }
}
