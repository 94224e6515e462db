/*
 * Opens the app's default SharedPreferences file, named after the package with "_preferences", and
 * reads integers from it.
 */
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 游戏自己的存档（应用默认的 SharedPreferences 文件），游戏写入首次游戏时间、游戏次数等。
 */
public class SpHelper {

    private final SharedPreferences prefs;

    private SpHelper(Context context) {
        // The name matches the file PreferenceManager uses for default preferences, so values
        // written there are seen here.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SpHelper getInstance(Context context) {
        // Builds a new wrapper on each call, on the application context so that no Activity is
        // held.
        return new SpHelper(context.getApplicationContext());
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
}
