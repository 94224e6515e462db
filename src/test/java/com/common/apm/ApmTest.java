/*
 * Robolectric tests of Apm as the app has already started it, checking that events, exceptions and
 * crashes reach EventStatistic. setUp saves the app's report interface, default uncaught-exception
 * handler, Java crash ability and the handler that ability replaced. tearDown puts each of these
 * back, restores the debug, native crash and ANR options, registers native reporting again and
 * sets Apm's sHasInit flag true. Tests that run init again clear that flag first, and Recorder
 * takes the report interface's place to capture what Apm hands over.
 */
package com.common.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.common.apm.ability.NativeReportAbility;
import com.common.apm.bean.EventBean;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import apmability.CrashJavaReportAbility;
import apmutil.ReportFileUtil;
import nativecrash.NativeCrashHandler;
import statistics.EventStatistic;

/** APM as UserApp starts it: reports reach the app's statistics (EventStatistic). */
@RunWith(RobolectricTestRunner.class)
public class ApmTest {

    private EventDataReportInterface appInterface;
    private Thread.UncaughtExceptionHandler appHandler;
    private CrashJavaReportAbility appCrashAbility;
    /**
     * The handler the app's crash ability passes crashes on to; saved because the crash test swaps
     * in a collecting lambda.
     */
    private Thread.UncaughtExceptionHandler replacedHandler;

    @Before
    public void setUp() {
        appInterface = Apm.getOptionConfig().getDataReportInterface();
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        appCrashAbility = CrashJavaReportAbility.sInstance;
        replacedHandler = appCrashAbility.defaultHandler;
        // Clears earlier statistics so counts and lastEvent see only this test's events.
        EventStatistic.clear();
    }

    @After
    public void tearDown() throws Exception {
        OptionConfig config = Apm.getOptionConfig();
        config.setDataReportInterface(appInterface);
        config.setDebugMode(false);
        config.setEnableNativeCrash(true);
        config.setEnableAnr(true);
        // Registers native reporting again with the restored switches, since the init test turned
        // ANR off.
        NativeReportAbility.getInstance().register(config);
        CrashJavaReportAbility.sInstance = appCrashAbility;
        appCrashAbility.defaultHandler = replacedHandler;
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        // Set back to true because some tests cleared sHasInit to run init again.
        setInit(true);
    }

    private static void setInit(boolean value) throws Exception {
        // sHasInit is a private static boolean, so it is set by reflection with a null target.
        Field field = Apm.class.getDeclaredField("sHasInit");
        field.setAccessible(true);
        field.setBoolean(null, value);
    }

    private static EventStatistic.Event lastEvent() {
        List<EventStatistic.Event> events = EventStatistic.getEvents();
        // Throws when nothing was recorded, so a missing report fails the test.
        return events.get(events.size() - 1);
    }

    /** An interface that keeps what it gets; eventLogReport takes only the files of key "taken". */
    private static class Recorder implements EventDataReportInterface {
        final List<EventBean> events = new ArrayList<>();
        final Map<String, String> logs = new ConcurrentHashMap<>();

        @Override
        public void eventDataReport(EventBean bean, boolean immediate) {
            events.add(bean);
        }

        @Override
        public boolean eventLogReport(String path, String key) {
            // Every offered path is recorded with its key, but only key taken reports success,
            // which lets the file test tell deleted files from kept ones.
            logs.put(path, key);
            return "taken".equals(key);
        }
    }

    @Test
    public void initChecksContextRegistersSwitchedAbilitiesOnceAndReportsWaitForIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OptionConfig config = Apm.getOptionConfig();
        Recorder recorder = new Recorder();
        // Simulates a fresh start: the init flag and crash ability are cleared, and reports go to
        // the recorder.
        setInit(false);
        CrashJavaReportAbility.sInstance = null;
        config.setDataReportInterface(recorder);

        // Before init, reports with debug off return quietly, while with debug on a U3D exception
        // report throws IllegalStateException.
        config.setDebugMode(false);
        Apm.reportJavaException(new RuntimeException("early"));
        Apm.reportActiveEvent("early", null);
        config.setDebugMode(true);
        assertThrows(IllegalStateException.class, () -> Apm.reportU3dException(1, "cb", "m", "s", false));

        // A null context throws NullPointerException when the options leave debug on; with debug
        // off init returns without initializing, so the next report is still not delivered.
        assertThrows(NullPointerException.class, () -> Apm.init(null, c -> c.setDebugMode(true)));
        Apm.init(null, c -> c.setDebugMode(false));
        Apm.reportJavaException(new RuntimeException("still early"));
        assertTrue(recorder.events.isEmpty());

        // A real init installs the crash ability as the default handler, keeps the app's handler
        // to pass crashes on, and sets native crash on and ANR off as configured.
        Apm.init(app, c -> {
            c.setEnableJavaCrash(true);
            c.setEnableNativeCrash(true);
            c.setEnableAnr(false);
        });
        assertNotNull(CrashJavaReportAbility.sInstance);
        assertSame(CrashJavaReportAbility.sInstance, Thread.getDefaultUncaughtExceptionHandler());
        assertSame(appHandler, CrashJavaReportAbility.sInstance.defaultHandler);
        assertTrue(NativeCrashHandler.isCrashEnabled());
        assertFalse(NativeCrashHandler.isAnrEnabled());

        boolean[] ran = {false};
        // After a successful init a second call does not run the option callback.
        Apm.init(app, c -> ran[0] = true);
        assertFalse(ran[0]);
        Apm.reportJavaException(new RuntimeException("after init"));
        // Only the report made after init reaches the recorder; none of the three earlier
        // non-throwing calls left an event.
        assertEquals(1, recorder.events.size());
    }

    @Test
    public void javaCrashOnThreadIsReportedOrKeptAndPreviousHandlerRuns() throws Exception {
        CrashJavaReportAbility ability = CrashJavaReportAbility.sInstance;
        assertSame(ability, Thread.getDefaultUncaughtExceptionHandler());
        List<Throwable> passedOn = new ArrayList<>();
        // Replaces the passed-on handler with a collector, so crashes here do not reach the
        // runner's own handler.
        ability.defaultHandler = (thread, ex) -> passedOn.add(ex);

        RuntimeException crash = new RuntimeException("boom");
        Thread thread = new Thread(() -> {
            throw crash;
        }, "crasher");
        thread.start();
        thread.join();
        // The uncaught throw on the named thread goes through the crash ability, which still
        // passes the same exception on.
        assertEquals(List.of(crash), passedOn);
        EventStatistic.Event event = lastEvent();
        // The report is apm_java_crash with the thread name and stack, and the sent count of 1
        // shows it went out at once.
        assertEquals("apm_java_crash", event.name);
        assertEquals("crasher", event.properties.get("crash_thread"));
        assertTrue(event.properties.get("crash_stack").toString().contains("boom"));
        assertEquals(1, EventStatistic.getSentCount());
        Context context = Apm.getOptionConfig().getContext();
        // The app's interface took the report, so no report file is left.
        assertEquals(0, ReportFileUtil.listReportFiles(context).length);

        // Not taken by the interface: the crash stays in a report file for the next init.
        Apm.getOptionConfig().setDataReportInterface(new Recorder());
        thread = new Thread(() -> {
            throw new IllegalStateException("kept");
        });
        thread.start();
        thread.join();
        File[] files = ReportFileUtil.listReportFiles(context);
        // This time the crash is kept in one javacrash_ file holding the message, and the earlier
        // handler still ran, making two passed-on exceptions.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("javacrash_"));
        assertTrue(ReportFileUtil.read(files[0].getPath()).contains("kept"));
        assertEquals(2, passedOn.size());
        // Deleted so the file is not offered to a later init in another test.
        files[0].delete();
    }

    @Test
    public void javaAndU3dExceptionsReachTheStatisticsWithTheirFields() {
        Apm.reportJavaException(new IllegalArgumentException("bad arg"));
        // Arguments are code, callback, message, stack and kill flag, in the order the asserted
        // fields show.
        Apm.reportU3dException(7, "onScene", "null ref", "at Game.Update()", true);

        List<EventStatistic.Event> events = EventStatistic.getEvents();
        assertEquals(2, events.size());
        assertEquals("apm_java_exception", events.get(0).name);
        // The Java event's stack text holds the exception's class and message.
        assertTrue(events.get(0).properties.get("exception_stack").toString().contains("IllegalArgumentException: bad arg"));
        HashMap<String, Object> u3d = events.get(1).properties;
        assertEquals("apm_u3d_exception", events.get(1).name);
        assertEquals(7, u3d.get("exception_code"));
        assertEquals("onScene", u3d.get("exception_callback"));
        assertEquals("null ref", u3d.get("exception_message"));
        assertEquals("at Game.Update()", u3d.get("exception_stack"));
        assertEquals(true, u3d.get("kill_game"));
        // Killing the game sends at once.
        assertEquals(2, EventStatistic.getSentCount());
    }

    @Test
    public void activeEventCarriesApmVersionOsVersionAndMemoryInMiB() {
        Context context = Apm.getOptionConfig().getContext();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Total memory of 3221225472 bytes is 3 GiB, and the event reports it in MiB: 3221225472 /
        // 1048576 = 3072.
        info.totalMem = 3221225472L;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        Map<String, Object> data = new HashMap<>();
        data.put("duration", 30);

        Apm.reportActiveEvent("app_active", data);

        EventStatistic.Event event = lastEvent();
        assertEquals("app_active", event.name);
        // Apm adds apm_version, _os_version and _memory_size next to the caller's duration, which
        // passes through unchanged.
        assertEquals("1.0", event.properties.get("apm_version"));
        assertEquals("15", event.properties.get("_os_version"));
        assertEquals(3072, event.properties.get("_memory_size"));
        assertEquals(30, event.properties.get("duration"));
        // An active event is recorded but not sent at once, unlike the crash reports.
        assertEquals(0, EventStatistic.getSentCount());
    }

    @Test
    public void leftReportFilesGoToEventLogReportAtNextInitAndGoOnlyWhenTaken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two files written with keys taken and kept, plus a file named nokey created directly in
        // the same folder without a key.
        File taken = ReportFileUtil.write(app, "taken", "a");
        File kept = ReportFileUtil.write(app, "kept", "b");
        File noKey = new File(taken.getParentFile(), "nokey");
        assertTrue(noKey.createNewFile());
        Recorder recorder = new Recorder();
        setInit(false);

        // Init starts uploading leftover files; joining every thread named apm_upload_fail waits
        // for that work before the checks.
        Apm.init(app, c -> c.setDataReportInterface(recorder));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("apm_upload_fail")) {
                thread.join();
            }
        }

        // Only files written with a key are offered, each with its key; the taken file is deleted,
        // while the kept file and the keyless one stay.
        assertEquals(Map.of(taken.getAbsolutePath(), "taken", kept.getAbsolutePath(), "kept"), recorder.logs);
        assertFalse(taken.exists());
        assertTrue(kept.exists());
        assertTrue(noKey.exists());
        kept.delete();
        noKey.delete();
    }

    @Test
    public void nativeTestCrashIsCaughtAndReported() {
        // The test crash is caught and reported as apm_native_crash with a log mentioning test
        // crash type 0, sent at once and leaving no report file.
        Apm.nativeTestCrash();

        EventStatistic.Event event = lastEvent();
        assertEquals("apm_native_crash", event.name);
        assertTrue(event.properties.get("crash_log").toString().contains("test crash type 0"));
        assertEquals(1, EventStatistic.getSentCount());
        assertEquals(0, ReportFileUtil.listReportFiles(Apm.getOptionConfig().getContext()).length);
    }
}
