/*
 * Tracks where the player is in the game and decides which statistics events get reported.
 * StatisticHelper.handleEvent hands each event that has properties to processEvent. For UI,
 * element and game_behavior events, processEvent returns a per-user sampling decision. For every
 * other event it adds a persisted total_count, updates the current game, mode, level, video name
 * and difficulty, and records the last event that appears in none of the built-in lists. That last
 * event and its properties are read back when the app goes to the background. An online config
 * list of extra excluded event names is loaded at construction and reloaded on app_home and
 * app_run events.
 */
package statistics;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.channel.DateFormatUtil;
import app.channel.DebugFlags;
import app.channel.DimenUtils;

import com.common.common.InstallVersionUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.onlineconfig.OnlineConfig;
import core.ActivityStack;
import codec.StringDecoder;
import pkg.PackageInfoHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class StatisticFilter {
    /**
     * Double-checked singleton; volatile so a thread reading the field without the lock sees a
     * fully constructed instance.
     */
    private static volatile StatisticFilter instance;
    //当前用户是否进入统计的随机数
    private int userRatio = 0;

    /**
     * Stays -1 until a start, mode_start, game_start or game_continue event supplies
     * mode_difficulty; -1 is also the default passed to the conversion.
     */
    private int difficulty = -1;
    private String mainGameName;
    private String gameName;
    private String modeName;
    private int modeLevel;
    /**
     * Last event outside the gaming, payment, ad, app and online-filter lists; only events routed
     * to platform 1 reach it.
     */
    private String currentEvent;
    /**
     * Holds the same map object the caller passed to processEvent, not a copy, so it already
     * includes the total_count added there.
     */
    private HashMap<String, Object> currentProperties;
    private String videoName;
    /**
     * Raw config string of the last successfully parsed filter list; the comparison skips
     * re-parsing when the config has not changed.
     */
    private String lastFilterString = "";
    /**
     * Null until the online config delivers a non-empty list; each entry is trimmed, so "a, b ,c"
     * becomes [a, b, c].
     */
    private List<String> filterEvents;

    /**
     * A single final map that setProperties refills and getProperties returns as the live object.
     */
    private final HashMap<String, Object> properties = new HashMap<>(4);

    //游戏行为事件
    private final List<String> gamingEvents = Arrays.asList("gaming", "mode_gaming", "level_gaming", "app_run",
            "ui_open", "ui_close", "element_use", "game_background");
    //视频相关事件
    private final List<String> videoEvents = Arrays.asList("video_show", "video_click", "video_play", "video_success", "video_unable", "", "video_fail");
    //订阅商业化相关事件
    private final List<String> paymentEvents = Arrays.asList("pay_show", "pay_click", "pay_success",
            "pay_fail", "resume_request", "resume_success", "subscriptions_cancel", "subscriptions_over", "subscriptions_renew");
    //广告相关事件
    private final List<String> adEvents = Arrays.asList(StringDecoder.decode(new byte[]{}, new byte[]{}), "ads_revenue", StringDecoder.decode(new byte[]{}, new byte[]{}),
            StringDecoder.decode(new byte[]{}, new byte[]{}), "ad_success_duration", StringDecoder.decode(new byte[]{}, new byte[]{}),
            "inters_show_level", "inters_click_level", "video_click_level", "Insertads_all", "Insertads_select", "Insertads_show", "Insertads_nonet", "Insertads_nonet_permission",
            "stay_ad", "stay_ads_show", "stay_ads_click", "stay_ads_destory", "stay_receiver", "stay_service", "staty_activity", "stay_permission");
    //必要的关键事件
    private final List<String> appEvents = Arrays.asList("app_open", "start_act", "game_act", "app_home", "app_run_level", "app_close", "app_foreground", "app_background", "start_act_exception",
            StringDecoder.decode(new byte[]{}, new byte[]{}), "app_permisssion_agree", "get_config", "ads_revenue", "ads_user_value");

    private StatisticFilter() {
        // Loading here makes the online filter list available before the first event is processed.
        loadFilterList();
    }

    public static StatisticFilter getInstance() {
        if (instance == null) {
            synchronized (StatisticFilter.class) {
                if (instance == null) {
                    instance = new StatisticFilter();
                }
            }
        }
        return instance;
    }

    private void log(String value) {
        DebugFlags.log("COM-StatisticFilter", value);
    }

    private void loadFilterList() {
        String filterString = OnlineConfig.getInstance().getConfig("last_event_filter");
        if (!TextUtils.isEmpty(filterString) && !filterString.equals(lastFilterString)) {
            if (!TextUtils.isEmpty(filterString)) {
                try {
                    String[] events = filterString.split(",");
                    List<String> list = new ArrayList<String>(Arrays.asList(events));
                    for (int i = 0; i < list.size(); i++) {
                        list.set(i, list.get(i).trim());
                    }
                    filterEvents = list;
                    // Set only after the split succeeds, so a failed parse is retried on the next
                    // reload.
                    lastFilterString = filterString;
                    DebugFlags.log("COM-StatisticFilter", "在线参数下发的last event过滤列表为 = " + filterEvents.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the counter stored under the GAME_PARAM tag and persists value+1 only when increase is
     * true. Example: a stored count of 3 for "chess" returns 4 on start (and saves 4), and returns
     * 3 on gaming.
     */
    private int incrementCount(String key, boolean increase) {
        int count = SharedPreferencesUtil.getInstance().getIntWithTag("GAME_PARAM", key, 0);
        if (increase) {
            ++count;
            SharedPreferencesUtil.getInstance().setIntWithTag("GAME_PARAM", key, count);
        }
        log(key + " count:" + count);
        return count;
    }

    private void setCurrentEvent(String event, HashMap<String, Object> properties) {
        // Reloading on these events lets an online config change take effect during a running
        // session.
        if ("app_home".equals(event) || "app_run".equals(event)) {
            loadFilterList();
        }
        // Gaming events never replace the current event. Payment, ad, app and online-filtered
        // events return without recording, so only the remaining events become the last event.
        if (!gamingEvents.contains(event)) {
            if (paymentEvents.contains(event)) return;
            if (adEvents.contains(event)) return;
            if (appEvents.contains(event)) return;
            if (filterEvents != null && filterEvents.contains(event)) {
                DebugFlags.log("COM-StatisticFilter", "current event is filter by online filter, event = " + event);
                return;
            }
            currentEvent = event;
            currentProperties = properties;
        }
    }

    private void updateDifficulty(String event, HashMap<String, Object> properties) {
        if ("start".equals(event) ||
                "mode_start".equals(event) ||
                "game_start".equals(event) ||
                "game_continue".equals(event)) {
            // The properties map is non-null here because handleEvent returns before processEvent
            // when properties are null.
            difficulty = DateFormatUtil.toInt(properties.get("mode_difficulty"), -1);
        }
    }

    private void updateVideoName(String event, HashMap<String, Object> properties) {
        if (videoEvents.contains(event)) {
            videoName = DateFormatUtil.asString(properties.get("video_name"));
        }
    }

    /**
     * 获取主游戏名称
     */
    public String getMainGameName() {
        // The name is cached once the lookup succeeds, and a missing meta-data entry is cached as
        // "". If the lookup throws, the field stays null and the lookup is retried on the next
        // call.
        if (mainGameName == null) {
            try {
                ApplicationInfo info = PackageInfoHelper.getApplicationInfo(ActivityStack.getAppContext());
                mainGameName = (info.metaData.get("MAIN_GAME_NAME") == null)
                        ? "" : DateFormatUtil.asString(info.metaData.get("MAIN_GAME_NAME"));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return mainGameName;
    }

    /**
     * 获取游戏名称
     */
    public String getGameName() {
        return gameName;
    }

    public boolean isGameBehaviorSampled() {
        int ratio = getUserRatio();
        int gameBehaviorRatio = DateFormatUtil.toInt(InstallVersionUtil.getOnlineConfigParams("GameBehaviorRatio"), 0);
        //没有下发线上百分比的情况下，不再上报数据
        log("GameBehaviorRatio,mRatio:" + ratio + ",GameBehaviorRatio:" + gameBehaviorRatio);
        if (gameBehaviorRatio == 0) {
            return false;
        }

        // The user's ratio is compared against a percentage; ratio 37 with GameBehaviorRatio 40 is
        // sampled, while 41 is not, and a missing or 0 config excludes everyone.
        return ratio <= gameBehaviorRatio;
    }

    public boolean isUiAndElementSampled() {
        int ratio = getUserRatio();
        int uiAndElementRatio = DateFormatUtil.toInt(InstallVersionUtil.getOnlineConfigParams("UIAndElementRatio"), 0);
        log("UIAndElementFilter,mRatio:" + ratio + ",UIAndElementRatio:" + uiAndElementRatio);
        //没有下发线上百分比的情况下，不再上报数据
        if (uiAndElementRatio == 0) {
            return false;
        }

        return ratio <= uiAndElementRatio;
    }

    public boolean isAdReportSampled() {
        int ratio = getUserRatio();
        int adReportRatio = DateFormatUtil.toInt(InstallVersionUtil.getOnlineConfigParams("AdReportRatio"), 0);
        log("AdReportRatio,mRatio:" + ratio + ",AdReportRatio:" + adReportRatio);
        //没有下发线上百分比的情况下，不再上报数据
        if (adReportRatio == 0) {
            return false;
        }

        return ratio <= adReportRatio;
    }


    /**
     * 获取用户采样随机数，首次生成后保存
     */
    public int getUserRatio() {
        // Zero means not yet loaded. The value is persisted, so a user stays consistently in or
        // out of each sample across launches; a stored 0 is treated as absent and a new value is
        // drawn.
        if (userRatio == 0) {
            userRatio = SharedPreferencesUtil.getInstance().getInt(ActivityStack.getAppContext(), "app_user_ratio", 0);
            if (userRatio == 0) {
                userRatio = DimenUtils.randomInt(1, 100);
                SharedPreferencesUtil.getInstance().setInt(ActivityStack.getAppContext(), "app_user_ratio", userRatio);
            }
        }
        return userRatio;
    }

    public int getDifficulty() {
        return difficulty;
    }

    /**
     * 获取当前模式名称
     */
    public String getModeName() {
        return modeName;
    }

    public HashMap<String, Object> getCurrentProperties() {
        return currentProperties;
    }

    public String getVideoName() {
        return videoName;
    }

    /**
     * 获取模式等级
     */
    public int getModeLevel() {
        return modeLevel;
    }

    /**
     * Builds a fresh map on each call; a null or empty game or mode name is reported as
     * "undefine".
     */
    public HashMap<String, Object> getGameInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(gameName)) {
            map.put("game_name", gameName);
        } else {
            map.put("game_name", "undefine");
        }
        if (!TextUtils.isEmpty(modeName)) {
            map.put("mode_name", modeName);
        } else {
            map.put("mode_name", "undefine");
        }
        map.put("mode_level", modeLevel);
        return map;
    }

    /**
     * 统计数据处理，包括总次数，模式次数、单局次数等累计参数补充，以及记录游戏名称、模式名称、模式等级、视频名称、游戏难度
     */
    public boolean processEvent(String event, HashMap<String, Object> properties, int... platforms) {
        // These events skip counting and state updates, and the boolean result is the sampling
        // decision; handleEvent drops the event when it is false.
        if (event.equals("ui_open") || event.equals("ui_close") || event.equals("element_use")) {
            return isUiAndElementSampled();
        } else if("game_behavior".equals(event)){
            return isGameBehaviorSampled();
        } else {
            //总次数累计
            String name;
            boolean saveValue;
            if (event.equals("start") || event.equals("gaming")) {
                // Missing game_name becomes "", so all nameless games share a single counter key.
                name = Objects.toString(properties.get("game_name"), "");
                // Only start increments and persists the total; gaming just reports the current
                // total in the same total_count property.
                saveValue = event.equals("start");
                int count = incrementCount(name, saveValue);
                properties.put("total_count", count);
                if (saveValue) {
                    // Switching to a different game clears the remembered mode and level, so
                    // getGameInfo does not mix one game's mode with another.
                    if (gameName != null && !gameName.equals(name)) {
                        modeName = "";
                        modeLevel = 0;
                    }
                    gameName = name;
                }
            }

            //模式次数累计
            if (event.equals("mode_start") || event.equals("mode_gaming")) {
                name = Objects.toString(properties.get("game_name"), "");
                String modeName = Objects.toString(properties.get("mode_name"), "");
                // Counter key is game and mode joined by "_", e.g. "chess" and "blitz" give
                // "chess_blitz". An empty game name gives key "" whatever the mode.
                String gameMode = TextUtils.isEmpty(name) ? "" : (name + "_" + modeName);
                saveValue = event.equals("mode_start");
                int count = incrementCount(gameMode, saveValue);
                properties.put("total_count", count);
                if (saveValue) {
                    // A different mode resets the level to 0; the local modeName shadows the
                    // field, hence the explicit this.
                    if (this.modeName != null && !this.modeName.equals(modeName)) {
                        modeLevel = 0;
                    }
                    gameName = name;
                    this.modeName = modeName;
                }
            }

            //单局次数
            if (event.equals("game_start") || event.equals("level_gaming") || event.equals("game_continue")) {
                name = Objects.toString(properties.get("game_name"), "");
                String modeName = Objects.toString(properties.get("mode_name"), "");
                int modeLevel = DateFormatUtil.toInt(properties.get("mode_level"), 0);
                // Key example: "chess", "blitz", level 3 gives "chess_blitz_3"; with no game or
                // mode it is just the level, e.g. "0".
                String gameLevel = TextUtils.isEmpty(name) ? "" : (name + "_");
                gameLevel += TextUtils.isEmpty(modeName) ? "" : (modeName + "_");
                gameLevel += modeLevel;
                // Only game_start increments; level_gaming and game_continue read the existing
                // count.
                int count = incrementCount(gameLevel, event.equals("game_start"));
                properties.put("total_count", count);
                // game_continue also updates game, mode and level, so resuming a saved level
                // restores the current position.
                if (event.equals("game_start") || event.equals("game_continue")) {
                    gameName = name;
                    this.modeName = modeName;
                    this.modeLevel = modeLevel;
                }
            }

            //视频名称
            updateVideoName(event, properties);

            //游戏难度
            updateDifficulty(event, properties);

            // Only events routed to platform 1, or to all platforms, can become the last event
            // reported on backgrounding.
            if (StatisticHelper.isPlatformEnabled(1, platforms)) {
                //记录当前事件
                setCurrentEvent(event, properties);
            }
        }

        // Every event other than the sampled UI/element and game_behavior events is allowed
        // through.
        return true;
    }

    //获取属性
    public HashMap<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(String data) {
        // Cleared first, so null, empty, "{}" or unparsable input all leave the map empty rather
        // than keeping old values.
        properties.clear();
        if (TextUtils.isEmpty(data)) return;
        if ("{}".equals(data)) return;
        try {
            Gson gson = new Gson();
            // Gson maps JSON numbers in an untyped Map to Double, so integers come back as values
            // like 5.0.
            Map<String, Object> map = gson.fromJson(data, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (map == null) return;
            if (map.isEmpty()) return;
            properties.putAll(map);
        } catch (Exception e) {
            log("parse properties failed, properties: " + data);
        }
    }

    public String getCurrentEvent() {
        return currentEvent;
    }
}
