/*
 * Stand-in for the Maticoo SDK's entry point (the real SDK is an outside ad service): the bidding token that a
 * server-to-server bid request carries, for a placement at a time.
 */
package com.maticoo.sdk.core;

public class MaticooAds {

    public static String getBiddingToken(String placementId, long timestamp) {
        return "maticoo:" + placementId + ":" + timestamp;
    }
}
