/*
 * Robolectric tests that launch MainGameAct and check the start-up wiring and several helpers.
 * They cover UserApp as the application object, the launched activity as tracked by ActivityStack
 * and GameRuntime, brightness clamping, the process name, toast lengths, debug-gated logging, and
 * which game callback implementation the app type selects. Static state is shared across tests:
 * the cached GameCallbackHelper instance, GameEngine's received messages and the debug flag.
 * tearDown resets all three after every test so no test sees another's leftovers.
 */
package com.common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.common.game.MainGameAct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.callback.DefaultCallbackImpl;
import app.callback.GameCallbackImpl;
import app.callback.GameCallbackHelper;
import app.channel.BrightnessUtils;
import app.channel.DebugFlags;
import app.channel.ProcessUtil;
import app.channel.ToastUtils;
import app.log.AppLog;
import core.ActivityStack;
import engine.GameEngine;
import gameruntime.GameRuntime;

/**
 * RobolectricTestRunner builds the application class named in the manifest for each test, which is
 * why the first test can expect a UserApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndCoreTest {

    /**
     * Nulling the cached instance makes the next getInstance() choose again from the app type.
     * GameEngine is cleared because the callback test reads getReceived() by index 0, 1 and 2.
     * Debug is switched off because the logging test turns it on.
     */
    @After
    public void tearDown() {
        GameCallbackHelper.instance = null;
        GameEngine.clear();
        DebugFlags.setDebug(false);
    }

    /**
     * setup() takes the activity through create, start and resume, so the returned activity is
     * already the resumed top one that the start test expects.
     */
    private MainGameAct launch() {
        return Robolectric.buildActivity(MainGameAct.class).setup().get();
    }

    @Test
    public void startCreatesUserAppAndTracksTopActivity() {
        MainGameAct act = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof UserApp);
        // The sameness checks require one application instance everywhere: from Robolectric, from
        // UserApp.curApp() and from ActivityStack's app context.
        assertSame(RuntimeEnvironment.getApplication(), UserApp.curApp());
        assertSame(UserApp.curApp(), ActivityStack.getAppContext());
        assertSame(act, ActivityStack.get().getTopActivity());
        assertSame(act, GameRuntime.getInstance().getCurrentActivity());
    }

    @Test
    public void brightnessIsReadAndClampedWhenSet() {
        Activity act = launch();
        assertEquals(50, BrightnessUtils.getBrightness(act));
        // A fresh activity reads 50. Setting 150 reads back 100 and setting -5 reads back 1, so a
        // value set here ends up clamped into 1..100.
        BrightnessUtils.setBrightness(act, 150);
        assertEquals(100, BrightnessUtils.getBrightness(act));
        BrightnessUtils.setBrightness(act, -5);
        assertEquals(1, BrightnessUtils.getBrightness(act));
    }

    @Test
    public void processNameIsThePackageInTheMainProcess() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Robolectric runs in a single process named after the package, so the name must equal the
        // package and the main-process check must hold.
        assertEquals(ctx.getPackageName(), ProcessUtil.getProcessName(ctx));
        assertTrue(ProcessUtil.isMainProcess(ctx));
    }

    @Test
    public void toastsShowWithTheirDuration() {
        Activity act = launch();
        ToastUtils.getInstance().showLongToast("app long");
        assertEquals("app long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        ToastUtils.getInstance().showShortToast("short");
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        ToastUtils.getInstance().showLongToast(act, "long");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // The toast is only read after idleMainLooper() runs the work queued on the main thread.
        ToastUtils.getInstance().showToastOnUiThread(act, "ui", false);
        ShadowLooper.idleMainLooper();
        assertEquals("ui", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appLogWritesOnlyWhenSwitchedOn() {
        // The log is cleared first, and the two cases use separate tags, so the off case can only
        // be empty if AppLog wrote nothing.
        ShadowLog.clear();
        AppLog.log("T-off", "hidden");
        assertTrue(ShadowLog.getLogsForTag("T-off").isEmpty());
        DebugFlags.setDebug(true);
        AppLog.log("T-on", "shown");
        assertEquals("shown", ShadowLog.getLogsForTag("T-on").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("T-on").get(0).type);
    }

    @Test
    public void gameCallbacksReachTheEngineThroughTheImplForTheAppType() throws Exception {
        // With no appType meta-data present, getInstance() returns GameCallbackImpl and not
        // DefaultCallbackImpl.
        assertTrue(GameCallbackHelper.getInstance() instanceof GameCallbackImpl);
        assertTrue(!(GameCallbackHelper.getInstance() instanceof DefaultCallbackImpl));
        // Each call becomes one engine message, in call order. A login with -1 arrives as id 11
        // with code 0. Load state 2 arrives as id 83 with code 2. Server login over arrives as id
        // 5 with no payload.
        GameCallbackHelper.getInstance().onLogin(-1, null);
        GameCallbackHelper.getInstance().onOnlineParamLoadState(2);
        GameCallbackHelper.getInstance().onServerLoginUserOver();
        List<GameEngine.Message> got = GameEngine.getReceived();
        assertEquals("11", got.get(0).id);
        JSONObject login = new JSONObject(got.get(0).payload);
        assertEquals(0, login.getInt("code"));
        // Either no userInfo key or an explicit JSON null passes.
        assertTrue(login.has("userInfo") ? login.isNull("userInfo") : true);
        assertEquals("83", got.get(1).id);
        assertEquals(2, new JSONObject(got.get(1).payload).getInt("code"));
        assertEquals("5", got.get(2).id);
        assertNull(got.get(2).payload);

        // Dropping the cache and writing appType=SDK into the package's meta-data makes the next
        // getInstance() pick DefaultCallbackImpl. The Bundle is created first when the package has
        // no meta-data.
        GameCallbackHelper.instance = null;
        Context ctx = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(ctx.getPackageManager())
                .getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putString("appType", AppType.SDK);
        assertTrue(GameCallbackHelper.getInstance() instanceof DefaultCallbackImpl);
    }
}
