/*
 * Stand-in for the IronSource SDK's demand-only rewarded video (the real SDK is an outside ad
 * service). A load asks the ad server stand-in (adsdk.AdServer, network "ironsource") for the
 * instance; a loaded video is available until shown, and shows full screen
 * (AdServer.showFullScreen): opened, rewarded when the video ends, clicked, closed. Every event goes
 * to the one demand-only listener, with the instance id.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import adsdk.AdServer;

public class IronSource {

    public interface DemandOnlyRewardedVideoListener {
        void onLoadSuccess(String instanceId);

        void onLoadFailed(String instanceId, IronSourceError error);

        void onOpened(String instanceId);

        void onClicked(String instanceId);

        void onRewarded(String instanceId);

        void onClosed(String instanceId);
    }

    private static final Set<String> available = Collections.synchronizedSet(new HashSet<String>());
    private static volatile DemandOnlyRewardedVideoListener listener;

    public static void setDemandOnlyRewardedVideoListener(DemandOnlyRewardedVideoListener videoListener) {
        listener = videoListener;
    }

    public static void loadISDemandOnlyRewardedVideo(final String instanceId) {
        available.remove(instanceId);
        AdServer.load("ironsource", instanceId, null, new AdServer.Answer() {
            @Override
            public void onFill(AdServer.Fill fill, String requestId) {
                available.add(instanceId);
                listener.onLoadSuccess(instanceId);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onLoadFailed(instanceId, new IronSourceError(code, msg));
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return available.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        available.remove(instanceId);
        AdServer.showFullScreen(new AdServer.Screen() {
            @Override
            public void onShown() {
                listener.onOpened(instanceId);
            }

            @Override
            public void onVideoEnd() {
                listener.onRewarded(instanceId);
            }

            @Override
            public void onClick() {
                listener.onClicked(instanceId);
            }

            @Override
            public void onClose() {
                listener.onClosed(instanceId);
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
