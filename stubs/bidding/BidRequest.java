/*
 * Stand-in for the ad mediation host's server-to-server bid request (the host is an outside
 * library): the params an adapter's preLoadBid sets, which the host sends to its bid server.
 */
package bidding;

import java.util.LinkedHashMap;
import java.util.Map;

public class BidRequest {
    private final Map<String, Object> params = new LinkedHashMap<>();

    private BidRequest put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public BidRequest setAppId(String appId) {
        return put("appId", appId);
    }

    public BidRequest setPlacementId(String placementId) {
        return put("placementId", placementId);
    }

    public BidRequest setPlatId(String platId) {
        return put("platId", platId);
    }

    public BidRequest setAdzTag(String adzTag) {
        return put("adzTag", adzTag);
    }

    public BidRequest setInstl(int instl) {
        return put("instl", instl);
    }

    public BidRequest setToken(String token) {
        return put("token", token);
    }

    public BidRequest setTimestamp(long timestamp) {
        return put("timestamp", timestamp);
    }

    public BidRequest setzKey(String zKey) {
        return put("zKey", zKey);
    }

    public BidRequest setAdzType(int adzType) {
        return put("adzType", adzType);
    }

    public BidRequest setS2s_return_floor_price(boolean returnFloorPrice) {
        return put("s2s_return_floor_price", returnFloorPrice);
    }

    public BidRequest setBidFloor(double bidFloor) {
        return put("bidFloor", bidFloor);
    }

    public BidRequest setBidFloorCur(String currency) {
        return put("bidFloorCur", currency);
    }

    /** what the host sends, in the order it was set */
    public Map<String, Object> getParams() {
        return new LinkedHashMap<>(params);
    }
}
