/*
 * Launch activity that registers itself with the game runtime, runs the first-scene interceptors
 * after its first layout, forwards activity results to the login flow, and unregisters on destroy.
 */
package com.common.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.Arrays;

import gameruntime.GameRuntime;
import gametask.GameInterceptor;
import interceptors.ForceUpdateInterceptor;
import interceptors.PayFirstSceneInterceptor;
import loginflow.LoginFlowManager;

/**
 * 游戏主 Activity（清单中的启动页）。
 */
public class MainGameAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        GameRuntime.getInstance().setCurrentActivity(this);
        // Posting to the decor view delays the first-scene work until after onCreate returns and
        // the view is attached, on the UI thread.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onFirstSceneLoaded();
            }
        });
    }

    /** 游戏第一帧加载完成：先检查强制更新，再通知支付 */
    private void onFirstSceneLoaded() {
        GameRuntime.getInstance().runInterceptors(Arrays.<GameInterceptor>asList(
                new ForceUpdateInterceptor(), new PayFirstSceneInterceptor()));
    }

    /** 登录渠道（如 Facebook）打开的页面的结果交给登录流程 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginFlowManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Only clears the runtime's activity if it is still this one, so a newer activity
        // registered meanwhile is kept.
        if (GameRuntime.getInstance().getCurrentActivity() == this) {
            GameRuntime.getInstance().setCurrentActivity(null);
        }
        super.onDestroy();
    }

    public Activity getAct() {
        return this;
    }
}
