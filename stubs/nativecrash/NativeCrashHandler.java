/*
 * Stand-in for the native crash/ANR capture library behind NativeReportAbility (a native library
 * with a Java entry, not available here). register keeps what it is asked to catch and the callback;
 * testCrash, where the real library would crash in native code and catch it, hands the callback the
 * crash record (signal, test type, thread) when native crash capture is on, and does nothing else.
 */
package nativecrash;

public class NativeCrashHandler {

    /** Called with the crash record the library captured. */
    public interface Callback {
        void onCrash(String record);
    }

    private static boolean registered;
    private static boolean crashEnabled;
    private static boolean anrEnabled;
    private static Callback callback;

    public static synchronized void register(boolean catchCrash, boolean catchAnr, Callback crashCallback) {
        registered = true;
        crashEnabled = catchCrash;
        anrEnabled = catchAnr;
        callback = crashCallback;
    }

    public static void testCrash(int type) {
        Callback target;
        synchronized (NativeCrashHandler.class) {
            target = crashEnabled ? callback : null;
        }
        if (target != null) {
            target.onCrash("signal 11 (SIGSEGV), test crash type " + type
                    + ", thread " + Thread.currentThread().getName());
        }
    }

    public static synchronized boolean isRegistered() {
        return registered;
    }

    public static synchronized boolean isCrashEnabled() {
        return crashEnabled;
    }

    public static synchronized boolean isAnrEnabled() {
        return anrEnabled;
    }
}
