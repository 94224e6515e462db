/*
 * Drives the statistics layer under Robolectric against a local remote-config server. It checks,
 * through the recording EventStatistic, MarketStatistic and PartnerStatistic fakes and the
 * AdsManagerHelper call log, which events each platform receives and with what properties. A
 * class-level server serves the shipped config with two params added, and resetSingletons makes
 * the SDK start against it. Each test waits for the online config sync to end before clearing the
 * recorders, and waits again before dropping the singletons afterwards.
 */
package statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.helper.AdsManagerHelper;
import com.common.game.MainGameAct;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import remotecfg.RemoteConfigServer;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Shared by every test in the class; started once before them and stopped once after.
     */
    private static RemoteConfigServer server;
    private Application app;

    /** The shipped config with UI sampling at 50% and, as flush list, "f" (its separator is a hidden string). */
    @BeforeClass
    public static void startServer() throws Exception {
        // Starts from the shipped data file so every other param keeps its shipped value; only the
        // two properties below are changed.
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(Sdk.DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        json.getAsJsonObject("params").addProperty("UIAndElementRatio", "50");
        json.getAsJsonObject("params").addProperty("", "f");
        // The edited config goes to a temp file, so the shipped data file is left as it is.
        File data = File.createTempFile("remotecfg", ".json");
        Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        // startServer also sets the remotecfg.baseUrl system property, and resetSingletons then
        // drops the online config and filter instances so they are rebuilt and fetch from this
        // server.
        server = Sdk.startServer(data);
        Sdk.resetSingletons();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Waits for the online config sync started with the app, then empties every recorder so
        // each test sees only its own reports.
        Sdk.awaitSync();
        EventStatistic.clear();
        MarketStatistic.clear();
        PartnerStatistic.clear();
        AdsManagerHelper.getInstance().clear();
    }

    @After
    public void tearDown() throws Exception {
        // Lets any running sync finish before the singletons, StatisticFilter and the cached flush
        // list among them, are dropped for the next test.
        Sdk.awaitSync();
        Sdk.resetSingletons();
    }

    /**
     * Maps recorded events to their names in report order, so the assertions compare order as well
     * as content.
     */
    private static List<String> names(List<EventStatistic.Event> events) {
        return events.stream().map(e -> e.name).collect(Collectors.toList());
    }

    /**
     * Returns the most recently recorded event with that name, or null if there is none; tests use
     * it both to read properties and as an await condition.
     */
    private static EventStatistic.Event last(String name) {
        List<EventStatistic.Event> found = EventStatistic.getEvents().stream().filter(e -> e.name.equals(name)).collect(Collectors.toList());
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Builds a mutable map from alternating keys and values, e.g. props("k", "v") gives {k=v}; an
     * odd argument count throws ArrayIndexOutOfBoundsException on the missing value, and a
     * non-String key throws ClassCastException.
     */
    private static HashMap<String, Object> props(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void eventsReachTheSdksTheirPlatformsName() throws Exception {
        StatisticHelper.reportEvent("e1");
        StatisticHelper.reportEventWithProps("e2", props("k", "v"), 1);
        StatisticHelper.reportJsonEvent("e3", "{\"a\": 1}");
        StatisticHelper.reportEventWithContext(app, "e4", props("k", "v"));
        // A null property map is still reported: e5 appears in the event list checked below.
        StatisticHelper.reportEventWithProps("e5", null);
        // Per the assertions, true with the ids 3 and 4 (m1) reaches MarketStatistic and
        // PartnerStatistic but not EventStatistic, false (m2) reaches none of the three, and true
        // with no ids (m3) reaches all three.
        StatisticHelper.reportEventFlag("m1", props("k", "v"), true, 3, 4);
        StatisticHelper.reportEventFlag("m2", props("k", "v"), false, 3, 4);
        StatisticHelper.reportEventFlag("m3", props(), true);
        // m4 goes through reportEventWithProps with id 3 and, per the assertions, is recorded by
        // MarketStatistic only.
        StatisticHelper.reportEventWithProps("m4", props("", true), 3);
        // reportEventNow delivers asynchronously, so the main looper is run until n1 is recorded
        // before any list is checked.
        StatisticHelper.reportEventNow("n1", props("k", "v"));
        Sdk.await(() -> last("n1") != null);
        assertTrue(EventStatistic.isInitialized());

        assertEquals(List.of("e1", "e2", "e3", "e4", "e5", "m3", "n1"), names(EventStatistic.getEvents()));
        assertEquals("v", last("e2").properties.get("k"));
        // The JSON string is parsed into properties, so "a" arrives as the integer 1 rather than
        // as text.
        assertEquals(1, last("e3").properties.get("a"));
        // No game name has been set yet, so every recorded event carries the default value
        // "undefine".
        for (EventStatistic.Event e : EventStatistic.getEvents()) {
            assertEquals(e.name, "undefine", e.properties.get("game_name"));
        }
        assertEquals(List.of("m1", "m3", "m4"), names(MarketStatistic.getEvents()));
        assertEquals(List.of("m1", "m3"), names(PartnerStatistic.getEvents()));
        // Fixes the results of isPlatformEnabled for these argument lists: (4, 0) is enabled and
        // (4, 1, 3) is not.
        assertTrue(StatisticHelper.isPlatformEnabled(4, 0));
        assertFalse(StatisticHelper.isPlatformEnabled(4, 1, 3));
    }

    @Test
    public void filterCountsGamesAndKeepsTheLastEvent() throws Exception {
        // One instance is held for the getters below; the reports in between update it in place.
        StatisticFilter filter = StatisticFilter.getInstance();
        StatisticHelper.reportEventWithProps("start", props("game_name", "g1"));
        StatisticHelper.reportEventWithProps("start", props("game_name", "g1"));
        StatisticHelper.reportEventWithProps("gaming", props("game_name", "g1"));
        StatisticHelper.reportEventWithProps("mode_start", props("game_name", "g1", "mode_name", "m1"));
        StatisticHelper.reportEventWithProps("mode_gaming", props("game_name", "g1", "mode_name", "m1"));
        StatisticHelper.reportEventWithProps("game_start", props("game_name", "g1", "mode_name", "m1", "mode_level", 3, "mode_difficulty", 2));
        StatisticHelper.reportEventWithProps("level_gaming", props("game_name", "g1", "mode_name", "m1", "mode_level", 3));
        StatisticHelper.reportEventWithProps("video_show", props("video_name", "v1"));
        // Traced: the two starts of g1 count 1 and 2, gaming repeats the current 2 without
        // counting up, the first mode_start, mode_gaming, game_start and level_gaming of m1 each
        // count 1, and video_show has no count (null).
        List<Object> counts = EventStatistic.getEvents().stream().map(e -> e.properties.get("total_count")).collect(Collectors.toList());
        assertEquals(java.util.Arrays.asList(1, 2, 2, 1, 1, 1, 1, null), counts);
        // The filter keeps the latest game, mode, level, difficulty and video name, and adds the
        // remembered game name to later events such as video_show.
        assertEquals("g1", filter.getGameName());
        assertEquals("m1", filter.getModeName());
        assertEquals(3, filter.getModeLevel());
        assertEquals(2, filter.getDifficulty());
        assertEquals("v1", filter.getVideoName());
        assertEquals("g1", last("video_show").properties.get("game_name"));

        // the last event skips game, pay, ad and app events and the online last_event_filter
        StatisticHelper.reportEventWithProps("app_home", props());
        StatisticHelper.reportEventWithProps("shop_buy", props("item", "i1"));
        // None of these replaces shop_buy as the current event, whose item property is still
        // returned.
        for (String event : new String[]{"gaming", "pay_show", "ads_revenue", "app_open", "level_fail"}) {
            StatisticHelper.reportEventWithProps(event, props());
        }
        assertEquals("shop_buy", filter.getCurrentEvent());
        assertEquals("i1", filter.getCurrentProperties().get("item"));

        // UI events pass for users sampled under 50%, game behaviour needs a ratio above 0
        SharedPreferences prefs = app.getSharedPreferences("common_prefs", Context.MODE_PRIVATE);
        // Each pass writes the user ratio and drops the filter singleton so the next getInstance
        // rereads it; with 40 ui_open passes the 50% sampling, with 60 only game_behavior is
        // recorded.
        for (int ratio : new int[]{40, 60}) {
            prefs.edit().putInt("app_user_ratio", ratio).commit();
            Sdk.set(StatisticFilter.class, "instance", null);
            EventStatistic.clear();
            StatisticHelper.reportEventWithProps("ui_open", props());
            StatisticHelper.reportEventWithProps("game_behavior", props());
            assertEquals(ratio < 50 ? List.of("ui_open", "game_behavior") : List.of("game_behavior"), names(EventStatistic.getEvents()));
        }
        assertTrue(AdsManagerHelper.getInstance().getCalls().contains("onNewEvent ui_open"));

        // properties set by the game join every event; bad input leaves none
        StatisticFilter.getInstance().setProperties("{\"uid\": \"u1\"}");
        StatisticHelper.reportEvent("p1");
        assertEquals("u1", last("p1").properties.get("uid"));
        // Malformed JSON does not keep the earlier uid: p2 has no uid key.
        StatisticFilter.getInstance().setProperties("{bad");
        StatisticHelper.reportEvent("p2");
        assertFalse(last("p2").properties.containsKey("uid"));
    }

    @Test
    public void rulesFlushAndTheAdHost() throws Exception {
        // nds_event_filter (an OSS param): filtered events are not reported but the ad host hears them
        StatisticHelper.reportEvent("debug_event");
        // Per the served rules, debug_event is dropped and lvl_up is recorded renamed as level_up,
        // so the event list holds only level_up.
        StatisticHelper.reportEvent("lvl_up");
        assertEquals(List.of("level_up"), names(EventStatistic.getEvents()));
        StatisticHelper.reportEventWithProps("start", props("game_name", "Space Race"));
        StatisticHelper.reportEventWithProps("game_start", props("game_name", "Space Race", "mode_level", 4));
        StatisticHelper.reportEventWithProps("game_continue", props("game_name", "Space Race", "mode_level", 4));
        // Traced: every event gives onNewEvent, start with a game_name adds onEnterGame with that
        // name, and game_start and game_continue carrying mode_level 4 each add modeLevel with the
        // event name and level.
        assertEquals(List.of("onNewEvent debug_event", "onNewEvent lvl_up", "onNewEvent start", "onEnterGame Space Race",
                "onNewEvent game_start", "modeLevel game_start 4", "onNewEvent game_continue", "modeLevel game_continue 4"),
                AdsManagerHelper.getInstance().getCalls());

        // an event in the online flush list flushes the event analytics (list read once, from the synced config)
        Sdk.set(StatisticHelper.class, "flushEvents", null);
        // g is not in the served list, so nothing has been sent; f is, and its report sends every
        // recorded event, so the sent count equals the list size.
        StatisticHelper.reportEvent("g");
        assertEquals(0, EventStatistic.getSentCount());
        StatisticHelper.reportEvent("f");
        assertEquals(EventStatistic.getEvents().size(), EventStatistic.getSentCount());
    }

    @Test
    public void backgroundAndForegroundAreReported() throws Exception {
        // setup runs create, start and resume, which reports app_foreground; there has been no
        // background yet, so no background_duration is present.
        ActivityController<MainGameAct> act = Robolectric.buildActivity(MainGameAct.class).setup();
        Sdk.await(() -> last("app_foreground") != null);
        assertFalse(last("app_foreground").properties.containsKey("background_duration"));
        // This becomes the last event, which app_background then carries along with its
        // properties.
        StatisticHelper.reportEventWithProps("shop_open2", props("item", "i2"));
        // Stopping the activity reports app_background with last_event and that event's
        // properties; the app_background_apm and app_foreground_apm events are recorded as well.
        act.pause().stop();
        Map<String, Object> background = last("app_background").properties;
        assertEquals("shop_open2", background.get("last_event"));
        assertEquals("i2", background.get("item"));
        assertTrue(last("app_background_apm") != null && last("app_foreground_apm") != null);

        // The 50 ms sleep sets the floor for background_duration, and clearing the recorder makes
        // last() find only the new foreground event; the 60000 ms bound rejects values far outside
        // the sleep.
        Thread.sleep(50);
        EventStatistic.clear();
        act.start();
        Sdk.await(() -> last("app_foreground") != null);
        long duration = ((Number) last("app_foreground").properties.get("background_duration")).longValue();
        assertTrue(duration >= 50 && duration < 60000);
    }

    @Test
    public void runLevelReachesMarketTrackerAndEvent() {
        // One call fans out: MarketStatistic records run level 3, common_prefs stores
        // app_run_level 3, EventStatistic gets app_run_level with level 3 and PartnerStatistic the
        // same event name, while MarketStatistic records no event.
        StatisticHelper.reportAppRunLevel(3);
        assertEquals(List.of(3), MarketStatistic.getRunLevels());
        assertEquals(3, app.getSharedPreferences("common_prefs", Context.MODE_PRIVATE).getInt("app_run_level", 0));
        assertEquals(3, last("app_run_level").properties.get("level"));
        assertEquals(List.of("app_run_level"), names(PartnerStatistic.getEvents()));
        assertTrue(MarketStatistic.getEvents().isEmpty());
    }
}
