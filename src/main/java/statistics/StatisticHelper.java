/*
 * Static entry points for reporting statistics events. The report methods end in handleEvent,
 * either directly, through dispatchEvent, or on a single lazily created executor via reportAsync.
 * handleEvent runs StatisticFilter.processEvent and then EventRules filtering, and notifies
 * AdsManagerHelper of the event whether or not it is kept. It then lets EventRules rename the
 * event and forwards it to MarketStatistic and PartnerStatistic (attribution events only) and to
 * EventStatistic. Platform numbers select destinations: 1 is EventStatistic, 3 MarketStatistic, 4
 * PartnerStatistic, and a null, empty or single-0 list means all of them. onAppBackground and
 * onAppForeground pair up through a timestamp stored in LogWriter.
 */
package statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import tasks.ExecutorFactory;
import tasks.NamedRunnable;

import com.common.common.helper.AdsManagerHelper;
import com.common.common.InstallVersionUtil;

import app.channel.DateFormatUtil;
import app.channel.DebugFlags;
import app.channel.LogWriter;

import core.ActivityStack;
import core.FeatureConfig;
import codec.StringDecoder;
import helpers.PropertiesUtil;
import model.RunLevelTracker;
import rules.EventRules;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticHelper {
    /**
     * Built once, from online config, on the first platform-1 event and under the class lock; the
     * shown code never rebuilds it.
     */
    private static ArrayList<String> flushEvents;

    private static volatile ExecutorService executor;

    /**
     * Double-checked lazy creation of the executor that reportAsync uses; volatile publishes the
     * fully created instance.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (StatisticHelper.class) {
                if (executor == null) {
                    executor = ExecutorFactory.create("COM-StatisticHelper");
                }
            }
        }
        return executor;
    }

    /**
     * The map and array are read later on the executor thread, so changes the caller makes after
     * this returns may or may not be seen by the report.
     */
    public static void reportAsync(String event, HashMap<String, Object> properties, Date date, int... platforms) {
        getExecutor().execute(new NamedRunnable("COM-StatisticHelper") {
            @Override
            public void execute() {
                doReport(event, properties, date, platforms);
            }
        });
    }

    public static void doReport(String event, HashMap<String, Object> properties, Date date, int[] platforms) {
        dispatchEvent(event, properties, date, platforms);
    }

    public static void log(String value) {
        DebugFlags.log("COM-StatisticHelper", value);
    }

    public static void logDebug(String value) {
        DebugFlags.logInfo("COM-StatisticHelper", value);
    }

    private static void dispatchEvent(String event, HashMap<String, Object> properties, Date date, int... platforms) {
        boolean isAttribute = false;
        // An attribution flag entry, if present, is read as a boolean (default false) and removed
        // so it is not sent as an ordinary property.
        if (properties != null && properties.containsKey("")) {
            isAttribute = DateFormatUtil.toBoolean(properties.get(""), false);
            properties.remove("");
        }
        handleEvent(event, properties, isAttribute, date, platforms);
    }

    /**
     * 设置初始化
     */
    public static void init(Context ctx) {
        log("");
        // MarketStatistic and EventStatistic are initialised before StatisticLauncher starts, with
        // the delay option taken from the feature config.
        boolean delayReportStatistic = FeatureConfig.getBoolean("delayReportStatistic",
                false);
        //sdk初始化
        MarketStatistic.init(ActivityStack.getAppContext(), delayReportStatistic);
        EventStatistic.init(ActivityStack.getAppContext());
        new StatisticLauncher().start(ctx);
    }

    public static void initWithContext(Context ctx) {
        MarketStatistic.start(ctx);
    }

    public static void logPurchase(Float value, String contentType, String contentId, String currency) {
        log("" + value + ",contentType:" + contentType + ",contentId:" + contentId + ",currency:" + currency);
    }

    public static void reportEvent(String eventName, int... platforms) {
        // An empty map, not null, so the event still passes through processEvent, the rules and
        // every platform.
        HashMap<String, Object> map = new HashMap<String, Object>();
        reportEventWithProps(eventName, map, platforms);
    }

    /**
     * 通过上下文统计事件
     */
    public static void reportEventWithContext(Context ctx, String event, HashMap<String, Object> properties) {
        // Sends straight to EventStatistic with common properties, skipping the filter, the rules,
        // the platform checks and the ad manager; null properties send nothing.
        if (DebugFlags.debugEnabled)
            log("统计SDK-事件统计：" + event + ",param:" + properties);
        if (properties != null) {
            HashMap<String, Object> commonProperties = PropertiesUtil.withCommonProperties(properties);
            EventStatistic.onEvent(event, commonProperties, null);
        }
    }

    /**
     * 异步上报某个事件
     *
     * @param event  事件名
     * @param values 参数
     */
    public static void reportEventNow(String event, HashMap<String, Object> values, int... platforms) {
        reportAsync(event, values, null, platforms);
    }

    /**
     * 统计自定义事件
     *
     * @param event      事件名称
     * @param properties 自定义参数
     */
    public static void reportEventWithProps(String event, HashMap<String, Object> properties, int... platforms) {
        dispatchEvent(event, properties, null, platforms);
    }

    public static void reportJsonEvent(String eventName, String jsonParams, int... platforms) {
        HashMap<String, Object> params = new HashMap<>();

        try {
            // Values are kept as org.json types, so nested objects stay JSONObject or JSONArray.
            // Invalid JSON, or any exception while reporting, is caught and only printed.
            JSONObject jsonObject = new JSONObject(jsonParams);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, jsonObject.get(key));
            }
            reportEventWithProps(eventName, params, platforms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logBlank(String id) {
        log("");
    }

    /**
     * 统计事件，并指定是否为归因事件
     *
     * @param event     事件名称
     * @param isAttribute 是否为归因事件
     */
    public static void reportEventFlag(String event, HashMap<String, Object> map, boolean isAttribute, int... platforms) {
        // Skips dispatchEvent, so the attribution flag comes from the argument rather than from
        // the properties.
        handleEvent(event, map, isAttribute, null, platforms);
    }

    private static void handleEvent(String eventName, HashMap<String, Object> properties, boolean isAttribute,
                                    Date reportDate, int... platforms) {
        if (properties == null) {
            // Re-enters the pipeline with an empty map through reportEvent, so nothing below this
            // point handles a null map.
            log("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
            reportEvent(eventName, platforms);
            return;
        }

        // Besides deciding, this call may add total_count to properties and update the current
        // game state.
        boolean isReport = StatisticFilter.getInstance().processEvent(eventName, properties, platforms);
        if (!isReport) {
            if (DebugFlags.isVerbose())
                log(eventName + " [SET FILTER], properties:" + properties.toString());
            // The ad manager hears about every event with properties, whether it is dropped by
            // sampling, dropped by the rules, or reported.
            AdsManagerHelper.getInstance().onNewEvent(eventName);
            return;
        }

        //过滤上报数据
        boolean filter = EventRules.isFiltered(eventName, properties);
        if (filter) {
            if (DebugFlags.isVerbose())
                log(eventName + " [SET FILTER], properties:" + properties.toString());
            AdsManagerHelper.getInstance().onNewEvent(eventName);
            return;
        } else {
            AdsManagerHelper.getInstance().onNewEvent(eventName);
        }

        // From here the possibly renamed event name is used for the game hooks, every platform and
        // the flush list.
        String event = EventRules.resolveEventName(eventName, properties);
        if (DebugFlags.debugEnabled) {
            if (TextUtils.equals("app_launch", event)) {
                logDebug(event + ", properties:" + properties.toString() + ". isAttribute:" + isAttribute);
            } else {
                log(event + ", properties:" + properties.toString() + ". isAttribute:" + isAttribute);
            }
        }
        if ("start".equals(event)) {
            JSONObject jsonObject;
            try {
                // For JSONObject, getString throws if game_name is absent; that exception is
                // caught, so the ad manager is then not told about entering the game.
                jsonObject = new JSONObject(properties);
                String gameName = jsonObject.getString("game_name");
                if (DebugFlags.debugEnabled)
                    DebugFlags.log("COM-StatisticHelper", "COMEnterGameManagerImp---onEnterGame---gameName:" + gameName);
                AdsManagerHelper.getInstance().onEnterGame(gameName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("game_start".equals(event) || "game_continue".equals(event)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(properties);
                // mode_level is normally a number; getString returns its text form, and a missing
                // key is caught as a JSONException.
                String modeLevel = jsonObject.getString("mode_level");
                if (DebugFlags.debugEnabled)
                    DebugFlags.log("COM-StatisticHelper", "COMEnterGameManagerImp---onEnterLevel---level:" + modeLevel);
                AdsManagerHelper.getInstance().modeLevel(event, modeLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Market and partner platforms receive only attribution events, with the raw properties
        // and without common properties.
        if (isAttribute) {
            if (StatisticHelper.isPlatformEnabled(3, platforms))
                MarketStatistic.onEvent(event, properties);
            if (StatisticHelper.isPlatformEnabled(4, platforms))
                PartnerStatistic.onEvent(event, properties);
        }

        if (isPlatformEnabled(1, platforms)) {
            // The report date is null unless the event came through reportAsync.
            EventStatistic.onEvent(event, PropertiesUtil.withCommonProperties(properties), reportDate);

            //在线下发的事件列表，命中时立即刷新上报
            synchronized (StatisticHelper.class) {
                // The list is built inside the lock so that concurrent first events fill it only
                // once; an empty config leaves it empty and no event triggers a flush.
                if (flushEvents == null) {
                    flushEvents = new ArrayList<>();
                    String param = DateFormatUtil.orDefault(InstallVersionUtil.getOnlineConfigParams(StringDecoder.decode(new byte[]{}, new byte[]{23})), "");
                    if (DebugFlags.debugEnabled)
                        Log.d("COM-StatisticHelper", "在线获取的FLUSH_EVENTS为：" + param);
                    if (!TextUtils.isEmpty(param)) {
                        param = param.replace("", ",");
                        String[] events = param.split(",");
                        for (String flushEvent : events) {
                            flushEvents.add(flushEvent.trim());
                        }
                    }
                    if (DebugFlags.debugEnabled)
                        Log.d("COM-StatisticHelper", "FLUSH_EVENTS为：" + flushEvents.toString());
                }
            }
            // Read outside the lock, after the list has been built above.
            if (flushEvents.contains(event)) {
                EventStatistic.flush();
            }
        }
    }

    /**
     * Example: platforms {} or {0} enable every platform, so the call returns true for 1, 3 and 4;
     * {1, 4} returns true for 1 and 4 but false for 3.
     */
    public static boolean isPlatformEnabled(int platform, int... platforms) {
        if (platforms == null || platforms.length == 0
                || (platforms.length == 1 && platforms[0] == 0)) {
            return true;
        }
        for (int enabledPlatform : platforms) {
            if (platform == enabledPlatform) {
                return true;
            }
        }
        return false;
    }

    public static void logBoolean(boolean value) {
        log("" + value);
    }

    public static void onPlaceholderEvent(String first, String second) {
    }

    /**
     * 进入前台
     */
    public static void onAppForeground() {
        log("统计SDK进入前台");
        // When the feature is on, MarketStatistic.start runs again on every return to the
        // foreground.
        if (FeatureConfig.getBoolean("onAppEnterForegroundReportDayStart", false)) {
            initWithContext(ActivityStack.getAppContext());
        }
        Long time = LogWriter.getInstance().get("app_background");
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (time != null) {
            // Background duration in milliseconds, measured from the timestamp saved by
            // onAppBackground. Without a saved timestamp, the event is sent with no duration.
            params.put("background_duration", System.currentTimeMillis() - time);
            // Sent through the executor, stamped with the current time, to all platforms (0).
            reportAsync("app_foreground", params, new Date(), 0);
        } else {
            reportAsync("app_foreground", params, new Date(), 0);
        }
        ApmStatistic.onEvent("app_foreground_apm", null);
    }

    public static void onActivityPaused(Activity activity) {
        log("");
    }

    /**
     * 进入后台
     */
    public static void onAppBackground(Context context) {
        log("统计SDK进入后台");
        HashMap<String, Object> map = new HashMap<>();
        // Attaches the last recorded event and its properties. putAll runs after last_event is
        // set, so a last_event key in the stored properties would replace it.
        String lastEvent = StatisticFilter.getInstance().getCurrentEvent();
        HashMap<String, Object> lastProperties = StatisticFilter.getInstance().getCurrentProperties();
        if (lastEvent != null) {
            map.put("last_event", lastEvent);
            if (lastProperties != null) {
                map.putAll(lastProperties);
            }
        }
        // Reported synchronously on the calling thread, before the timestamp is saved for the next
        // foreground duration.
        reportEventWithProps("app_background", map, 0);
        LogWriter.getInstance().put("app_background", System.currentTimeMillis());
        ApmStatistic.onEvent("app_background_apm", null);
    }

    /**
     * 游戏关卡统计开始（为了进行统计）
     */
    public static void logLevelStart(String name) {
        log("统计SDK-游戏等级开始");
    }

    /**
     * 游戏关卡结束（为了进行统计）
     */
    public static void logLevelComplete(String name) {
        log("统计SDK-游戏等级完成");
    }

    public static void logPurchaseItem(String itemName, int number, double price) {
        log("统计SDK-购买道具:" + itemName + ", number:" + number + ", price"
                + price);
    }

    /**
     * 上报App使用时长等级
     *
     * @param level 使用时长等级
     */
    public static void reportAppRunLevel(int level) {
        log("统计SDK-App使用时长等级:" + level);
        MarketStatistic.onAppRunLevel(level);
        RunLevelTracker.getInstance().onRunLevel(level);
        HashMap<String, Object> map = new HashMap<>();
        map.put("level", level);

        // Sent as an attribution event to platforms 1 and 4 only, so EventStatistic and
        // PartnerStatistic receive it. MarketStatistic is told about the run level separately,
        // through onAppRunLevel above.
        handleEvent("app_run_level", map, true, null, 1, 4);
    }

    /**
     * 页面开始统计（为了进行统计）
     */
    public static void onPageStart(String pageName) {
        log("统计SDK-页面开始");
    }

    /**
     * 页面结束统计（为了进行统计）
     */
    public static void onPageEnd(String pageName) {
        log("统计SDK-页面结束");
    }

}
