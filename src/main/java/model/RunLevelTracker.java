/*
 * Keeps the highest run level reported so far in shared preferences under app_run_level. Each
 * report is compared with the stored value, which reads as 0 when nothing is saved.
 */
package model;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * 记录应用使用时长等级：保存到达过的最高等级（"app_run_level"）。
 */
public class RunLevelTracker {

    private static final RunLevelTracker instance = new RunLevelTracker();

    public static RunLevelTracker getInstance() {
        return instance;
    }

    public void onRunLevel(int level) {
        // Only a strictly higher level is written, so the stored value never goes down. Levels of
        // 0 or below are never stored while the key is absent.
        if (level > SharedPreferencesUtil.getInstance().getInt("app_run_level", 0)) {
            SharedPreferencesUtil.getInstance().setInt("app_run_level", level);
        }
    }
}
