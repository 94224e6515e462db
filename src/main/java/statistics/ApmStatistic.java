/*
 * Passes an active event to Apm, swapping null data for an empty map.
 */
package statistics;

import com.common.apm.Apm;

import java.util.HashMap;
import java.util.Map;

/**
 * 活跃事件交给 APM 上报。
 */
public class ApmStatistic {

    public static void onEvent(String event, Map<String, Object> data) {
        Apm.reportActiveEvent(event, data != null ? data : new HashMap<>());
    }
}
