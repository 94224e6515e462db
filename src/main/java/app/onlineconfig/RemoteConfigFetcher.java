/*
 * Talks to the remote config service. A blocking, encrypted POST fetches the configuration, the
 * parser turns the reply into a ParseResult, and ConfigSyncer runs that load and calls back into
 * listeners that update the shared state and cache. Separately, callback events held in the cache
 * are reported by encrypted POSTs, and a failed report is retried on a ten-second timer until its
 * retry count reaches three. Config fetches, reports and raw GETs all go through one request queue
 * configured with a thread pool size of 1. resetConfig does nothing until startSync has created
 * the syncer.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.Response;
import com.android.volley.ThreadPriorityEnum;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.HostConstants;
import com.google.gson.Gson;

import app.channel.CryptoUtils;
import app.channel.DebugFlags;
import app.log.AppLog;
import codec.StringDecoder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigFetcher {
    private final Context context;
    private final ConfigCache cache;
    private final OnlineParamManager state;
    private RequestParams paramsBuilder;
    private final OnlineConfigParser parser;
    private final RequestQueue requestQueue;
    private static final String reportPath = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String configPath = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Created lazily by the first startSync and kept for the life of this object; it is null until
     * then.
     */
    private ConfigSyncer loader;

    public RemoteConfigFetcher(Context context, ConfigCache cache, OnlineParamManager state) {
        this.context = context;
        this.cache = cache;
        this.state = state;
        this.paramsBuilder = new RequestParams();
        this.parser = new OnlineConfigParser(this, cache, state);
        RequestQueueConfig requestQueueConfig = new RequestQueueConfig();
        // With a single worker thread, config fetches, event reports and raw fetches run one at a
        // time in the order they were queued.
        requestQueueConfig.setThreadPoolSize(1);
        this.requestQueue = Volley.newRequestQueue(context, requestQueueConfig);
        this.requestQueue.setThreadPriority(ThreadPriorityEnum.SLIGHT_HIGH);
    }

    private void report(String eventName, String parameters) {
        this.reportEvent(eventName, parameters);
    }

    public void retryEvent(String eventName) {
        Map<String, String> callbackCache = this.cache.getCallbackCache();
        if (callbackCache != null && callbackCache.containsKey(eventName)) {
            if (DebugFlags.isDebug()) {
                OnlineParamUtils.logOnline("\u3010callback\u3011\u5339\u914d\u5230\u4e8b\u4ef6\u540d\u79f0 = " + eventName);
            }
            // A NAME_RETRY_COUNT entry marks an event whose report has already begun, so this path
            // reports each event at most once. For event "login", the first call stores
            // "login_RETRY_COUNT" = "0" and reports; a second call finds that entry and only logs
            // the count.
            String callbackRetryNum = eventName + "_RETRY_COUNT";
            if (callbackCache.containsKey(callbackRetryNum)) {
                if (DebugFlags.isDebug()) {
                    OnlineParamUtils.logOnline("\u5339\u914d\u5230\u4e8b\u4ef6\u540d\u79f0 = " + eventName + " \u5f53\u524d\u91cd\u8bd5\u6b21\u6570 = " + callbackCache.get(callbackRetryNum));
                }
            } else {
                if (DebugFlags.isDebug()) {
                    OnlineParamUtils.logOnline("\u3010callback\u3011\u4e0a\u62a5\u4e8b\u4ef6\u540d\u79f0 = " + eventName);
                }
                callbackCache.put(callbackRetryNum, "0");
                // The value stored under the event name is the report payload; reportEvent sends
                // nothing if it is null.
                this.reportEvent(eventName, callbackCache.get(eventName));
            }
        }
    }

    public void retryPendingEvents() {
        List<String> callbackCacheNames;
        if ((callbackCacheNames = this.cache.getCallbackNames()) != null) {
            for (String eventName : callbackCacheNames) {
                this.retryEvent(eventName);
            }
        }
    }

    private String fetchConfig(RequestQueue requestQueue) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The current cache code from ConfigCache is put into the request parameters, so every
        // fetch carries the code of the config this client already holds.
        Map<String, Object> requestParams = this.paramsBuilder.buildParams(this.context, this.cache.getCacheCode());
        String requestJson = new Gson().toJson(requestParams);
        OnlineParamUtils.logOnline("" + requestJson);
        String encodedData = CryptoUtils.encrypt(requestJson);
        // Encryption and signature are both computed over the same plain JSON, and the query also
        // carries a fixed scVer of 1.1.
        String signature = CryptoUtils.sign(requestJson);
        String query = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", encodedData, signature, "1.1");
        Request<String> request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, this.getFullUrl(configPath + query), future, future) {
            @Override
            public boolean useFrameworkEncryption() {
                return true;
            }

            @Override
            public String getBizName() {
                return HostConstants.REMOTECFG.getBizName();
            }
        };
        // The request's UUID is recorded on the shared state before the request is queued, so it
        // is already set when any response arrives.
        this.state.setRelationId(request.getRequestUUID());
        request.setTag("OnlineConfigNewThread");
        request.setShouldCache(false);
        // The socket timeout is 5000 ms with zero retries, while the future waits up to 10000 ms.
        // A timeout or request error is thrown from future.get and passes out through loadConfig.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        requestQueue.add(request);
        String response = future.get(10000L, TimeUnit.MILLISECONDS);
        // The body is decrypted before it is logged and handed back to loadConfig for parsing.
        response = OnlineParamUtils.decrypt(response);
        OnlineParamUtils.logOnline("" + response);
        return response;
    }

    // Retries a failed report up to three times, ten seconds apart; afterwards the event is dropped.
    private void scheduleRetry(String eventName, String parameters) {
        OnlineParamUtils.logOnline("\u3010callback\u3011" + eventName + " 10s 后重试上报。");
        int number;
        // For example, a stored count of 0 becomes 1 and a report is posted, and counts of 1 and 2
        // become 2 and 3. Once the count reads 3, finishCallback(eventName, false) is called
        // instead.
        if ((number = this.cache.getRetryCount(eventName)) < 3) {
            ++number;
            // The incremented count is stored before the delayed report is posted to the main
            // looper. report only forwards to reportEvent, which queues a new request.
            this.cache.setRetryCount(eventName, String.valueOf(number));
            (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                this.report(eventName, parameters);
            }, 10000L);
        } else {
            this.cache.finishCallback(eventName, false);
        }

    }

    private void reportEvent(String eventName, String parameters) {
        // A null payload sends no request and schedules no retry.
        if (parameters != null) {
            String baseUrl;
            String encrypted;
            baseUrl = this.getFullUrl(reportPath);
            encrypted = CryptoUtils.encrypt(parameters);
            String signature;
            signature = null;
            try {
                // A signing failure is only printed; the URL is still built and the report is
                // still sent.
                signature = CryptoUtils.sign(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String url = baseUrl + String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", encrypted, signature);
            OnlineParamUtils.logOnline("\u3010callback\u3011\u4e0a\u62a5\u4e8b\u4ef6\u540d\u79f0 = " + eventName + "" + parameters + "" + url);
            Request<String> request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                public void onResponse(String response) {
                    response = OnlineParamUtils.decrypt(response);
                    OnlineParamUtils.logOnline("\u3010callback\u3011json解密成功：" + response);
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a decrypted JSON reply whose code is "0000" counts as success
                            // and calls finishCallback(eventName, true). Any other code,
                            // unparsable JSON or a transport error goes to scheduleRetry.
                            if ("0000".equals(jsonObject.getString("code"))) {
                                RemoteConfigFetcher.this.cache.finishCallback(eventName, true);
                                OnlineParamUtils.logOnline("\u3010callback\u3011" + eventName + " 上报成功，移除缓存。");
                            } else {
                                RemoteConfigFetcher.this.scheduleRetry(eventName, parameters);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RemoteConfigFetcher.this.scheduleRetry(eventName, parameters);
                        }
                    }

                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    RemoteConfigFetcher.this.scheduleRetry(eventName, parameters);
                }
            }) {
                @Override
                public boolean useFrameworkEncryption() {
                    return true;
                }

                @Override
                public String getBizName() {
                    return HostConstants.REMOTECFG.getBizName();
                }
            };
            request.setTag("OnlineConfigNewCallbackThread");
            this.requestQueue.add(request);
        }
    }

    private ParseResult loadConfig() throws Exception {
        String response = this.fetchConfig(this.requestQueue);
        // Serves as the ConfigSyncer task: the blocking fetch runs first, then its decrypted text
        // goes to the parser, which was built with this fetcher, the cache and the state.
        return this.parser.parseResponse(this.context, response);
    }

    private String getFullUrl(String basePath) {
        // The base URL comes from the remotecfg.baseUrl system property when it is set, otherwise
        // from the built-in default, and the path is appended unchanged.
        String fullUrl = System.getProperty("remotecfg.baseUrl", "https://cfg.example:8608") + basePath;
        OnlineParamUtils.logOnline("getFullUrl  curBaseUrl:" + fullUrl);
        return fullUrl;
    }

    public void startSync() {
        AppLog.logDebug(AppLog.tagCore);
        // The syncer and its listener are created only once; later calls reuse them and just call
        // start again.
        if (this.loader == null) {
            this.loader = new ConfigSyncer(() -> {
                return this.loadConfig();
            });
            this.loader.setListener(new ConfigSyncer.SyncListener() {
                @Override
                public void onSuccess(ParseResult result) {
                    // The syncer's run count is read at success time and passed to
                    // reportParamsLoaded before the cache is told that the config has loaded.
                    int runCount = RemoteConfigFetcher.this.loader.getRunCount();
                    OnlineParamUtils.logOnline("" + runCount + "");
                    RemoteConfigFetcher.this.state.reportParamsLoaded(runCount);
                    RemoteConfigFetcher.this.cache.onConfigLoaded();
                    // The load state is 2 when result.cacheHit is set and 1 otherwise, while
                    // onFailure reports 0.
                    int loadState = result.cacheHit ? 2 : 1;
                    RemoteConfigFetcher.this.state.onLoadState(loadState);
                    AppLog.logInfo(AppLog.tagCore);
                }

                @Override
                public void onFailure() {
                    OnlineParamUtils.logOnline("同步失败，重复" + RemoteConfigFetcher.this.loader.getRunCount() + "");
                    RemoteConfigFetcher.this.state.onLoadState(0);
                    RemoteConfigFetcher.this.state.reportLoadFailed();
                }

                @Override
                public void onRetry(int retryCount) {
                    OnlineParamUtils.logOnline("同步失败，重试runCount:" + retryCount + "" + System.currentTimeMillis());
                }

                @Override
                public void onStart() {
                    OnlineParamUtils.logOnline("在线参数请求任务开始执行~");
                    RemoteConfigFetcher.this.state.reportStart();
                }
            });
        }

        this.loader.start();
    }

    public String fetchRaw(String url) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        // A plain GET with framework encryption off and the CDN business name. Like fetchConfig,
        // it blocks the caller for up to 10 s and makes no retries.
        Request<String> request = new StringRequest(Request.Method.GET, url, future, future) {
            @Override
            public String getBizName() {
                return HostConstants.CDN.getBizName();
            }

            @Override
            public boolean useFrameworkEncryption() {
                return false;
            }
        };
        request.setTag("OnlineConfigNewThread");
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        requestQueue.add(request);
        return future.get(10000L, TimeUnit.MILLISECONDS);
    }

    public boolean resetConfig(boolean isLogout) {
        OnlineParamUtils.logOnline("重置在线参数请求");
        // Restarts only when a syncer exists and is idle, or when isLogout forces a restart of a
        // running one. Example: while a sync is running, resetConfig(false) returns false and
        // changes nothing, but resetConfig(true) resets and restarts it. Before the first
        // startSync it always returns false.
        if (this.loader != null && (!this.loader.isRunning() || isLogout)) {
            this.loader.reset();
            if (this.paramsBuilder != null) {
                // Dropping the cached parameter map makes the next fetch rebuild every device and
                // channel field instead of reusing the old map.
                this.paramsBuilder.clear();
            }

            this.loader.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * These static accessors give code holding a RemoteConfigFetcher access to its private state,
     * cache, loader and scheduleRetry.
     */
    public static OnlineParamManager getState(RemoteConfigFetcher t) {
        return t.state;
    }

    public static ConfigCache getCache(RemoteConfigFetcher t) {
        return t.cache;
    }

    public static ConfigSyncer getLoader(RemoteConfigFetcher t) {
        return t.loader;
    }

    public static void retryCallback(RemoteConfigFetcher t, String eventName, String parameters) {
        t.scheduleRetry(eventName, parameters);
    }
}
