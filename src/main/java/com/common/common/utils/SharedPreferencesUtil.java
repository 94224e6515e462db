/*
 * One shared instance wrapping the app's private preferences: most methods use the common_prefs
 * file, the WithTag pair uses a file named by the tag, and a null context means ActivityStack's
 * app context. Writes go through apply, so they reach disk asynchronously.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import core.ActivityStack;

/**
 * 应用的 SharedPreferences 读写；不给上下文时用应用上下文，按 tag 读写时用名为 tag 的文件。
 */
public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "common_prefs";
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context, String name) {
        // A null context relies on ActivityStack.init having run, as UserApp does in onCreate.
        Context ctx = context != null ? context : ActivityStack.getAppContext();
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs(Context context) {
        return prefs(context, PREFS_NAME);
    }

    public int getInt(Context context, String key, int defValue) {
        try {
            return prefs(context).getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;    // 键下存的是别的类型（隐藏的键名为空时几处共用一个键）
        }
    }

    public int getInt(String key, int defValue) {
        return getInt(null, key, defValue);
    }

    public void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public void setInt(String key, int value) {
        setInt(null, key, value);
    }

    public String getString(Context context, String key, String defValue) {
        try {
            return prefs(context).getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public String getString(String key, String defValue) {
        return getString(null, key, defValue);
    }

    public void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void setString(String key, String value) {
        setString(null, key, value);
    }

    /**
     * Unlike the int, string and long reads, this has no ClassCastException fallback, so a value
     * of another type under the key throws.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs(null).getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs(null).edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        try {
            return prefs(null).getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void setLong(String key, long value) {
        prefs(null).edit().putLong(key, value).apply();
    }

    /**
     * Also has no ClassCastException fallback; the tag file is separate from common_prefs, so the
     * same key can hold different values in each.
     */
    public int getIntWithTag(String tag, String key, int defValue) {
        return prefs(null, tag).getInt(key, defValue);
    }

    public void setIntWithTag(String tag, String key, int value) {
        prefs(null, tag).edit().putInt(key, value).apply();
    }
}
