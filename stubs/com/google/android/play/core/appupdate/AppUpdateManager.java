/*
 * Stand-in for Play's in-app update service (not available here): it always answers that no
 * update is available, and counts the requests it gets.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManager {

    public interface Listener {
        void onUpdateInfo(boolean updateAvailable, boolean immediateAllowed);
    }

    private static int requestCount;

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }

    public void requestUpdateInfo(Listener listener) {
        requestCount++;
        listener.onUpdateInfo(false, false);
    }

    public static int getRequestCount() {
        return requestCount;
    }
}
