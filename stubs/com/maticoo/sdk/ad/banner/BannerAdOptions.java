/*
 * Stand-in for the Maticoo SDK's banner options (the real SDK is an outside ad service): the placement; this
 * stand-in never refreshes.
 */
package com.maticoo.sdk.ad.banner;

public class BannerAdOptions {
    final String placementId;

    private BannerAdOptions(String placementId) {
        this.placementId = placementId;
    }

    public static class Builder {
        private final String placementId;

        public Builder(String placementId) {
            this.placementId = placementId;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            return this;
        }

        public BannerAdOptions build() {
            return new BannerAdOptions(placementId);
        }
    }
}
