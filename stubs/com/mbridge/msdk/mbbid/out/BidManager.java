/*
 * Stand-in for the Mintegral SDK's bidder (the real SDK is an outside ad service): a bid asks the ad server stand-in
 * (adsdk.AdServer, network "mintegral") for the unit; a fill answers with its price and a token for
 * the load, a failure with its message.
 */
package com.mbridge.msdk.mbbid.out;

import adsdk.AdServer;

public class BidManager {
    private final BannerBidRequestParams params;
    private BidListennning listener;

    public BidManager(BannerBidRequestParams params) {
        this.params = params;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        AdServer.load("mintegral", params.unitId, null, new AdServer.Answer() {
            @Override
            public void onFill(AdServer.Fill fill, String requestId) {
                listener.onSuccessed(new BidResponsed(requestId, fill.price));
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onFailed(msg);
            }
        });
    }
}
