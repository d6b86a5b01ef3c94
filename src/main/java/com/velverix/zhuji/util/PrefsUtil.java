/*
 * Static read and write helpers over one private preferences file named "config". The
 * SharedPreferences handle comes from the Context passed to the first call of any method and is
 * kept in a static field, so later calls reuse it and ignore their own context. Writes use commit,
 * which saves synchronously and blocks until the write finishes.
 */
package com.velverix.zhuji.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    /**
     * Null until the first call; shared by every method below.
     */
    private static SharedPreferences prefs;

    public static void putInt(Context context, String key, int value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        prefs.edit().putInt(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (prefs == null) {
            prefs = context
                    .getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (prefs == null) {
            prefs = context
                    .getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return prefs.getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (prefs == null) {
            prefs = context
                    .getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // Returns defaultValue when the key has never been stored.
        return prefs.getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (prefs == null) {
            prefs = context
                    .getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        prefs.edit().putBoolean(key, value).commit();
    }
}
