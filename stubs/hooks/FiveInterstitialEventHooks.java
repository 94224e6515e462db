/*
 * Stand-in for the ad mediation host's hooks on Five interstitial events (the host is an outside
 * library): each event an adapter passes on is reported (AdReporter, "fiveInterstitial <event>").
 */
package hooks;

import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdInterstitialEventListener;

import adreport.AdReporter;

public class FiveInterstitialEventHooks {

    private static void report(String event) {
        AdReporter.getInstance().record("fiveInterstitial", event);
    }

    public static void onPlay(FiveAdInterstitialEventListener listener, FiveAdInterstitial ad) {
        report("onPlay");
    }

    public static void onPause(FiveAdInterstitialEventListener listener, FiveAdInterstitial ad) {
        report("onPause");
    }

    public static void onClick(FiveAdInterstitialEventListener listener, FiveAdInterstitial ad) {
        report("onClick");
    }

    public static void onFullScreenOpen(FiveAdInterstitialEventListener listener, FiveAdInterstitial ad) {
        report("onFullScreenOpen");
    }

    public static void onFullScreenClose(FiveAdInterstitialEventListener listener, FiveAdInterstitial ad) {
        report("onFullScreenClose");
    }

    public static void onViewThrough(FiveAdInterstitialEventListener listener, FiveAdInterstitial ad) {
        report("onViewThrough");
    }

    public static void onImpression(FiveAdInterstitialEventListener listener, FiveAdInterstitial ad) {
        report("onImpression");
    }
}
