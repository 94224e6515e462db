/*
 * Reports online-parameter sync progress to analytics and relays the load-state code to the game.
 * reportStart, reportLoadFailed and reportParamsLoaded send events only when the
 * isReportOnlineConfigSyncResult feature flag is on. reportOssEvent instead depends on the
 * analytics service enabling the remotecfg event, and tags each event with the last relation id
 * set. onLoadState forwards the code at once after notifyInitialized has run; before that it keeps
 * only the latest code, which notifyInitialized then delivers. Registered listeners are told of
 * each nonzero load state.
 */
package app.onlineconfig;

import core.FeatureConfig;

import com.common.route.UserGameHelperRoute;

import app.callback.ConfigSuccessListener;

import statistics.StatisticHelper;
import statistics.AnalyticsService;

import codec.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnlineParamManager {

    private boolean initialized = false;
    /**
     * -1 means no code is waiting; only the most recent code received before initialization is
     * kept, earlier ones are overwritten.
     */
    private int pendingCode = -1;
    private List<ConfigSuccessListener> listeners;
    private String relationId = "";

    public boolean isReportEnabled() {
        return FeatureConfig.getBoolean("isReportOnlineConfigSyncResult", false);
    }

    public void reportStart() {
        if (!isReportEnabled()) {
            return;
        }
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        stringObjectHashMap.put("name", "start");
        // All three sync events use the same decoded event name and differ only in their props.
        StatisticHelper.reportEventWithProps(StringDecoder.decode(new byte[]{}, new byte[]{}), stringObjectHashMap, 1);
    }

    public void reportLoadFailed() {
        if (!isReportEnabled()) {
            return;
        }
        OnlineParamUtils.logGameCallback("在线参数拉取失败，上报打点OnlineConfig2");
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        stringObjectHashMap.put("result", "failed");
        StatisticHelper.reportEventWithProps(StringDecoder.decode(new byte[]{}, new byte[]{}), stringObjectHashMap, 1);
    }

    public void reportParamsLoaded(int runCount) {
        if (!isReportEnabled()) {
            return;
        }
        OnlineParamUtils.logGameCallback("在线参数拉取成功，上报打点OnlineConfig2");
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        stringObjectHashMap.put("result", "success");
        // count carries the caller's run count next to the success result.
        stringObjectHashMap.put("count", runCount);
        StatisticHelper.reportEventWithProps(StringDecoder.decode(new byte[]{}, new byte[]{}), stringObjectHashMap, 1);
    }

    /**
     * attempt is the 1-based try number from the OSS retry loop and costMs the duration of that
     * single attempt.
     */
    public void reportOssEvent(boolean success, String url, String requestId, int attempt, int costMs) {
        if (!AnalyticsService.getInstance().isEventEnabled("remotecfg")) {
            OnlineParamUtils.logOnline("OSS EVENT BLOCKED");
            return;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("host", url);
        map.put("bizid", "remotecfg_oss");
        map.put("uuid", requestId);
        map.put("count", attempt);
        map.put("relation_id", relationId);
        map.put("request_status", success ? "success" : "fail");
        map.put("_duration_ms", costMs);


        AnalyticsService.getInstance().reportMap(map);
    }

    public void onLoadState(int code) {
        if (initialized) {
            OnlineParamUtils.logGameCallback("游戏已初始化，直接上报事件，code = " + code);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(code);
        } else {
            OnlineParamUtils.logGameCallback("游戏还未初始化，添加事件，code = " + code);
            pendingCode = code;
        }
        // 仅 loadstate 不为 0 回调
        if (listeners != null && !listeners.isEmpty() && code != 0) {
            // Iterating a snapshot means listeners added or removed during the callbacks do not
            // change this round.
            for (ConfigSuccessListener l : new ArrayList<>(listeners)) {
                l.onSuccess();
            }
        }
    }

    public void notifyInitialized() {
        initialized = true;
        // pendingCode is kept after delivery, so each further call delivers it again.
        if (pendingCode != -1) {
            OnlineParamUtils.logGameCallback(pendingCode + "");
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(pendingCode);
        }
    }

    /**
     * Synchronized so two first callers do not each create a list; the list is created lazily and
     * accepts duplicates, each of which is notified.
     */
    public synchronized void addConfigSuccessListener(ConfigSuccessListener listener) {
        if (listener == null) return;
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Removes one occurrence, so a listener added twice stays registered once.
     */
    public synchronized void removeConfigSuccessListener(ConfigSuccessListener listener) {
        if (listener == null || listeners == null) return;
        listeners.remove(listener);
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }
}
