/*
 * Robolectric tests of OnlineConfig against a local server that answers from a temporary copy of
 * the shared test data, so each test can rewrite the answers. They cover the start-up sync and the
 * load-state codes sent to the game as callback 83, caching through cache_code, encrypted storage
 * and single download of OSS files, retries and state 0 on a bad answer or a stopped server, and
 * reporting of callback params. tearDown waits for background work, clears recorded engine and
 * statistics events, restores the data file and resets singletons, keeping the tests independent.
 */
package app.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import app.channel.CryptoUtils;
import core.ActivityStack;
import engine.GameEngine;
import remotecfg.RemoteConfigServer;
import statistics.EventStatistic;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    /**
     * Temporary copy of Sdk.DATA that the server reads; tests overwrite it to change what the
     * server answers.
     */
    private static File data;
    private static RemoteConfigServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = File.createTempFile("remotecfg", ".json");
        // REPLACE_EXISTING is needed because createTempFile has already created the empty file.
        Files.copy(Sdk.DATA.toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = Sdk.startServer(data);
        Sdk.resetSingletons();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Sdk.awaitSync();
    }

    @After
    public void tearDown() throws Exception {
        // Waiting first lets any sync the test started finish before its state is cleared.
        Sdk.awaitSync();
        GameEngine.clear();
        EventStatistic.clear();
        // Restores the original data, so a test that wrote bad JSON does not affect the next.
        Files.copy(Sdk.DATA.toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Sdk.resetSingletons();
    }

    /** The load states the game has received (callback 83). */
    private static List<Integer> loadStates() {
        // Keeps only game messages with id 83 and maps each to its code; for example a fresh sync,
        // a cache hit, then new data give [1, 2, 1].
        return GameEngine.getReceived().stream().filter(m -> m.id.equals("83"))
                .map(m -> code(m.payload)).collect(Collectors.toList());
    }

    private static int code(String json) {
        try {
            return new JSONObject(json).getInt("code");
        } catch (Exception e) {
            // A payload without an integer code fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    private static void writeData(String paramName, String value) throws Exception {
        // Always starts from the untouched Sdk.DATA, not the current file, so only the one param
        // differs from the original data.
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(Sdk.DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        json.getAsJsonObject("params").addProperty(paramName, value);
        Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void resync() throws Exception {
        // Fails the test if resetConfig(false) refuses to start a sync, then waits for the sync it
        // started.
        assertTrue(OnlineConfig.getInstance().resetConfig(false));
        Sdk.awaitSync();
    }

    @Test
    public void syncAtStartStoresParamsAndReportsLoadStates() throws Exception {
        OnlineConfig config = OnlineConfig.getInstance();
        // the start's sync stored the params, AB values and OSS params; the game hears once it is ready
        assertTrue(config.isInitialized());
        assertEquals("hello", config.getConfig("welcome_text"));
        assertEquals("b", config.getConfig("ab_group"));
        assertEquals("{\"levels\": [1, 2, 3]}", config.getConfig("level_table"));
        assertEquals("hello", config.getAllConfig().get("welcome_text"));
        assertTrue(loadStates().isEmpty());
        config.resetState();
        // resetState releases the pending state to the game: exactly one code, 1 for fresh params.
        assertEquals(List.of(1), loadStates());
        // A successful sync also records a statistics event whose result property is success.
        assertTrue(EventStatistic.getEvents().stream().anyMatch(e -> "success".equals(e.properties.get("result"))));

        // OSS files are kept encrypted and downloaded once
        Application app = RuntimeEnvironment.getApplication();
        // The stored file is named by CryptoUtils.hash of the OSS URL and lives in filesDir.
        String stored = new String(Files.readAllBytes(new File(app.getFilesDir(),
                CryptoUtils.hash(server.getUrl() + "/oss/level_table")).toPath()), StandardCharsets.UTF_8);
        // The content starts with the encrypt prefix and the plain text levels never appears, so
        // the file is kept encrypted.
        assertTrue(stored.startsWith(ActivityStack.getEncryptPrefix()));
        assertFalse(stored.contains("levels"));
        // Saved so the later syncs can be shown not to download the file again.
        int downloads = server.getOssDownloads();

        // the same data again: a cache hit (2); new data: new params (1); listeners hear both
        AtomicInteger successes = new AtomicInteger();
        // Both later syncs, the cache hit and the new data, call the listener, so the count ends
        // at 2.
        config.addConfigSuccessListener(successes::incrementAndGet);
        String cacheCode = config.getCacheValue();
        resync();
        List<JsonObject> requests = server.getConfigRequests();
        // The request after the resync carried the cache value held before it as cache_code.
        assertEquals(cacheCode, requests.get(requests.size() - 1).get("cache_code").getAsString());
        // Changing welcome_text makes the next sync return new params, giving code 1 and a new
        // cache value.
        writeData("welcome_text", "hi again");
        resync();
        assertEquals(List.of(1, 2, 1), loadStates());
        assertEquals(2, successes.get());
        assertEquals("hi again", config.getConfig("welcome_text"));
        assertNotEquals(cacheCode, config.getCacheValue());
        // The download count is unchanged and level_table reads the same, so the OSS file was not
        // fetched again.
        assertEquals(downloads, server.getOssDownloads());
        assertEquals("{\"levels\": [1, 2, 3]}", config.getConfig("level_table"));
    }

    @Test
    public void badAnswerOrNoServerGivesStateZeroAfterTheRetries() throws Exception {
        OnlineConfig config = OnlineConfig.getInstance();
        // Delivers state 1 from the start-up sync first, so the failure codes follow it in order.
        config.resetState();
        AtomicInteger successes = new AtomicInteger();
        config.addConfigSuccessListener(successes::incrementAndGet);
        int requests = server.getConfigRequests().size();
        Files.write(data.toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        resync();
        // Against "not json" the config request is made three times in all before the sync gives
        // up.
        assertEquals(requests + 3, server.getConfigRequests().size());
        // Code 0 follows the earlier 1, and the previously stored welcome_text is kept.
        assertEquals(List.of(1, 0), loadStates());
        assertEquals("hello", config.getConfig("welcome_text"));

        // With the server stopped the sync fails again with 0; finally restarts it on the same
        // port so later checks, tearDown and the next tests can reach it.
        server.stop();
        try {
            resync();
            assertEquals(List.of(1, 0, 0), loadStates());
        } finally {
            server = RemoteConfigServer.start(data, server.getPort());
        }
        // Neither failure called the success listener.
        assertEquals(0, successes.get());
        // A first resetConfig(false) is accepted and an immediate second one refused; the sync it
        // starts is left for tearDown to await.
        assertTrue(config.resetConfig(false));
        assertFalse(config.resetConfig(false));
    }

    @Test
    public void callbackParamIsReportedOnReadWithRetry() throws Exception {
        OnlineConfig config = OnlineConfig.getInstance();
        // the server marked reward_param as a callback event: reading it reports it; a failed
        // report is retried ten seconds later
        server.stop();
        try {
            // The read still returns 50 with the server down, and the failed report sets the
            // param's retry count to 1.
            assertEquals("50", config.getConfig("reward_param"));
            Sdk.await(() -> cache().getRetryCount("reward_param") == 1);
        } finally {
            server = RemoteConfigServer.start(data, server.getPort());
        }
        // Idling the main looper through the retry delay lets the retry run, now that the server
        // is back.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(10));
        // Once reported the param leaves the callback cache, and the server has exactly one
        // report, for event reward_param.
        Sdk.await(() -> !cache().getCallbackCache().containsKey("reward_param"));
        assertEquals(1, server.getReports().size());
        assertEquals("reward_param", server.getReports().get(0).get("event").getAsString());

        // once reported, reading it again reports nothing
        config.getConfig("reward_param");
        // The sleep and a thirty-second idle give any background or delayed report time to run;
        // the count staying at 1 shows none was sent.
        Thread.sleep(200);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(30));
        assertEquals(1, server.getReports().size());
    }

    private static ConfigCache cache() {
        try {
            // Reaches the ConfigCache through OnlineConfig's private fetcher field by reflection;
            // any failure becomes an AssertionError.
            java.lang.reflect.Field f = OnlineConfig.class.getDeclaredField("fetcher");
            f.setAccessible(true);
            return RemoteConfigFetcher.getCache((RemoteConfigFetcher) f.get(OnlineConfig.getInstance()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
