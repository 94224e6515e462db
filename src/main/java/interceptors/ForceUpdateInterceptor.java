/*
 * Game-task interceptor that runs the upgrade check on the current game activity and continues the
 * task chain only once the checker reports back through showDialogCallback. Without an activity it
 * logs and continues at once.
 */
package interceptors;

import upgrade.UpgradeChecker;

import com.common.game.MainGameAct;
import com.common.route.upgrade.IUpgradeCallBack;

import gametask.GameInterceptor;

import gameruntime.GameRuntime;

import app.channel.DebugFlags;

public class ForceUpdateInterceptor implements GameInterceptor {
    @Override
    public void intercept( InterceptCallback callback) {
        MainGameAct mainGameAct = (MainGameAct) GameRuntime.getInstance().getCurrentActivity();
        if (mainGameAct != null && mainGameAct.getAct() != null) {
            UpgradeChecker.check(mainGameAct.getAct(), new IUpgradeCallBack() {
                @Override
                public void showDialogCallback(int upType) {
                    // upType is ignored; any reported type continues the chain.
                    callback.proceed();
                }
            });
        } else {
            DebugFlags.log("GameTask-ForceUpdateCheckInterceptor", "");
            callback.proceed();
        }
    }
}
