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
}
