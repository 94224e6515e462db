/*
 * Stand-in for the Mintegral SDK's bid answer (the real SDK is an outside ad service): the bid's token and price; the
 * win and loss notices go to the ad server stand-in (adsdk.AdServer.getNotices()).
 */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import adsdk.AdServer;

public class BidResponsed {
    private final String bidToken;
    private final String price;

    public BidResponsed(String bidToken, String price) {
        this.bidToken = bidToken;
        this.price = price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public String getPrice() {
        return price;
    }

    public void sendWinNotice(Context context) {
        AdServer.notice("mintegral win " + bidToken);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        AdServer.notice("mintegral loss " + bidToken + " " + code);
    }

    @Override
    public String toString() {
        return bidToken + " " + price;
    }
}
