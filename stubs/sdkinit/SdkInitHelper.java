/*
 * Stand-in for the ad mediation host's SDK init helper (the host is an outside library): the base
 * of the per-network SDK managers. The first initSDK starts the network SDK's init; every callback
 * given meanwhile hears its outcome, and once the SDK is up a callback hears success at once.
 */
package sdkinit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adsdk.AdServer;

public abstract class SdkInitHelper {

    public interface SdkInitCallback {
        void onInitSucceed(Object result);

        void onInitFail(Object error);
    }

    private static final List<SdkInitHelper> managers = new ArrayList<>();
    private final List<SdkInitCallback> waiting = new ArrayList<>();
    private boolean init;
    private boolean initing;

    protected SdkInitHelper() {
        synchronized (managers) {
            managers.add(this);
        }
    }

    /** Every manager back to its SDK not started (for a new run). */
    public static void resetAll() {
        synchronized (managers) {
            for (SdkInitHelper manager : managers) {
                manager.finish(false);
            }
        }
    }

    public synchronized boolean isInit() {
        return init;
    }

    public void initSDK(Context ctx, String appId, SdkInitCallback callback) {
        boolean ready;
        boolean start = false;
        synchronized (this) {
            ready = init;
            if (!ready) {
                if (callback != null) {
                    waiting.add(callback);
                }
                start = !initing;
                initing = true;
            }
        }
        if (ready) {
            if (callback != null) {
                callback.onInitSucceed(null);
            }
        } else if (start) {
            initPlatforSDK(ctx, appId);
        }
    }

    /** Starts the network SDK; it ends in onInitSuccess or onInitFail. */
    protected abstract void initPlatforSDK(Context ctx, String appId);

    /** Starts a network SDK of the ad server stand-in (adsdk.AdServer); it ends in onInitSuccess. */
    protected void startNetworkSdk(String network) {
        AdServer.initSdk(network, new Runnable() {
            @Override
            public void run() {
                onInitSuccess();
            }
        });
    }

    protected void onInitSuccess() {
        for (SdkInitCallback callback : finish(true)) {
            callback.onInitSucceed(null);
        }
    }

    protected void onInitFail(Object error) {
        for (SdkInitCallback callback : finish(false)) {
            callback.onInitFail(error);
        }
    }

    private synchronized List<SdkInitCallback> finish(boolean succeeded) {
        init = succeeded;
        initing = false;
        List<SdkInitCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        return callbacks;
    }
}
