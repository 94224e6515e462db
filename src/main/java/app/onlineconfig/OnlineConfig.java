/*
 * Gives the app one shared entry point for online configuration by building a ConfigCache, an
 * OnlineParamManager and a RemoteConfigFetcher, and passing each call to one of them. Reads go to
 * the cache, sync and reset go to the fetcher, and listener registration goes to the state object.
 * The fetcher is given these same cache and state instances, so whatever it loads can be read back
 * through this class.
 */
package app.onlineconfig;

import app.callback.ConfigSuccessListener;
import app.channel.DebugFlags;
import core.ActivityStack;

import java.util.HashMap;

public class OnlineConfig {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile OnlineConfig instance;
    private final ConfigCache cache;
    private final OnlineParamManager state;
    private final RemoteConfigFetcher fetcher;

    private OnlineConfig() {
        this.cache = new ConfigCache();
        this.state = new OnlineParamManager();
        // The cache is initialised before the fetcher is built, because the fetcher and its parser
        // are handed this same cache.
        this.cache.init();
        this.fetcher = new RemoteConfigFetcher(ActivityStack.getAppContext(), this.cache, this.state);
    }

    public static OnlineConfig getInstance() {
        if (instance == null) {
            synchronized (OnlineConfig.class) {
                if (instance == null) {
                    instance = new OnlineConfig();
                }
            }
        }

        return instance;
    }

    public HashMap<String, String> getAllConfig() {
        HashMap<String, String> config = this.cache.getAllConfig();
        if (DebugFlags.isDebug()) {
            OnlineParamUtils.logOnline("Get merged all online config params = " + config.toString().replace("\n", ""));
        }

        return config;
    }

    public String getConfig(String key) {
        String value = this.cache.getValue(key);

        // Reading a key also checks the pending callback events: if one has this key's name and
        // has not been reported yet, its report is sent now.
        this.fetcher.retryEvent(key);
        if (DebugFlags.isDebug()) {
            OnlineParamUtils.logOnline("" + key + ", value:" + value);
        }

        return value;
    }

    public void sync() {
        this.fetcher.startSync();
    }

    public boolean resetConfig(boolean isLogout) {
        return this.fetcher.resetConfig(isLogout);
    }

    public void addConfigSuccessListener(ConfigSuccessListener listener) {
        this.state.addConfigSuccessListener(listener);
    }

    public void removeConfigSuccessListener(ConfigSuccessListener listener) {
        this.state.removeConfigSuccessListener(listener);
    }

    public void resetState() {
        this.state.notifyInitialized();
    }

    public boolean isInitialized() {
        return this.cache.isInitialized();
    }

    public String getCacheKey() {
        return this.cache.getCacheKey();
    }

    public String getCacheValue() {
        return this.cache.getCacheCode();
    }

    public long getUpdateTime() {
        return this.cache.getUpdateTime();
    }

    public void retryPending() {
        this.fetcher.retryPendingEvents();
    }
}
