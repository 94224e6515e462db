/*
 * Stand-in for the ad mediation host's virtual-id manager (the host is an outside library): the
 * ids a child network of a mediation platform reports under are those of its child config.
 */
package util;

import bidding.ChildAdManager;
import config.AdNetworkConfig;

public class VirIdsManager {
    private static final VirIdsManager INSTANCE = new VirIdsManager();

    public static VirIdsManager getInstance() {
        return INSTANCE;
    }

    public AdNetworkConfig getTpVirIdsByUnionId(String unionId, String pid) {
        return ChildAdManager.getInstance().getChildConfig(pid, unionId);
    }
}
