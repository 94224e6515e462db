/*
 * Stand-in for the ad mediation host's rewarded-video request callback (the host is an outside
 * library). The video's close is onCloseAd.
 */
package callback;

import adcore.BaseAdapter;

public interface RewardedRequestCallback extends AdCallback {
    void onVideoStarted(BaseAdapter adapter);

    void onVideoCompleted(BaseAdapter adapter);

    void onVideoRewarded(BaseAdapter adapter, String reward);
}
