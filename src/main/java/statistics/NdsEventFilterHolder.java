/*
 * Holds three rule sets parsed from an online JSON config: events to drop, events to rename, and
 * businesses whose network events are off. apply builds fresh collections and swaps all three
 * fields only at the end, under the object's lock, and the lookups take the same lock, so a lookup
 * never sees a half-applied config. A null or non-object config clears every rule, while an
 * exception during parsing leaves the previous rules in place.
 */
package statistics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 在线参数 nds_event_filter 下发的事件过滤规则：
 * {"filter_events": [不上报的事件], "rename_events": {事件: 上报用的事件名}, "disabled_biz": [不上报网络事件的业务]}。
 */
public class NdsEventFilterHolder {

    private static final NdsEventFilterHolder instance = new NdsEventFilterHolder();

    private Set<String> filterEvents = new HashSet<>();
    private Map<String, String> renameEvents = new HashMap<>();
    private Set<String> disabledBiz = new HashSet<>();

    public static NdsEventFilterHolder getInstance() {
        return instance;
    }

    public synchronized void apply(JsonElement config) {
        Set<String> filter = new HashSet<>();
        Map<String, String> rename = new HashMap<>();
        Set<String> biz = new HashSet<>();
        // With no usable object all three collections stay empty, so applying it wipes the rules
        // instead of keeping the old ones.
        if (config != null && config.isJsonObject()) {
            JsonObject json = config.getAsJsonObject();
            // Gson's getAsJsonArray returns null for a missing key, which addAll skips, but throws
            // if the key holds a non-array value; then apply stops before any field is reassigned.
            addAll(filter, json.getAsJsonArray("filter_events"));
            addAll(biz, json.getAsJsonArray("disabled_biz"));
            JsonObject names = json.getAsJsonObject("rename_events");
            if (names != null) {
                for (String key : names.keySet()) {
                    // Each value must be a JSON primitive; a null, object or array value makes
                    // getAsString throw before any field changes.
                    rename.put(key, names.get(key).getAsString());
                }
            }
        }
        // Assigned together after all parsing has succeeded, so the three fields always come from
        // the same config.
        filterEvents = filter;
        renameEvents = rename;
        disabledBiz = biz;
    }

    private static void addAll(Set<String> set, JsonArray array) {
        if (array != null) {
            for (JsonElement element : array) {
                // Elements are read as strings, so a number 5 is stored as "5". Repeated names
                // collapse into one entry in the set.
                set.add(element.getAsString());
            }
        }
    }

    public synchronized boolean isEventFiltered(String event) {
        return filterEvents.contains(event);
    }

    public synchronized String getReportName(String event) {
        String name = renameEvents.get(event);
        // Falls back to the name passed in, so an event with no rename rule is reported under its
        // own name.
        return name != null ? name : event;
    }

    public synchronized boolean isBizDisabled(String bizName) {
        return disabledBiz.contains(bizName);
    }
}
