/*
 * Stand-in for the TradPlus SDK's ad info (the real SDK is an outside ad service): what a fill
 * carries. A run fills in the fields and hands it to TradPlusSdk.fill.
 */
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    /** price per thousand impressions, as text */
    public String ecpm;
    /** precision of the ecpm ("exact", "estimated", ...) */
    public String ecpmPrecision;
    /** id of the network that filled ("1", "2", ...) */
    public String adNetworkId;
    /** name of the ad source that filled, and its id there */
    public String adSourceName;
    public String adSourceId;
    public boolean isBiddingNetwork;
}
