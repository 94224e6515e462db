/*
 * Stand-in for the ad mediation host's child-network config (the host is an outside library): the
 * ids a network served through a mediation platform reports under, and the price the strategy gives
 * it.
 */
package config;

public class AdNetworkConfig {
    public int platformId;
    public String adzPlat;
    public String virId;
    /** 1 when bidding reports are made for this network */
    public int bidding;
    /** the strategy's price for this network, per thousand impressions */
    public double price;
}
