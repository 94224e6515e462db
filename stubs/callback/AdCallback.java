/*
 * Stand-in for the ad mediation host (an outside library): what every adapter kind tells the host.
 * The host's per-kind callbacks extend it.
 */
package callback;

import adcore.BaseAdapter;

public interface AdCallback {
    void onReceiveAdSuccess(BaseAdapter adapter);

    void onReceiveAdFailed(BaseAdapter adapter, int code, String msg);

    void onShowAd(BaseAdapter adapter);

    void onShowAdError(BaseAdapter adapter, int code, String msg);

    void onClickAd(BaseAdapter adapter);

    void onCloseAd(BaseAdapter adapter);

    /** A bidding adapter's bid (0: no bid); a host that does not bid ignores it. */
    default void onBidPrice(BaseAdapter adapter, double price) {
    }
}
