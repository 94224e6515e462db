/*
 * Stand-in for the ad mediation host's API-ads id table (the host is an outside library): for an
 * API platform id, its ids {platform id, api id of the sub-platform that serves it}, as the host's
 * config gives them (putApiId); a platform without one has api id 0.
 */
package adcore;

import java.util.HashMap;
import java.util.Map;

public class ApiIdHelper {
    private static final Map<Integer, Integer> apiIds = new HashMap<>();

    public static synchronized int[] getApiIds(int platId) {
        Integer apiId = apiIds.get(platId);
        return new int[]{platId, apiId == null ? 0 : apiId};
    }

    public static synchronized void putApiId(int platId, int apiId) {
        apiIds.put(platId, apiId);
    }
}
