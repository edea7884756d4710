package com.driver.util;

import android.content.Context;

public class SharePreUtils {

    private static final String PREFS_NAME = "agent_prefs";

    /** The stored value, or null when the key was never written. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
