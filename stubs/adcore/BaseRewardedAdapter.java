/*
 * Stand-in for the ad mediation host's rewarded-video adapter base (the host is an outside
 * library): the video notices go to the rewarded callback.
 */
package adcore;

import android.content.Context;

import callback.RewardedRequestCallback;
import config.AdPlatConfig;
import config.AdzConfig2;

public abstract class BaseRewardedAdapter extends BaseAdapter {
    private final RewardedRequestCallback rewardedCallback;

    public BaseRewardedAdapter(Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, RewardedRequestCallback callback) {
        super(context, adPlatConfig, adzConfig, callback);
        this.rewardedCallback = callback;
    }

    public abstract boolean isLoaded();

    public void notifyVideoStarted() {
        rewardedCallback.onVideoStarted(this);
    }

    public void notifyVideoCompleted() {
        rewardedCallback.onVideoCompleted(this);
    }

    public void notifyVideoRewarded(String reward) {
        rewardedCallback.onVideoRewarded(this, reward);
    }

    public void notifyCloseVideoAd() {
        notifyCloseAd();
    }
}
