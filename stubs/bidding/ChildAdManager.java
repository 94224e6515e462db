/*
 * Stand-in for the ad mediation host's child-ad manager (the host is an outside library): the
 * configs of the child networks served through a mediation platform, keyed by the platform's pid
 * and the child placement, as the host's strategy gives them (putChildConfig). It keeps the prices
 * reported and saved for child placements so a run can read them.
 */
package bidding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adreport.AdReporter;
import config.AdNetworkConfig;

public class ChildAdManager {
    private static final ChildAdManager INSTANCE = new ChildAdManager();
    private final Map<String, AdNetworkConfig> childConfigs = new HashMap<>();

    public static ChildAdManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putChildConfig(String pid, String placementId, AdNetworkConfig config) {
        childConfigs.put(pid + "_" + placementId, config);
    }

    public synchronized AdNetworkConfig getChildConfig(String pid, String placementId) {
        return childConfigs.get(pid + "_" + placementId);
    }

    /** The strategy's price for the child placement, per thousand impressions; 0 without one. */
    public synchronized double getChildPrice(String placementId, String pid) {
        AdNetworkConfig config = getChildConfig(pid, placementId);
        return config == null ? 0 : config.price;
    }

    public void reportPrice(String placementId, String price, String pid) {
        AdReporter.getInstance().record("childPrice", pid, placementId, price);
    }

    public void saveBiddingPrice(String placementId, double adPrice, double losePrice, String losePlat) {
        AdReporter.getInstance().record("saveBiddingPrice", placementId, adPrice, losePrice, losePlat);
    }

    public synchronized void clear() {
        childConfigs.clear();
    }
}
