/*
 * Reads and writes single string values in one private preferences file that both methods share; a
 * key never written reads back as null.
 */
package com.alipay.android.app.util;

import android.content.Context;

/**
 * Keeps one string per key on the device, in the app's private preferences.
 */
public class StoreUtils {
    private static final String PREFS_NAME = "alipay_store";

    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putValue(Context context, String key, String value) {
        // commit writes synchronously, so a call on the main thread waits for the disk write to
        // finish.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
