/*
 * Stand-in for the Maticoo SDK's interstitial, one per placement (the real SDK is an outside ad
 * service). A load asks the ad server stand-in (adsdk.AdServer, network "maticoo") for the
 * placement (with the won bid's id, if any); a ready ad shows once, full screen
 * (AdServer.showFullScreen). Each event goes to the listener the placement has at that moment.
 */
package com.maticoo.sdk.ad.interstitial;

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
 * them.
 */
public class InterstitialAd {
    private static final Map<String, InterstitialAdListener> listeners = new HashMap<>();
    private static final Set<String> ready = new HashSet<>();

    private static synchronized InterstitialAdListener listener(String placementId) {
        return listeners.get(placementId);
    }

    public static synchronized void setAdListener(String placementId, InterstitialAdListener listener) {
        listeners.put(placementId, listener);
    }

    public static void loadAd(String placementId) {
        loadAd(placementId, null);
    }

    public static void loadAd(final String placementId, String bidId) {
        synchronized (InterstitialAd.class) {
            ready.remove(placementId);
        }
        final MaticooIds ids = new MaticooIds(placementId);
        AdServer.load("maticoo", placementId, bidId, new AdServer.Answer() {
            @Override
            public void onFill(AdServer.Fill fill, String requestId) {
                synchronized (InterstitialAd.class) {
                    ready.add(placementId);
                }
                InterstitialAdListener listener = listener(placementId);
                if (listener != null) {
                    listener.onAdLoadSuccess(ids);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                InterstitialAdListener listener = listener(placementId);
                if (listener != null) {
                    listener.onAdLoadFailed(ids, new ComponentError(code, msg));
                }
            }
        });
    }

    public static synchronized boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void showAd(final String placementId) {
        synchronized (InterstitialAd.class) {
            ready.remove(placementId);
        }
        final MaticooIds ids = new MaticooIds(placementId);
        AdServer.showFullScreen(new AdServer.Screen() {
            @Override
            public void onShown() {
                InterstitialAdListener listener = listener(placementId);
                if (listener != null) {
                    listener.onAdDisplayed(ids);
                }
            }

            @Override
            public void onVideoEnd() {
            }

            @Override
            public void onClick() {
                InterstitialAdListener listener = listener(placementId);
                if (listener != null) {
                    listener.onAdClicked(ids);
                }
            }

            @Override
            public void onClose() {
                InterstitialAdListener listener = listener(placementId);
                if (listener != null) {
                    listener.onAdClosed(ids);
                }
            }
        });
    }

    public static synchronized void destroy(String placementId) {
        ready.remove(placementId);
        listeners.remove(placementId);
    }
}
