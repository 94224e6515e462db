/*
 * Downloads configuration values that the server keeps as files in OSS and makes them readable
 * later. loadOssParams takes the OSS-backed keys from the response and fetches each file through
 * RemoteConfigFetcher, optionally decrypting it with the server-sent secret. It re-encrypts each
 * file with the local key, writes it under a hash of its URL, and records key-to-file pairs in the
 * RCFOSSConfigMapper mapping file. The static loadOssConfig reads that mapping back into a map of
 * key to decrypted value, applying the nds_event_filter value to NdsEventFilterHolder. The whole
 * key set is retried up to five times, and each attempt is reported through OnlineParamManager.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import codec.StringDecoder;

import core.ActivityStack;

import app.channel.AesUtils;
import app.channel.CryptoUtils;
import statistics.NdsEventFilterHolder;

public class OssConfigLoader {
    private final RemoteConfigFetcher downloader;
    private final OnlineParamManager reporter;

    /**
     * Prepended to each relative path from paramValueMap to form the download URL.
     */
    private static final String ossUrlPrefix = StringDecoder.decode(new byte[]{}, new byte[]{});

    public OssConfigLoader(RemoteConfigFetcher downloader, OnlineParamManager reporter) {
        this.downloader = downloader;
        this.reporter = reporter;
    }

    /**
     * 从OSS配置文件加载参数
     */
    public static void loadOssConfig(ConcurrentHashMap<String, String> map) {
        // Does nothing when the mapping file is absent. Any exception ends the loop, so keys
        // before the failing one stay in the map and later ones are skipped.
        if (OnlineParamUtils.fileExists(ActivityStack.getContext(), "RCFOSSConfigMapper")) {
            String ossParamJson = OnlineParamUtils.readFile(ActivityStack.getContext(), "RCFOSSConfigMapper");
            try {
                // 读取并日志记录OSS配置文件内容
                if (!TextUtils.isEmpty(ossParamJson)) {
                    OnlineParamUtils.logOnline("OSS配置文件内容 = " + ossParamJson);
                }

                JsonParser jp = new JsonParser();
                JsonObject ossParamJsonObj = (JsonObject) jp.parse(ossParamJson);
                Set<String> keys = ossParamJsonObj.keySet();
                for (String key : keys) {
                    // Each mapping value is a local file name, the hash of the OSS URL written by
                    // loadOssParams.
                    String fileName = ossParamJsonObj.get(key).getAsString();
                    // 解密
                    String paramValue = OnlineParamUtils.decryptIfPrefixed(OnlineParamUtils.readFile(ActivityStack.getContext(), fileName));
                    OnlineParamUtils.logOnline(key + " value:" + paramValue);
                    map.put(key, paramValue);
                    if ("nds_event_filter".equals(key)) {
                        // The nds_event_filter value is parsed as JSON and applied at once,
                        // besides being stored in the map.
                        JsonElement ndsConfig = jp.parse(paramValue);
                        NdsEventFilterHolder.getInstance().apply(ndsConfig);
                    }
                }
            } catch (Exception e) {
                OnlineParamUtils.logOnline("解析OSS配置文件出现异常");
            }
        }
    }

    private boolean hasLocalFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // An empty file counts as absent, so a zero-length leftover is downloaded again.
        return file.exists() && file.length() > 0;
    }


    /**
     * The secret check comes first, so an encrypted entry with no secret fails even when its file
     * is already stored. Otherwise an existing non-empty file returns true without fetching, so
     * each URL is fetched once; since the name is a hash of the URL, a changed path gives a new
     * file.
     */
    private boolean downloadFile(Context context, boolean isJiaMi, String paramSecretValue, String fileUrl, String fileName) throws Exception {
        if (isJiaMi && TextUtils.isEmpty(paramSecretValue)) {
            OnlineParamUtils.logOnline("【OSS】文件加密 但密钥为空，失败");
            return false;
        }
        if (hasLocalFile(context, fileName)) {
            OnlineParamUtils.logOnline("【OSS】文件已经下载过, fileName:" + fileName);
            return true;
        }

        String fileContent = downloader.fetchRaw(fileUrl);
        OnlineParamUtils.logOnline("【OSS】下载文件内容 = " + fileUrl);
        // 使用密钥解密
        if (!TextUtils.isEmpty(fileContent) && isJiaMi) {
            fileContent = AesUtils.decrypt(fileContent, paramSecretValue, "0000000000000000");
        }
        if (fileContent != null) {
            // 加密
            return OnlineParamUtils.writeFile(context, fileName, OnlineParamUtils.encrypt(fileContent));
        } else {
            OnlineParamUtils.logOnline("【OSS】下载文件内容出现异常");
            return false;
        }
    }

    /**
     * 加载OSS 在线参数
     *
     * @param json 服务器返回的 json
     */
    public boolean loadOssParams(Context context, JsonObject json) {
        if (json.has("ossUrlParam")) {
            try {
                JsonArray ossUrlParam = json.getAsJsonArray("ossUrlParam");
                // 哪些类型需要加密
                JsonObject ossUrlEncryption = json.getAsJsonObject("ossUrlEncryption");
                // 加密用的密钥
                JsonElement paramSecret = json.get("remoteOssSecretKey");
                // A missing remoteOssSecretKey leaves the secret null, which matters only for keys
                // marked encrypted.
                String paramSecretValue = (paramSecret == null ? null : paramSecret.getAsString());

                // oss上的key: oss远程文件路径
                Map<String, String> ossUrlParamMap = new HashMap<>();

                // Only listed keys present in paramValueMap are downloaded; their values there are
                // OSS paths, not final values. A listed key missing from paramValueMap is skipped.
                JsonObject paramValueMap = json.getAsJsonObject("paramValueMap");
                for (JsonElement jsonElement : ossUrlParam) {
                    String paramKey = jsonElement.getAsString();
                    if (paramValueMap.has(paramKey)) {
                        ossUrlParamMap.put(paramKey, paramValueMap.get(paramKey).getAsString());
                    }
                }
                OnlineParamUtils.logOnline("【OSS】ossUrlParamMap = " + ossUrlParamMap.toString());

                JsonObject ossParamMapJsonObj = new JsonObject();
                boolean fileDownloadSuccess = false;
                String fileUrl = "";
                // Up to five attempts, each walking every key again. Files stored by an earlier
                // attempt pass hasLocalFile and are not fetched again, so a retry fetches only
                // what is still missing. Each attempt has its own request id and its 1-based
                // number, e.g. success on the third try sends two failure events and then count 3.
                for (int i = 0; i < 5; i++) {
                    String requestId = UUID.randomUUID().toString();
                    long startMs = System.currentTimeMillis();
                    try {
                        for (String ossKey : ossUrlParamMap.keySet()) {
                            // A key counts as encrypted only when ossUrlEncryption exists and maps
                            // it to true.
                            boolean isJiaMi = ossUrlEncryption != null && ossUrlEncryption.get(ossKey) != null && ossUrlEncryption.get(ossKey).getAsBoolean();
                            String ossUrl = ossUrlPrefix + ossUrlParamMap.get(ossKey);
                            String finalFile = CryptoUtils.hash(ossUrl);
                            // fileUrl ends up as the last URL handled in this attempt: on failure
                            // the one that failed, on success the last key's URL.
                            fileUrl = ossUrl;
                            boolean ok = downloadFile(context, isJiaMi, paramSecretValue, fileUrl, finalFile);
                            if (!ok) {
                                OnlineParamUtils.logOnline(fileUrl);
                                throw new RuntimeException("文件下载失败");
                            }
                            // ossParamMapJsonObj is shared across attempts; adding a key again on
                            // a retry replaces the same entry.
                            ossParamMapJsonObj.add(ossKey, new JsonPrimitive(finalFile));
                        }
                        fileDownloadSuccess = true;
                        int cost = (int) (System.currentTimeMillis() - startMs);
                        reporter.reportOssEvent(true, fileUrl, requestId, i + 1, cost);
                        break;
                    } catch (Exception e) {
                        OnlineParamUtils.logOnline("【OSS】下载文件内容出现异常" + fileUrl);
                        int time = (int) (System.currentTimeMillis() - startMs);
                        reporter.reportOssEvent(false, fileUrl, requestId, i + 1, time);
                    }
                }

                // After five failures the exception is caught below and the method returns false,
                // leaving the previous mapping file in place.
                if (!fileDownloadSuccess) {
                    OnlineParamUtils.logOnline("");
                    throw new RuntimeException("文件下载失败");
                }
                // The mapping file is written only after every key has succeeded in one attempt.
                OnlineParamUtils.writeFile(context, "RCFOSSConfigMapper", ossParamMapJsonObj.toString());
                OnlineParamUtils.logOnline("");
            } catch (Exception e1) {
                OnlineParamUtils.logOnline("");
                return false;
            }
        } else {
            // 未下发OSS参数时删除本地映射文件
            if (OnlineParamUtils.fileExists(context, "RCFOSSConfigMapper")) {
                boolean r = OnlineParamUtils.deleteFile(context, "RCFOSSConfigMapper");
                OnlineParamUtils.logOnline("【OSS】OSS_LOCAL_FILE_NAME delete success:" + r);
            }
            OnlineParamUtils.logOnline("");
        }
        return true;
    }
}
