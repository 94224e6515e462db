/*
 * Shared single instance that forwards the online parameter load state code to the game callback
 * helper unchanged.
 */
package com.common.route;

import app.callback.GameCallbackHelper;

/**
 * 通往游戏的回调路由。
 */
public class UserGameHelperRoute {

    private static final UserGameHelperRoute instance = new UserGameHelperRoute();

    public static UserGameHelperRoute getInstance() {
        return instance;
    }

    /** 在线参数加载状态：0 失败，1 新参数，2 与缓存相同 */
    public void onlineParamLoadStateCallBack(int code) {
        GameCallbackHelper.getInstance().onOnlineParamLoadState(code);
    }
}
