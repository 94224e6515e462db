/*
 * Asks AppUpdateManager for update info and turns the two flags it reports into one of three type
 * codes, which it passes to the callback's showDialogCallback.
 */
package upgrade;

import android.app.Activity;

import com.common.route.upgrade.IUpgradeCallBack;
import com.google.android.play.core.appupdate.AppUpdateManager;

/**
 * 通过 Play 应用内更新检查新版本，并回调得到的更新类型。
 */
public class UpgradeChecker {

    public static final int UP_TYPE_NONE = 0;
    public static final int UP_TYPE_FLEXIBLE = 1;
    public static final int UP_TYPE_IMMEDIATE = 2;

    public static void check(Activity activity, final IUpgradeCallBack callBack) {
        AppUpdateManager.create(activity).requestUpdateInfo(new AppUpdateManager.Listener() {
            @Override
            public void onUpdateInfo(boolean updateAvailable, boolean immediateAllowed) {
                // No update gives UP_TYPE_NONE (0) whatever the second flag says; an available
                // update allowing the immediate flow gives 2, otherwise 1. For example available
                // but not immediate-allowed gives UP_TYPE_FLEXIBLE.
                int upType = !updateAvailable ? UP_TYPE_NONE : immediateAllowed ? UP_TYPE_IMMEDIATE : UP_TYPE_FLEXIBLE;
                callBack.showDialogCallback(upType);
            }
        });
    }
}
