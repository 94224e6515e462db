/*
 * Robolectric tests of channel choice from manifest meta-data and of launch and play-day counting,
 * run against one local remote-config server for the whole class. Each test waits for the start-up
 * sync, then edits the app's meta-data bundle and the common_prefs preferences directly. Helpers
 * null a singleton's instance field through Sdk.set, so the next getInstance builds it again from
 * the edited state. tearDown switches debug off and resets all singletons so nothing carries into
 * the next test.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import remotecfg.RemoteConfigServer;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class ChannelAndLaunchTest {

    private Application app;
    private Bundle meta;
    private SharedPreferences prefs;

    /**
     * Shared by every test here; started before the first test and stopped after the last.
     */
    private static RemoteConfigServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Sdk.startServer(Sdk.DATA);
        // Singletons are reset once the server is running, before any test touches them.
        Sdk.resetSingletons();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Sdk.awaitSync();
        app = RuntimeEnvironment.getApplication();
        // Edits to this bundle are how the tests change the manifest meta-data that ChannelUtil
        // reads on init.
        meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The preference file the tests inspect for saved channel values, region and launch
        // records.
        prefs = app.getSharedPreferences("common_prefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        DebugFlags.setDebug(false);
        Sdk.resetSingletons();
    }

    /** A fresh ChannelUtil over fresh preferences, with the given UMENG_CHANNEL. */
    private ChannelUtil channels(String umengChannel) throws Exception {
        // Dropping the instance and clearing preferences before setting UMENG_CHANNEL means init
        // sees no earlier choice, only the new meta-data value.
        Sdk.set(ChannelUtil.class, "instance", null);
        prefs.edit().clear().commit();
        meta.putString("UMENG_CHANNEL", umengChannel);
        ChannelUtil.getInstance().init(app);
        return ChannelUtil.getInstance();
    }

    @Test
    public void channelIsChosenFromMetaDataAndSaved() throws Exception {
        // single channel: a Google channel gets the region suffix (country US, PublishLocal US:us)
        ChannelUtil c = channels("google");
        assertEquals("google-us", c.getChannel());
        assertEquals("google-us", ChannelNameUtils.getChannelName(app));
        assertEquals("google-us", prefs.getString("UMENG_CHANNEL", null));
        // A single channel has no list index, so the id is -1, while the ad id may come out as
        // either 0 or 1.
        assertEquals(-1, c.getChannelId());
        assertTrue(Arrays.asList(0, 1).contains(c.getChannelAdId()));
        assertFalse(c.hasMultiChannels());
        assertEquals("google", c.getAppChannel());

        // several channels without weights: one of them, its index saved as the id
        c = channels("a|b|c");
        String chosen = c.getChannel();
        // The pick may be any of the three, so the expected id is the chosen name's index. It is
        // checked both in memory and in UMENG_CHANNEL_ID, where the default of -2 makes a missing
        // key fail.
        int id = Arrays.asList("a", "b", "c").indexOf(chosen);
        assertTrue(id >= 0);
        assertEquals(id, c.getChannelId());
        assertEquals(id, prefs.getInt("UMENG_CHANNEL_ID", -2));
        // Only the first channel can carry an ad flag; any later index must give -1.
        if (id > 0) assertEquals(-1, c.getChannelAdId());
        assertTrue(c.hasMultiChannels());

        // weights: a zero weight is never chosen; the first channel draws an ad flag
        c = channels("a:0|b:5");
        // With weights 0 and 5, b is the only possible pick, so every value is fixed: index 1, ad
        // id -1, and both id strings "1".
        assertEquals("b", c.getChannel());
        assertEquals(1, c.getChannelId());
        assertEquals(-1, c.getChannelAdId());
        assertEquals("1", c.getAdjustedChannelId());
        assertEquals("1", c.getRawChannelId());
        c = channels("a:3|b:0");
        assertEquals("a", c.getChannel());
        // For a:3|b:0 the first channel always wins and its ad flag decides the adjusted id: flag
        // 1 gives "9", otherwise "0". The raw id stays "0" either way.
        int adFlag = c.getChannelAdId();
        assertEquals(adFlag == 1 ? "9" : "0", c.getAdjustedChannelId());
        assertEquals("0", c.getRawChannelId());

        // channelEndWithLocal adds the suffix to any channel; store channels
        meta.putBoolean("channelEndWithLocal", true);
        // With channelEndWithLocal on, a non-Google channel also gets the region suffix; the flag
        // is set back to false before the next case.
        assertEquals("samsung-us", channels("samsung").getChannel());
        meta.putBoolean("channelEndWithLocal", false);
        // A list holding samsung and google counts as a store channel, while huawei alone does
        // not.
        assertTrue(channels("samsung:1|google:1").isStoreChannel());
        assertFalse(channels("huawei").isStoreChannel());

        // all weights zero: the read error is reported and the channel stays empty
        DebugFlags.setDebug(true);
        ShadowLog.clear();
        assertEquals("", channels("a:0|b:0").getChannel());
        assertTrue(ShadowLog.getLogsForTag("COM-ChannelUtil").stream().anyMatch(l -> l.msg.startsWith("渠道读取异常")));
    }

    @Test
    public void primaryRegionAndGroupChannels() throws Exception {
        // With google:2|samsung:1 the primary channel is the suffixed google-us, the first meta
        // channel is the bare name, and the group is global.
        ChannelUtil c = channels("google:2|samsung:1");
        assertEquals("google-us", c.getPrimaryChannel());
        assertEquals("google", c.getFirstMetaChannel());
        assertEquals("global", c.getGroupChannel());
        assertEquals("US:us", c.getPublishLocal());

        // Adding CN:cn to PublishLocal and setting the network country to cn makes the region
        // resolve to cn, which is also saved under APPLocal.
        meta.putString("PublishLocal", "US:us,CN:cn");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso("cn");
        assertEquals("cn", channels("x").resolveRegionChannel());
        assertEquals("cn", prefs.getString("APPLocal", null));
        // channels clears preferences first, so the cn saved just before cannot leak in; fr has no
        // PublishLocal entry and gives an empty region channel.
        shadowOf(tm).setNetworkCountryIso("fr");
        assertEquals("", channels("x").getRegionChannel());
    }

    @Test
    public void launchesAndDaysAreCounted() throws Exception {
        // the start recorded this launch
        LaunchDayTracker t = LaunchDayTracker.getInstance();
        assertEquals(1, t.getLaunchTimes());
        assertTrue(t.isFirstLaunchToday());
        // A manual recordLaunch raises today's count from 1 to 2, while the non-install count
        // stays 0.
        t.recordLaunch(app);
        assertEquals(2, t.getLaunchTimes());
        assertEquals(0, t.getNonInstallLaunchTimes());

        // the game's own record (C_GAME_APP): play times and first play time
        SharedPreferences game = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Before anything is written to that file, both play times and days since first play read
        // 1, so the first day counts as day 1.
        assertEquals(1, LaunchDayTracker.getPlayTimes(app));
        assertEquals(1, t.getDaysSinceFirstPlay(app));
        // First play time is kept in seconds. Three days back is now minus 3 * 86400 s, and with
        // the first day counted as 1 that gives 4 days since first play.
        int threeDaysAgo = (int) (System.currentTimeMillis() / 1000 - 3 * 86400);
        game.edit().putInt("user_playTimes", 7).putInt("user_firstPlayTime", threeDaysAgo).commit();
        assertEquals(7, LaunchDayTracker.getPlayTimes(app));
        assertEquals(threeDaysAgo, LaunchDayTracker.getFirstPlayTime(app));
        assertEquals(4, t.getDaysSinceFirstPlay(app));

        // other app types keep their own record
        meta.putString("appType", "U3D_GAME_APP");
        assertEquals(1, LaunchDayTracker.getPlayTimes(app));
        assertEquals(1, prefs.getInt("user_playTimes", 0));
        int first = LaunchDayTracker.getFirstPlayTime(app);
        assertEquals(first, prefs.getInt("user_firstPlayTime", 0));
        assertEquals(1, t.getDaysSinceFirstPlay(app));
        meta.remove("appType");

        // privacy: both checks must pass
        assertTrue(t.isPrivacyAccepted());
        // Turning privacy_sole_mode off alone is enough to make isPrivacyAccepted false.
        prefs.edit().putBoolean("privacy_sole_mode", false).commit();
        assertFalse(t.isPrivacyAccepted());
    }

    /** A fresh tracker over fresh preferences. */
    private LaunchDayTracker tracker() throws Exception {
        // Preferences are cleared before the instance is dropped, so the new tracker starts with
        // no saved launch data.
        prefs.edit().clear().commit();
        Sdk.set(LaunchDayTracker.class, "instance", null);
        return LaunchDayTracker.getInstance();
    }

    @Test
    public void launchDaysCountFromTheFirstDay() throws Exception {
        // a second start reads the last launch time the first one saved
        assertEquals(0, tracker().getLastLaunchTime());
        Sdk.set(LaunchDayTracker.class, "instance", null);
        assertTrue(LaunchDayTracker.getInstance().getLastLaunchTime() > 0);

        LaunchDayTracker t = tracker();
        // updateDayCount returns the day reached: 1, then 2, and a repeated 2 stays 2 instead of
        // counting again.
        assertEquals(1, t.updateDayCount(1));
        assertEquals(2, t.updateDayCount(2));
        assertEquals(2, t.updateDayCount(2));

        t = tracker();
        assertEquals(1, t.countLaunchDay(1));
        // the first play was three days ago: a new day counts once more
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putInt("user_firstPlayTime", (int) (System.currentTimeMillis() / 1000 - 3 * 86400)).commit();
        // Called with its return value ignored, after the first play time was moved three days
        // back; the next countLaunchDay with the same argument then gives 2.
        t.getDaysSinceFirstPlay(app);
        assertEquals(2, t.countLaunchDay(1));

        // a first day other than 1 stops the counting
        t = tracker();
        // A fresh tracker whose first day is 3 gets 0, and from then on countLaunchDay gives 0 and
        // initLaunchDay false.
        assertEquals(0, t.updateDayCount(3));
        assertEquals(0, t.countLaunchDay(1));
        assertFalse(t.initLaunchDay(1));
    }
}
