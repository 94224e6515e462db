/*
 * Stand-in for the ad mediation host's TradPlus ad cache (the host is an outside library): TradPlus
 * ads whose bid request timed out while they were loading, parked by key until a later request of
 * the same key takes them.
 */
package adcore;

import java.util.HashMap;
import java.util.Map;

public class TradPlusAdsCache {
    private static final Map<String, TradPlusAdsHolder> ads = new HashMap<>();

    public static synchronized TradPlusAdsHolder getTradplusAds(String key) {
        return ads.get(key);
    }

    public static synchronized void putTradplusAds(String key, TradPlusAdsHolder holder) {
        ads.put(key, holder);
    }

    public static synchronized void removeTradplusAds(String key) {
        ads.remove(key);
    }

    public static synchronized void clear() {
        ads.clear();
    }
}
