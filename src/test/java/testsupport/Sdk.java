package testsupport;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.onlineconfig.ConfigSyncer;
import app.onlineconfig.OnlineConfig;
import app.onlineconfig.RemoteConfigFetcher;
import remotecfg.RemoteConfigServer;

/** Test support for the channel, online config and statistics tests. */
public final class Sdk {

    private Sdk() {}

    /** Starts the local config server on the data file and points the client at it. */
    public static RemoteConfigServer startServer(File data) throws Exception {
        RemoteConfigServer server = RemoteConfigServer.start(data);
        System.setProperty("remotecfg.baseUrl", server.getUrl());
        return server;
    }

    /** The shipped data file of the local config server. */
    public static final File DATA = new File("stubs/remotecfg/remotecfg-data.json");

    /** Waits until the online config sync (started by the start) has ended. */
    public static void awaitSync() throws Exception {
        Field f = OnlineConfig.class.getDeclaredField("fetcher");
        f.setAccessible(true);
        ConfigSyncer loader = RemoteConfigFetcher.getLoader((RemoteConfigFetcher) f.get(OnlineConfig.getInstance()));
        await(() -> loader == null || !loader.isRunning());
    }

    /** Drops the SDK's singletons so the next start builds them afresh. */
    public static void resetSingletons() throws Exception {
        for (String name : new String[]{"app.channel.ChannelUtil", "app.channel.LaunchDayTracker",
                "app.onlineconfig.OnlineConfig", "statistics.StatisticFilter"}) {
            set(Class.forName(name), "instance", null);
        }
        set(statistics.StatisticHelper.class, "flushEvents", null);
    }

    public static void set(Object target, String field, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    /** Runs the main looper until the condition holds (the network answers are delivered there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
    }
}
