/*
 * Sets up StatisticHelper with the context first, then reports app_launch. The event carries
 * launch_times from LaunchDayTracker and launch_day from InstallVersionUtil, both read at call
 * time, and goes through the two-argument reportEventWithProps.
 */
package statistics;

import android.content.Context;

import com.common.common.InstallVersionUtil;

import java.util.HashMap;

import app.channel.LaunchDayTracker;

/**
 * 统计启动（StatisticHelper.init 时）：向归因 SDK 报告启动，并上报 app_launch（今日第几次启动、第几天）。
 */
public class StatisticLauncher {

    public void start(Context ctx) {
        StatisticHelper.initWithContext(ctx);
        HashMap<String, Object> map = new HashMap<>();
        map.put("launch_times", LaunchDayTracker.getInstance().getLaunchTimes());
        map.put("launch_day", InstallVersionUtil.getLauncherDays(ctx));
        StatisticHelper.reportEventWithProps("app_launch", map);
    }
}
