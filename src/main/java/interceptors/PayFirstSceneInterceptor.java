/*
 * Interceptor for the game's first loaded frame. When the current activity exists and is not
 * finishing, it tells PayManagerTemplate that the first scene has loaded; in both branches it then
 * continues the chain.
 */
package interceptors;

import com.common.ad.PayManagerTemplate;
import com.common.game.MainGameAct;

import gametask.GameInterceptor;

import gameruntime.GameRuntime;

import app.channel.DebugFlags;

//游戏第一帧加载完成
public class PayFirstSceneInterceptor implements GameInterceptor {

    @Override
    public void intercept( InterceptCallback callback) {

        MainGameAct mainGameAct = (MainGameAct) GameRuntime.getInstance().getCurrentActivity();
        if (mainGameAct != null && mainGameAct.getAct() != null && !mainGameAct.getAct().isFinishing()) {
            PayManagerTemplate.getInstance().initInGameFirstSceneLoadEnd(mainGameAct.getAct());
            DebugFlags.log("GameTask-PayGameFirstSceneInterceptor", "游戏第一帧调用，通知支付");
        } else {
            DebugFlags.log("GameTask-PayGameFirstSceneInterceptor", "支付第一帧前置条件不满足,结果直接回调");
        }

        // Placed outside the branch, so a missing or finishing activity does not stall the chain.
        callback.proceed();
    }
}
