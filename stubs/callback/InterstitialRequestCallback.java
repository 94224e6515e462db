/*
 * Stand-in for the ad mediation host's interstitial request callback (the host is an outside
 * library).
 */
package callback;

public interface InterstitialRequestCallback extends AdCallback {
}
