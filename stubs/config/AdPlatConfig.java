/*
 * Stand-in for the ad mediation host's platform config (the host is an outside library): one ad
 * platform of an ad position, as the host's online config gives it. Every adapter kind takes it.
 */
package config;

public class AdPlatConfig {
    public int platId;
    /** the platform's ids, comma separated (for TradPlus "appKey,pid") */
    public String adIdVals;
    /** the configured price per impression (waterfall) */
    public double price;
    /** 1 when the platform takes part in client-side bidding */
    public int bidding;
    /** the banner's layout type (read from the ad position's config) */
    public int bannerType;
    /** 1 when the banner shows a close button (read from the ad position's config) */
    public int closeBtn;
}
