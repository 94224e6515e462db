/*
 * Stand-in for the Mintegral SDK's native ad loader (the real SDK is an outside ad service). A load asks the ad server
 * stand-in (adsdk.AdServer, network "mintegral") for the unit's ad; a fill is one campaign with the
 * assets the run gave. A registered view reports its impression when it is attached to a window,
 * and a tap on it is a click.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import adsdk.AdServer;

public class MBNativeHandler {
    private final String unitId;
    private NativeListener.NativeAdListener listener;
    private boolean released;

    /** The properties of a native request for the unit (the caller may add to them). */
    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placementId", placementId);
        properties.put("unitId", unitId);
        return properties;
    }

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        this.unitId = (String) properties.get("unitId");
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdServer.load("mintegral", unitId, null, new AdServer.Answer() {
            @Override
            public void onFill(AdServer.Fill fill, String requestId) {
                if (!released && listener != null) {
                    listener.onAdLoaded(Collections.singletonList(
                            new Campaign(fill.title, fill.desc, fill.imageUrl, fill.cta)), 0);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (!released && listener != null) {
                    listener.onAdLoadError(msg);
                }
            }
        });
    }

    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(campaign);
                }
            }
        });
        if (view.isAttachedToWindow()) {
            impression();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                impression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void impression() {
        if (listener != null) {
            listener.onLoggingImpression(0);
        }
    }

    public void release() {
        released = true;
    }
}
