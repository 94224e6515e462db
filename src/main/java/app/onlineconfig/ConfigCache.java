/*
 * Keeps online parameters in memory and in SharedPreferences. saveParams or saveAbValueMap store
 * the server's values, rebuild merges them into the single map that readers see, and init restores
 * everything after a restart. The merged map is replaced whole, so readers without the lock see
 * either the old set or the new one. Callback events from the server sit in callbackCache next to
 * their retry counters until finishCallback removes them.
 */
package app.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import core.ActivityStack;

/**
 * 在线参数缓存：下发的参数与 AB 值（合并后连同 OSS 参数一起提供）、缓存码（上次下发结果的 hash）、
 * 更新时间、服务器时间，以及服务器标记为回调事件的参数（事件名 -> 上报内容，"事件名_RETRY_COUNT" -> 重试次数）。
 * 参数、AB 值、hash、更新时间与待上报的回调事件保存在 SharedPreferences "online_config" 中。
 */
public class ConfigCache {

    /** 下发参数中标记回调事件的项：{参数名: 上报内容} */
    static final String CALLBACK_MAP = "callbackMap";
    private static final String RETRY_SUFFIX = "_RETRY_COUNT";
    private static final String CACHE_KEY = "cache_code";

    private final Gson gson = new Gson();
    /**
     * Guarded by this object's lock; callers read it only through merged.
     */
    private Map<String, String> params = new HashMap<>();
    private Map<String, String> abValues = new HashMap<>();
    /**
     * Volatile and swapped as a whole by rebuild, so getValue and getAllConfig need no lock.
     */
    private volatile ConcurrentHashMap<String, String> merged = new ConcurrentHashMap<>();
    /**
     * Holds both the event entries and their "_RETRY_COUNT" entries; only the events are written
     * to disk.
     */
    private final ConcurrentHashMap<String, String> callbackCache = new ConcurrentHashMap<>();
    private String resultHash;
    private long updateTime;
    private long serverTime;
    private String zoneTime;
    private volatile boolean initialized;

    private SharedPreferences prefs() {
        return ActivityStack.getAppContext().getSharedPreferences("online_config", Context.MODE_PRIVATE);
    }

    /** 读出上次保存的参数 */
    public synchronized void init() {
        SharedPreferences prefs = prefs();
        params = readMap(prefs.getString("params", null));
        abValues = readMap(prefs.getString("ab", null));
        // putAll merges into entries already in memory rather than clearing them.
        callbackCache.putAll(readMap(prefs.getString("callbacks", null)));
        resultHash = prefs.getString(CACHE_KEY, null);
        updateTime = prefs.getLong("update_time", 0);
        // Counts as initialised only if params were saved at least once before.
        initialized = prefs.contains("params");
        rebuild();
    }

    private Map<String, String> readMap(String json) {
        if (json == null) return new HashMap<>();
        // A stored "null" makes Gson return null, which the next line handles.
        Map<String, String> map = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
        return map != null ? map : new HashMap<>();
    }

    private static Map<String, String> toMap(JsonObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            for (String key : json.keySet()) {
                JsonElement value = json.get(key);
                // Null becomes "", a primitive becomes its text (1 gives "1"), and an object or
                // array becomes its JSON text, so {"x":2} stays the string {"x":2}.
                map.put(key, value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return map;
    }

    /** 参数、AB 值、OSS 参数依次合并 */
    private void rebuild() {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>(params);
        // The order matters: an AB value overrides a parameter with the same key, and the OSS step
        // runs last on the combined map.
        map.putAll(abValues);
        OssConfigLoader.loadOssConfig(map);
        // Published only after all merging is done, so no reader sees a half-built map.
        merged = map;
    }

    private void saveCallbacks() {
        Map<String, String> events = new HashMap<>();
        // Retry counters are skipped, so after a restart every pending event starts again at 0
        // retries.
        for (String name : getCallbackNames()) {
            events.put(name, callbackCache.get(name));
        }
        prefs().edit().putString("callbacks", gson.toJson(events)).apply();
    }

    public synchronized void saveParams(Context context, JsonObject paramValueMap, JsonObject abValueMap) {
        Map<String, String> newParams = toMap(paramValueMap);
        // The callback map is taken out of the ordinary parameters and kept only in callbackCache.
        newParams.remove(CALLBACK_MAP);
        params = newParams;
        abValues = toMap(abValueMap);
        if (paramValueMap.has(CALLBACK_MAP)) {
            // New events are added to the ones still pending, and an event with the same name is
            // overwritten.
            callbackCache.putAll(toMap(paramValueMap.getAsJsonObject(CALLBACK_MAP)));
            saveCallbacks();
        }
        prefs().edit().putString("params", gson.toJson(params)).putString("ab", gson.toJson(abValues)).apply();
        rebuild();
    }

    public synchronized void saveAbValueMap(Context context, JsonObject abValueMap) {
        abValues = toMap(abValueMap);
        prefs().edit().putString("ab", gson.toJson(abValues)).apply();
        rebuild();
    }

    public synchronized void setResultHash(String hash) {
        resultHash = hash;
        prefs().edit().putString(CACHE_KEY, hash).apply();
    }

    public void saveUnixTimeStamp(JsonElement time) {
        if (time != null && time.isJsonPrimitive()) {
            // Kept in memory only and never saved to preferences; the same holds for zoneTime.
            serverTime = time.getAsLong();
        }
    }

    public void saveZoneTime(JsonElement zone) {
        if (zone != null && zone.isJsonPrimitive()) {
            zoneTime = zone.getAsString();
        }
    }

    /** 一次同步成功（含缓存命中） */
    public synchronized void onConfigLoaded() {
        updateTime = System.currentTimeMillis();
        initialized = true;
        prefs().edit().putLong("update_time", updateTime).apply();
    }

    public HashMap<String, String> getAllConfig() {
        return new HashMap<>(merged);
    }

    /** 参数值，没有时为空串 */
    public String getValue(String key) {
        String value = merged.get(key);
        return value != null ? value : "";
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getCacheKey() {
        // Returns the preferences key name, not the hash; getCacheCode returns the hash.
        return CACHE_KEY;
    }

    /** 缓存码：上次下发结果的 hash，请求时带上；没有时为 null */
    public synchronized String getCacheCode() {
        return resultHash;
    }

    public synchronized long getUpdateTime() {
        return updateTime;
    }

    public Map<String, String> getCallbackCache() {
        // This is the live map, including retry entries. Changes made through it are not saved
        // until saveCallbacks runs.
        return callbackCache;
    }

    public List<String> getCallbackNames() {
        List<String> names = new ArrayList<>();
        for (String key : callbackCache.keySet()) {
            if (!key.endsWith(RETRY_SUFFIX)) {
                names.add(key);
            }
        }
        return names;
    }

    public int getRetryCount(String eventName) {
        String count = callbackCache.get(eventName + RETRY_SUFFIX);
        // A missing counter gives 0, and a non-numeric counter makes parseInt throw
        // NumberFormatException.
        return count == null ? 0 : Integer.parseInt(count);
    }

    public void setRetryCount(String eventName, String count) {
        // Kept in memory only, because saveCallbacks never writes retry entries.
        callbackCache.put(eventName + RETRY_SUFFIX, count);
    }

    /** 回调事件上报结束（成功，或重试用完）：移出缓存 */
    public synchronized void finishCallback(String eventName, boolean success) {
        // Both the event and its counter are removed before the remaining events are written back.
        callbackCache.remove(eventName);
        callbackCache.remove(eventName + RETRY_SUFFIX);
        saveCallbacks();
    }
}
