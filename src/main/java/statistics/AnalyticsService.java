/*
 * Decides per business name whether network-request events may be sent, by checking
 * NdsEventFilterHolder's disabled list, and sends a property map as the nds_event event.
 */
package statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求事件（业务、地址、耗时、结果）的上报，按业务受 nds_event_filter 控制。
 */
public class AnalyticsService {

    private static final AnalyticsService instance = new AnalyticsService();

    public static AnalyticsService getInstance() {
        return instance;
    }

    public boolean isEventEnabled(String bizName) {
        return !NdsEventFilterHolder.getInstance().isBizDisabled(bizName);
    }

    public void reportMap(Map<String, Object> map) {
        // The map is copied into a new HashMap, so later changes the caller makes to its own map
        // do not reach the report.
        StatisticHelper.reportEventWithProps("nds_event", new HashMap<>(map), 1);
    }
}
