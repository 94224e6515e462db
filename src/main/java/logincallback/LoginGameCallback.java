/*
 * Holds one login session's state: the UI listener, the loading flag, the finished flag and the
 * result code. The first result passed to the game through setResultCode or onLoginSuccess marks
 * the session finished, so later setResultCode calls only change the code until setFinished(false)
 * resets it. notifyResult tells the UI listener the outcome of each step.
 */
package logincallback;

import app.callback.GameCallbackHelper;

/**
 * 一次登录会话的回调：登录结果交给游戏（app.callback.GameCallbackHelper），每步操作的结果交给界面的监听。
 */
public class LoginGameCallback {

    /** 一步操作（登录、退出、注销、绑定）结束时通知界面，true 为成功 */
    public interface LoadingListener {
        void onLoading(boolean result);
    }

    private LoadingListener loadingListener;
    /** 请求账号服务时是否显示 loading */
    private boolean loadingEnabled;
    /** 本次会话的结果是否已交给游戏 */
    private boolean finished;
    private int resultCode;

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
    }

    public boolean isLoadingEnabled() {
        return loadingEnabled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * 设置结果码；结果还没交给游戏时交给游戏（-1：玩家关闭了登录）
     */
    public void setResultCode(int code) {
        resultCode = code;
        // Only the first call reports; for example, setResultCode(-1) when the player closes the
        // page reports -1 once, and later calls only store their code.
        if (!finished) {
            finished = true;
            GameCallbackHelper.getInstance().onLogin(code, "");
        }
    }

    /**
     * 登录成功：用户信息交给游戏，并通知界面
     */
    public void onLoginSuccess(String userInfo) {
        // Reports even if a result was already delivered, and sets finished so a later
        // setResultCode does not report again.
        resultCode = 1;
        finished = true;
        GameCallbackHelper.getInstance().onLogin(1, userInfo);
        notifyResult(true);
    }

    public void notifyResult(boolean result) {
        // Without a listener the notice is dropped.
        if (loadingListener != null) {
            loadingListener.onLoading(result);
        }
    }

    /**
     * 用户中心关闭：告诉游戏
     */
    public void hideResult() {
        GameCallbackHelper.getInstance().onServerLoginUserCenterClose();
    }
}
