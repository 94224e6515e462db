/*
 * Stand-in for the ad mediation host's banner request callback (the host is an outside library).
 */
package callback;

public interface BannerAdCallback extends AdCallback {
}
