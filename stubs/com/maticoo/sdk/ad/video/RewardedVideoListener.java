/*
 * Stand-in for the Maticoo SDK's rewarded video listener (the real SDK is an outside ad service).
 */
package com.maticoo.sdk.ad.video;

import com.zmaticoo.sdk.ads.rewardads.MaticooRewardInfo;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

/**
 * Events of one rewarded video placement, each carrying a MaticooIds built from that placement's
 * id.
 */
public interface RewardedVideoListener {
    void onRewardedVideoAdLoadSuccess(MaticooIds ids);

    void onRewardedVideoAdLoadFailed(MaticooIds ids, ComponentError error);

    void onRewardedVideoAdShowed(MaticooIds ids);

    void onRewardedVideoAdShowFailed(MaticooIds ids, ComponentError error);

    void onRewardedVideoAdStarted(MaticooIds ids);

    void onRewardedVideoAdCompleted(MaticooIds ids);

    void onRewardedVideoAdRewarded(MaticooIds ids, MaticooRewardInfo rewardInfo);

    void onRewardedVideoAdClicked(MaticooIds ids);

    void onRewardedVideoAdClosed(MaticooIds ids);
}
