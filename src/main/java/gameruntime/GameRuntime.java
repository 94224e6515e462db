package gameruntime;

import android.app.Activity;

/**
 * 游戏运行时：持有当前的游戏 Activity（MainGameAct）。
 */
public class GameRuntime {

    private static final GameRuntime instance = new GameRuntime();
    private Activity currentActivity;

    public static GameRuntime getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
