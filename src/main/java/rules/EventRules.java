/*
 * Static entry points that pass each filter or rename lookup to the shared NdsEventFilterHolder.
 * Only the event name decides either result; the properties map plays no part.
 */
package rules;

import java.util.HashMap;

import statistics.NdsEventFilterHolder;

/**
 * 事件过滤规则（在线参数 nds_event_filter，见 NdsEventFilterHolder）。
 */
public class EventRules {

    /** 被过滤的事件不上报 */
    public static boolean isFiltered(String eventName, HashMap<String, Object> properties) {
        return NdsEventFilterHolder.getInstance().isEventFiltered(eventName);
    }

    /** 上报用的事件名：有改名规则时用新名 */
    public static String resolveEventName(String eventName, HashMap<String, Object> properties) {
        return NdsEventFilterHolder.getInstance().getReportName(eventName);
    }
}
