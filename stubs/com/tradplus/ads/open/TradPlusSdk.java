/*
 * Stand-in for the TradPlus SDK's entry point and ad server (the real SDK and its servers are an
 * outside ad service). initSdk starts the SDK; each load asks this class for the answer a run has
 * set for the placement (a fill, or an error) and gets it on the main thread, loadDelayMillis later.
 */
package com.tradplus.ads.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.util.HashMap;
import java.util.Map;

public class TradPlusSdk {

    public interface TradPlusInitListener {
        void onInitSuccess();
    }

    /** How a load hears its answer. */
    public interface LoadAnswer {
        void onFill(TPAdInfo info, TPNativeAdView content);

        void onFail(TPAdError error);
    }

    private static class Answer {
        TPAdInfo info;
        TPNativeAdView content;
        TPAdError error;
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Answer> answers = new HashMap<>();
    private static boolean initialized;
    private static int loadCount;
    /** Delay before a load is answered; a run raises it to let a request time out first. */
    public static long loadDelayMillis;

    public static void initSdk(Context context, String appId, final TradPlusInitListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }
        });
    }

    /** Answers every later load of the placement with this fill. */
    public static synchronized void fill(String pid, TPAdInfo info) {
        fillNative(pid, info, null);
    }

    /** The same for a native placement, with the assets of the native ad. */
    public static synchronized void fillNative(String pid, TPAdInfo info, TPNativeAdView content) {
        Answer answer = new Answer();
        answer.info = info;
        answer.content = content;
        answers.put(pid, answer);
    }

    /** Answers every later load of the placement with this error. */
    public static synchronized void fail(String pid, TPAdError error) {
        Answer answer = new Answer();
        answer.error = error;
        answers.put(pid, answer);
    }

    public static synchronized int getLoadCount() {
        return loadCount;
    }

    public static synchronized void clear() {
        answers.clear();
        initialized = false;
        loadCount = 0;
        loadDelayMillis = 0;
    }

    /** Called by the ad objects of this stand-in: one load of the placement. */
    public static synchronized void load(String pid, final LoadAnswer callback) {
        loadCount++;
        final Answer answer;
        if (!initialized) {
            answer = new Answer();
            answer.error = new TPAdError(1, "sdk not initialized");
        } else if (answers.containsKey(pid)) {
            answer = answers.get(pid);
        } else {
            answer = new Answer();
            answer.error = new TPAdError(3, "no fill");
        }
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (answer.error != null) {
                    callback.onFail(answer.error);
                } else {
                    callback.onFill(answer.info, answer.content);
                }
            }
        }, loadDelayMillis);
    }
}
