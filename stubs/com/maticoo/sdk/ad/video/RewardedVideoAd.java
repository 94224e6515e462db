/*
 * Stand-in for the Maticoo SDK's rewarded video, one per placement (the real SDK is an outside ad
 * service). A load asks the ad server stand-in (adsdk.AdServer, network "maticoo") for the
 * placement (with the won bid's id, if any); a ready ad shows once, full screen
 * (AdServer.showFullScreen): shown and started, completed and rewarded when the video ends,
 * clicked, closed. Each event goes to the listener the placement has at that moment.
 */
package com.maticoo.sdk.ad.video;

import com.zmaticoo.sdk.ads.rewardads.MaticooRewardInfo;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import adsdk.AdServer;

/**
 * Keeps two static collections per placement id, the current listener and a ready flag, both
 * guarded by the class lock. Each callback looks the listener up when it fires, so a later
 * setAdListener redirects the events of a load or show already under way, and destroy silences
 * them. A new load clears ready until its fill arrives, and the reward carries a MaticooRewardInfo
 * made with no arguments.
 */
public class RewardedVideoAd {
    private static final Map<String, RewardedVideoListener> listeners = new HashMap<>();
    private static final Set<String> ready = new HashSet<>();

    private static synchronized RewardedVideoListener listener(String placementId) {
        return listeners.get(placementId);
    }

    public static synchronized void setAdListener(String placementId, RewardedVideoListener listener) {
        listeners.put(placementId, listener);
    }

    public static void loadAd(String placementId) {
        loadAd(placementId, null);
    }

    public static void loadAd(final String placementId, String bidId) {
        synchronized (RewardedVideoAd.class) {
            ready.remove(placementId);
        }
        final MaticooIds ids = new MaticooIds(placementId);
        AdServer.load("maticoo", placementId, bidId, new AdServer.Answer() {
            @Override
            public void onFill(AdServer.Fill fill, String requestId) {
                synchronized (RewardedVideoAd.class) {
                    ready.add(placementId);
                }
                RewardedVideoListener listener = listener(placementId);
                if (listener != null) {
                    listener.onRewardedVideoAdLoadSuccess(ids);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                RewardedVideoListener listener = listener(placementId);
                if (listener != null) {
                    listener.onRewardedVideoAdLoadFailed(ids, new ComponentError(code, msg));
                }
            }
        });
    }

    public static synchronized boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void showAd(final String placementId) {
        synchronized (RewardedVideoAd.class) {
            ready.remove(placementId);
        }
        final MaticooIds ids = new MaticooIds(placementId);
        AdServer.showFullScreen(new AdServer.Screen() {
            @Override
            public void onShown() {
                RewardedVideoListener listener = listener(placementId);
                if (listener != null) {
                    listener.onRewardedVideoAdShowed(ids);
                    listener.onRewardedVideoAdStarted(ids);
                }
            }

            @Override
            public void onVideoEnd() {
                RewardedVideoListener listener = listener(placementId);
                if (listener != null) {
                    listener.onRewardedVideoAdCompleted(ids);
                    listener.onRewardedVideoAdRewarded(ids, new MaticooRewardInfo());
                }
            }

            @Override
            public void onClick() {
                RewardedVideoListener listener = listener(placementId);
                if (listener != null) {
                    listener.onRewardedVideoAdClicked(ids);
                }
            }

            @Override
            public void onClose() {
                RewardedVideoListener listener = listener(placementId);
                if (listener != null) {
                    listener.onRewardedVideoAdClosed(ids);
                }
            }
        });
    }

    public static synchronized void destroy(String placementId) {
        ready.remove(placementId);
        listeners.remove(placementId);
    }
}
