/*
 * Stand-in for the ad mediation host's log (the host is an outside library): debug lines go out
 * through the app's debug log.
 */
package util;

import app.channel.DebugFlags;

public class LogUtil {
    private static final String TAG = "AdsLog";

    public static void LogDByDebug(String msg) {
        DebugFlags.log(TAG, msg);
    }
}
