/*
 * Keeps launch statistics in shared preferences: launches per calendar date, launches per launcher
 * day, first-play time, last launch time, and counters that grow once for each new day. A single
 * lazily created instance caches values, so lookups read the store at most once per process.
 * Game-type apps read SpHelper. Other apps use ActivityStack preferences and copy a SpHelper value
 * across when an "oldVersion.txt" asset exists. countLaunchDay relies on firstPlayTime, which only
 * getDaysSinceFirstPlay sets. Both countLaunchDay and updateDayCount stop counting once
 * initLaunchDay has refused.
 */
package app.channel;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.common.AppType;
import com.common.common.InstallVersionUtil;
import com.common.common.utils.SharedPreferencesUtil;

import app.log.AppLog;
import codec.StringDecoder;
import core.ActivityStack;
import dateformat.DateFormats;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class LaunchDayTracker {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static LaunchDayTracker instance = null;
    private int launchTimes = 0;
    private int launcherDayCount = 0;
    private boolean firstLaunchToday = false;
    /**
     * Set to false by initLaunchDay and never set back, so it stays false for the life of the
     * instance.
     */
    private boolean canCountLaunch = true;
    private Integer dayCount;
    /**
     * Milliseconds since epoch. It stays 0 until getDaysSinceFirstPlay runs.
     */
    private long firstPlayTime;
    /** 启动次数 **/
    private Integer launchCount;
    private Integer sessionCount;
    private Integer launchDay;
    /** 上次启动时间（毫秒） **/
    private long lastLaunchTime = 0;
    /**
     * Loads today's launch count from a key that ends with the date string. It also stores the
     * current time as the last launch time, so lastLaunchTime holds the previous launch.
     */
    private LaunchDayTracker() {
        String date = ActivityStack.getDateString(ActivityStack.getAppContext());
        launchTimes = ActivityStack.getSharedPrefsInt(StringDecoder.decode(new byte[]{}, new byte[]{}) + date, 0);
        updateLastLaunchTime();
    }

    public static int getPlayTimes(Context mContext) {
        if (null != mContext) {
            // Game-type apps return 1 when nothing is stored, without writing anything. Other apps
            // persist 1 below.
            if (AppType.C_GAME_APP.equals(ActivityStack.getAppType())) {
                int playTimes = SpHelper.getInstance(mContext).getInt("user_playTimes", 0);
                if (playTimes == 0) {
                    return 1;
                } else {
                    return playTimes;
                }
            } else {
                int playTimes = ActivityStack.getSharedPrefsInt("user_playTimes", 0);
                if (playTimes == 0) {
                    // An empty ActivityStack value is first filled from SpHelper when the
                    // old-version asset exists. If that value is also 0, the default of 1 is
                    // stored.
                    if (hasOldVersionFile("oldVersion.txt")) {
                        playTimes = SpHelper.getInstance(mContext).getInt("user_playTimes", 0);
                        ActivityStack.setSharedPrefsInt("user_playTimes", playTimes);
                    }
                }
                if (playTimes == 0) {
                    ActivityStack.setSharedPrefsInt("user_playTimes", 1);
                    playTimes = 1;
                }
                return playTimes;
            }
        }
        return 0;
    }
    /**
     * 获取用户开始使用时间
     */
    public static int getFirstPlayTime(Context context) {
        if (null != context) {
            if (AppType.C_GAME_APP.equals(ActivityStack.getAppType())) {
                int savedFirstPlayTime = SpHelper.getInstance(context).getInt("user_firstPlayTime", 0);
                if (savedFirstPlayTime == 0) {
                    // Seconds since epoch. For game-type apps a missing value returns the current
                    // time without saving it.
                    return (int) (System.currentTimeMillis() / 1000);
                } else {
                    return savedFirstPlayTime;
                }
            } else {
                long userFirstplaytime = ActivityStack.getSharedPrefsInt("user_firstPlayTime", 0);
                if (userFirstplaytime == 0) {
                    if (hasOldVersionFile("oldVersion.txt")) {
                        userFirstplaytime = SpHelper.getInstance(context).getInt("user_firstPlayTime", 0);
                        ActivityStack.setSharedPrefsInt("user_firstPlayTime", (int)userFirstplaytime);
                    }
                }
                if (userFirstplaytime == 0) {
                    userFirstplaytime = System.currentTimeMillis() / 1000;
                    // Saved as an int of seconds, so later calls return this same first time.
                    ActivityStack.setSharedPrefsInt("user_firstPlayTime", (int)userFirstplaytime);
                }
                return (int)userFirstplaytime;
            }

        }
        return 0;
    }

    private void recordLauncherDay(Context context) {
        int launcherDays = InstallVersionUtil.getLauncherDays(context);
        // The key ends with the launcher day number, so each launcher day keeps its own counter.
        String launcherDaysKey = StringDecoder.decode(new byte[]{}, new byte[]{}) + launcherDays;
        launcherDayCount = ActivityStack.getSharedPrefsInt(launcherDaysKey, 0);
        // A stored 0 means this is the first recorded launch on this launcher day.
        if (launcherDayCount == 0){
            firstLaunchToday = true;
        }
        launcherDayCount++;
        ActivityStack.setSharedPrefsInt(launcherDaysKey, launcherDayCount);
    }

    public static LaunchDayTracker getInstance() {
        if (instance == null) {
            synchronized(LaunchDayTracker.class) {
                if (instance == null) {
                    instance = new LaunchDayTracker();
                }
            }
        }
        return instance;
    }
    /**
     * Returns true only if the asset can be opened. The stream is closed at once, because only its
     * existence matters.
     */
    private static boolean hasOldVersionFile(String name) {
        AssetManager assetManager = ActivityStack.getAppContext().getAssets();
        try {
            InputStream stream = assetManager.open(name);
            stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.log("COM-AppLuncherDay", name + "");
        return false;
    }

    /**
     * 两项隐私检查都通过时返回true
     */
    public boolean isPrivacyAccepted() {
        boolean normalMode = PrivacyManager.getInstance().isNormalMode(ActivityStack.getAppContext());
        boolean soleMode = PrivacyManager.getInstance().isSoleMode(ActivityStack.getAppContext());
        return normalMode && soleMode;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    /**
     * 返回第几次启动
     */
    public int countLaunchDay(int day) {
        // firstPlayTime为首次启动app时间戳（毫秒）
        if(!initLaunchDay(day)){
            return 0;
        }
        int todayDay = 1;
        // If getDaysSinceFirstPlay has not run, firstPlayTime is 0 and every call is treated as
        // day 1.
        if (0 != firstPlayTime) {
            todayDay = (int) ((System.currentTimeMillis() - firstPlayTime) / 86400L / 1000L) + 1;
        }
        // A clock set before firstPlayTime gives a negative difference, so the value is clamped to
        // 1.
        if (todayDay <= 0){
            todayDay = 1;
        }
        if (null == dayCount) {
            dayCount = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            // A missing entry (-1) is seeded with today, so the first call on a fresh store does
            // not count an extra day.
            if (dayCount == -1) {
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), todayDay);
                dayCount = todayDay;
            }
        }
        if (null == launchCount) {
            launchCount = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (launchCount == -1) {
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
                launchCount = 1;
            }
        }

        // Example: stored day 3, today 5, count 2. The stored day becomes 5 and the count becomes
        // 3.
        if (todayDay > dayCount) {
            dayCount = todayDay;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), todayDay);
            launchCount++;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), launchCount);
        }
        return launchCount;
    }

    /**
     * Sets firstPlayTime as a side effect and returns the 1-based day number since first play. A
     * null context falls back to the application context, and 0 is returned if that is also null.
     */
    public int getDaysSinceFirstPlay( Context context) {
        if (context == null)
            context = ActivityStack.getAppContext();
        if (context == null) {
            return 0;
        }
        if (AppType.C_GAME_APP.equals(ActivityStack.getAppType())) {
            int savedFirstPlayTime = SpHelper.getInstance(context).getInt("user_firstPlayTime", 0);
            // Game-type apps do not create the value, so firstPlayTime can remain 0 here.
            firstPlayTime = savedFirstPlayTime * 1000L;
        } else {
            long userFirstplaytime = ActivityStack.getSharedPrefsInt("user_firstPlayTime", 0);
            if (userFirstplaytime == 0) {
                if (hasOldVersionFile("oldVersion.txt")) {
                    userFirstplaytime = SpHelper.getInstance(context).getInt("user_firstPlayTime", 0);
                    ActivityStack.setSharedPrefsInt("user_firstPlayTime", (int)userFirstplaytime);
                }
            }
            if (userFirstplaytime == 0) {
                userFirstplaytime = System.currentTimeMillis() / 1000;
                ActivityStack.setSharedPrefsInt("user_firstPlayTime", (int)userFirstplaytime);
            }
            firstPlayTime = userFirstplaytime * 1000;
        }
        // No recorded first play counts as day 1.
        if (0 == firstPlayTime) {
            if (AppLog.isDebug){
                final long firstPlayTime = System.currentTimeMillis();
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
                String firstPlayDateStr = DateUtils.formatTime(firstPlayTime, DateFormats.getDateTimeFormat(), timeZone);
                ActivityStack.log("COM-AppLuncherDay", String.format(Locale.ENGLISH, "首次运行，记录时间:%s", firstPlayDateStr));
            }
            return 1;
        } else if (firstPlayTime > 0) {
            long currentTime = System.currentTimeMillis();
            if (AppLog.isDebug){
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat formatter = DateFormats.getDateTimeFormat();
                String firstDateStr = DateUtils.formatTime(firstPlayTime, formatter, timeZone);
                String currentDateStr = DateUtils.formatTime(currentTime, formatter, timeZone);
                ActivityStack.log("COM-AppLuncherDay", String.format(Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", firstDateStr, currentDateStr));
            }
            // The day difference comes from DateUtils.daysBetween, plus one, so the first day is
            // 1. A negative firstPlayTime falls through and returns 0.
            int days = DateUtils.daysBetween(firstPlayTime, currentTime);
            return days + 1;
        }
        return 0;
    }

    /**
     * Increments and saves the counter for the current date string, replacing the value the
     * constructor loaded. It then updates the per-launcher-day counter and firstLaunchToday.
     */
    public void recordLaunch(Context context) {
        String shortDate = ActivityStack.getDateString(context);
        String key = StringDecoder.decode(new byte[]{}, new byte[]{}) + shortDate;
        launchTimes = ActivityStack.getSharedPrefsInt(key, 0);
        launchTimes++;
        ActivityStack.setSharedPrefsInt(key, launchTimes);
        recordLauncherDay(context);
        if (AppLog.isDebug) {
            ActivityStack.log("COM-AppLuncherDay", shortDate + "" + launchTimes + "" + launcherDayCount + "");
        }

    }

    /**
     * 初始化启动天数
     * @param day 启动天数
     * @return 是否初始化
     */
    public boolean initLaunchDay(int day) {
        if (!canCountLaunch) {
            return false;
        } else {
            if (null == launchDay) {
                //获取SharedPreferences文件存储的值，并赋值给launchDay
                launchDay = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
                if (-1 == launchDay) { //如果等于-1，就是第一次启动，表示安装第一天
                    // On a fresh store only day 1 is accepted. For example, day 3 disables
                    // counting for this instance, and every later call returns false.
                    if (1 != day) {
                        canCountLaunch = false;
                        return false;
                    }
                    SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), day);
                    launchDay = day;
                }
            }
        }
        return true;
    }

    public int getLaunchTimes() {
        return launchTimes;
    }


    public boolean isFirstLaunchToday() {
        return firstLaunchToday;
    }

    /**
     * 更新上次启动时间,并保存到SharePreference中
     */
    public void updateLastLaunchTime() {
        String lastLaunchTimeKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        // lastLaunchTime keeps the stored previous value, not the current time.
        lastLaunchTime = SharedPreferencesUtil.getInstance().getLong(lastLaunchTimeKey, 0);
        long curTime = System.currentTimeMillis();
        // The stored time is written only when the clock has moved forward, so a clock set back
        // never replaces a later timestamp.
        if(curTime>lastLaunchTime){ //当前时间大于上次启动时间
            SharedPreferencesUtil.getInstance().setLong(lastLaunchTimeKey, curTime);
        }
        AppLog.log("COM-AppLuncherDay", "appLastLaunchTime.>"+ lastLaunchTime+"<..curTime..>"+curTime);
    }

    /**
     * 非安装渠道的启动次数
     */
    public int getNonInstallLaunchTimes() {
        int launchTimes = 0;
        // Install versions always get 0.
        if (!InstallVersionUtil.isInstallVersion(ActivityStack.getAppContext())) {
            launchTimes = this.launchTimes;
        }
        return launchTimes;
    }

    /**
     * 更新启动天数
     * @param day 第几天启动
     * @return sessionCount
     */
    public int updateDayCount(int day) {
        //初始化失败则返回0
        if (!initLaunchDay(day)) {
            return 0;
        }
        if (null == sessionCount) {
            sessionCount = SharedPreferencesUtil.getInstance().getInt(
                    StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}),
                    -1);
            if (sessionCount == -1) {
                SharedPreferencesUtil.getInstance().setInt(
                        StringDecoder.decode(
                                new byte[]{},
                                new byte[]{}),
                        1);
                sessionCount = 1;
            }
        }

        // launchDay is non-null here, because initLaunchDay returned true only after loading or
        // storing it.
        if (day > launchDay) {
            launchDay = day;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), day);
            sessionCount ++;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), sessionCount);
        }
        return sessionCount;
    }
}
