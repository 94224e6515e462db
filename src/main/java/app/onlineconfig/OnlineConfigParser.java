/*
 * Turns a server response string into stored configuration and reports whether it took effect.
 * parseResponse first records the timestamp fields and then checks the code field. It then either
 * keeps the cached parameters when the server marks the result unchanged, or downloads any
 * OSS-backed files through OssConfigLoader before saving the result hash and new parameters into
 * ConfigCache. Any exception, a non-primitive code or a code other than "0000" yields a result
 * with success false.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class OnlineConfigParser {
    private final OssConfigLoader ossLoader;
    private final ConfigCache configStore;

    public OnlineConfigParser(RemoteConfigFetcher downloader, ConfigCache store, OnlineParamManager reporter) {
        this.configStore = store;
        this.ossLoader = new OssConfigLoader(downloader, reporter);
    }

    /**
     * True only when paramValueMap has a resultCache entry equal to "same". A null paramValueMap
     * throws NullPointerException, which parseResponse catches and turns into a failed result.
     */
    private boolean isCacheSame(JsonObject paramValueMap) {
        if (paramValueMap.has("resultCache")) {
            return "same".equals(paramValueMap.get("resultCache").getAsString());
        }
        return false;
    }

    /**
     * The hash is stored only when non-empty, but it is logged whenever the key is present.
     */
    private void saveResultHash(JsonObject json) {
        if (json.has("resultHashCode")) {
            String resultHashCode = json.get("resultHashCode").getAsString();
            if (!TextUtils.isEmpty(resultHashCode)) {
                configStore.setResultHash(resultHashCode);
            }
            OnlineParamUtils.logOnline("保存下发的参数配置，hash = " + resultHashCode);
        }
    }

    /**
     * The flags are set independently, so a result can be cacheHit true with success false, e.g.
     * when saveAbValueMap throws after isCacheSame returned true.
     */
    public ParseResult parseResponse(Context context, String response) {
        boolean success = false;
        boolean cacheHit = false;

        try {
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(response).getAsJsonObject();

            // Timestamps are saved before the code check, so even a rejected response updates
            // them; a missing field passes null.
            configStore.saveUnixTimeStamp(json.get("unixTimeStamp"));
            configStore.saveZoneTime(json.get("zoneTime"));

            JsonElement codeElement = json.get("code");
            if (!codeElement.isJsonPrimitive()) {
                return new ParseResult(success, cacheHit);
            }

            String codeValue = codeElement.getAsJsonPrimitive().getAsString();
            OnlineParamUtils.logOnline(codeValue);

            if (!"0000".equals(codeValue)) {
                return new ParseResult(success, cacheHit);
            }

            JsonElement abElement = json.get("abValueMap");
            JsonObject abValueMap = (abElement != null ? abElement.getAsJsonObject() : null);
            // The cast throws ClassCastException when paramValueMap is not an object; a missing
            // key gives null here.
            JsonObject paramValueMap = (JsonObject) json.get("paramValueMap");

            cacheHit = isCacheSame(paramValueMap);
            if (cacheHit) {
                // On a cache hit only the AB map is saved; parameters, hash and OSS files stay as
                // they were.
                configStore.saveAbValueMap(context, abValueMap);
            } else {
                // OSS files must download before the hash and params are saved, so a failed
                // download leaves the previous hash and params untouched and returns (false,
                // false).
                boolean ossSuccess = ossLoader.loadOssParams(context, json);
                if (!ossSuccess) {
                    OnlineParamUtils.logOnline("请求OSS过程出现异常，本次请求不生效。");
                    return new ParseResult(false, false);
                }

                saveResultHash(json);
                configStore.saveParams(context, paramValueMap, abValueMap);
            }
            success = true;

        } catch (Exception e) {
            OnlineParamUtils.logOnline(e + "");
        }

        return new ParseResult(success, cacheHit);
    }
}
