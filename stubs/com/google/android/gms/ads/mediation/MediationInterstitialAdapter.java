/*
 * Stand-in for the Google Mobile Ads SDK's mediation interstitial adapter type (the real SDK is an
 * outside ad service): the adapter a mediation listener's events are about.
 */
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdapter {
}
