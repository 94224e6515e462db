package com.common.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import gameruntime.GameRuntime;

/**
 * 游戏主 Activity（清单中的启动页）。
 */
public class MainGameAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        GameRuntime.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (GameRuntime.getInstance().getCurrentActivity() == this) {
            GameRuntime.getInstance().setCurrentActivity(null);
        }
        super.onDestroy();
    }

    public Activity getAct() {
        return this;
    }
}
