/*
 * Stand-in for the ad mediation host's IronSource manager (the host is an outside library): starts
 * the IronSource SDK once and hands each demand-only rewarded-video event to the listener of its
 * instance. In mediation mode (the host's setting) IronSource is served through its mediation and
 * the demand-only adapters stay out.
 */
package adcore;

import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashMap;
import java.util.Map;

import sdkinit.SdkInitHelper;

/**
 * Keeps one listener per instance id, and each loadRewardedVideo call replaces the listener for
 * its id before asking the SDK to load. Each SDK event is looked up by its instance id; an event
 * for an id with no listener is dropped, and listeners are never removed.
 */
public class IronSourceManager extends SdkInitHelper {

    public interface RewardedVideoListener {
        void onAdFailedToLoad(int error, String errString);

        void onRewardedVideoAdLoadSuccess(String instanceId);

        void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError);

        void onRewardedVideoAdOpened(String instanceId);

        void onRewardedVideoAdClosed(String instanceId);

        void onRewardedVideoAdClicked(String instanceId);

        void onAdFailedToShow(int error, String errString);

        void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError);

        void onRewardedVideoAdRewarded(String instanceId);
    }

    private static final IronSourceManager INSTANCE = new IronSourceManager();
    private final Map<String, RewardedVideoListener> listeners = new HashMap<>();
    private boolean mediationMode;

    public static IronSourceManager getInstance() {
        return INSTANCE;
    }

    public boolean isMediationMode() {
        return mediationMode;
    }

    public void setMediationMode(boolean mediationMode) {
        this.mediationMode = mediationMode;
    }

    @Override
    protected void initPlatforSDK(Context ctx, String appId) {
        IronSource.setDemandOnlyRewardedVideoListener(new IronSource.DemandOnlyRewardedVideoListener() {
            @Override
            public void onLoadSuccess(String instanceId) {
                RewardedVideoListener listener = listener(instanceId);
                if (listener != null) {
                    listener.onRewardedVideoAdLoadSuccess(instanceId);
                }
            }

            @Override
            public void onLoadFailed(String instanceId, IronSourceError error) {
                RewardedVideoListener listener = listener(instanceId);
                if (listener != null) {
                    listener.onRewardedVideoAdLoadFailed(instanceId, error);
                }
            }

            @Override
            public void onOpened(String instanceId) {
                RewardedVideoListener listener = listener(instanceId);
                if (listener != null) {
                    listener.onRewardedVideoAdOpened(instanceId);
                }
            }

            @Override
            public void onClicked(String instanceId) {
                RewardedVideoListener listener = listener(instanceId);
                if (listener != null) {
                    listener.onRewardedVideoAdClicked(instanceId);
                }
            }

            @Override
            public void onRewarded(String instanceId) {
                RewardedVideoListener listener = listener(instanceId);
                if (listener != null) {
                    listener.onRewardedVideoAdRewarded(instanceId);
                }
            }

            @Override
            public void onClosed(String instanceId) {
                RewardedVideoListener listener = listener(instanceId);
                if (listener != null) {
                    listener.onRewardedVideoAdClosed(instanceId);
                }
            }
        });
        startNetworkSdk("ironsource");
    }

    /** Loads the instance's video (demand-only); its events go to the listener. */
    public void loadRewardedVideo(String instanceId, RewardedVideoListener listener) {
        synchronized (listeners) {
            listeners.put(instanceId, listener);
        }
        IronSource.loadISDemandOnlyRewardedVideo(instanceId);
    }

    private RewardedVideoListener listener(String instanceId) {
        synchronized (listeners) {
            return listeners.get(instanceId);
        }
    }
}
