/*
 * Runs the app's start once under Robolectric and prints what each subsystem reached, rather than
 * asserting. A config server is started once before the test so that the online-config request has
 * somewhere to go. The test then launches MainGameAct, runs queued main-thread work and waits for
 * the background sync. After that it reads back the channel, launch counts, online config,
 * statistics events, engine messages and crash-reporting setup.
 */
package com.common.game;

import com.android.billingclient.api.BillingClient;
import com.common.common.UserApp;
import com.google.android.play.core.appupdate.AppUpdateManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import apmability.CrashJavaReportAbility;
import app.channel.ChannelUtil;
import app.channel.LaunchDayTracker;
import app.onlineconfig.OnlineConfig;
import com.common.apm.Apm;
import core.ActivityStack;
import engine.GameEngine;
import gameruntime.GameRuntime;
import nativecrash.NativeCrashHandler;
import remotecfg.RemoteConfigServer;
import statistics.EventStatistic;
import testsupport.Sdk;

/**
 * The app's start in the Robolectric host: UserApp from the manifest, MainGameAct launched.
 * Prints what the start did. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {

    private static RemoteConfigServer configServer;

    /** The local online-config server, serving the shipped data file; the app's config address points at it. */
    @BeforeClass
    public static void startConfigServer() throws Exception {
        configServer = Sdk.startServer(Sdk.DATA);
    }

    @Test
    public void start() throws Exception {
        // Printed before any activity is launched, so it shows only what the application's own
        // start set up.
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + " (UserApp.curApp set: " + (UserApp.curApp() != null) + ", app type " + UserApp.getAppType() + ")");
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // Runs the work that the activity's start posted to the main looper, so the update-check
        // and billing counts printed next include the first scene's calls.
        ShadowLooper.idleMainLooper();
        System.out.println("launched: " + act.getClass().getName());
        System.out.println("ActivityStack top activity: " + ActivityStack.get().getTopActivity());
        System.out.println("GameRuntime current activity: " + GameRuntime.getInstance().getCurrentActivity());
        System.out.println("first scene: update checks " + AppUpdateManager.getRequestCount()
                + ", billing calls " + BillingClient.getCalls());
        // Channel, launch, config and statistics values are read only after awaitSync returns, so
        // the printout does not race the background start-up work.
        Sdk.awaitSync();
        OnlineConfig.getInstance().resetState();
        System.out.println("channel: " + ChannelUtil.getInstance().getChannel() + "; launches today "
                + LaunchDayTracker.getInstance().getLaunchTimes() + ", day " + LaunchDayTracker.getInstance().getDaysSinceFirstPlay(act));
        System.out.println("online config (" + configServer.getConfigRequests().size() + " request(s) to " + configServer.getUrl()
                + "): " + OnlineConfig.getInstance().getAllConfig());
        System.out.println("statistics reported: " + EventStatistic.getEvents());
        System.out.println("game engine received: " + GameEngine.getReceived());
        // Every APM entry prints as a boolean. It shows whether a context and a report interface
        // were given, whether the default uncaught-exception handler is CrashJavaReportAbility,
        // and the native handler's registration and crash/ANR switches.
        System.out.println("APM: context set " + (Apm.getOptionConfig().getContext() != null)
                + ", report interface set " + (Apm.getOptionConfig().getDataReportInterface() != null)
                + ", java crash handler installed " + (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashJavaReportAbility)
                + ", native capture registered " + NativeCrashHandler.isRegistered()
                + " (crash " + NativeCrashHandler.isCrashEnabled() + ", ANR " + NativeCrashHandler.isAnrEnabled() + ")");
    }
}
