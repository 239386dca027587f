/*
 * Keeps one SharedPreferences handle in a static field that openFile sets and every other method
 * reads. Calling any of them before openFile throws NullPointerException. Writes use commit, which
 * blocks until the value is stored.
 */
package com.galsavio.gallery.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file; openFile must be called before the rest.
 */
public class PreferencesUtils {

    private static final String FILE_NAME = "gallery_preferences";

    private static SharedPreferences mPreferences;

    public static void openFile(Context context) {
        // Calling it again just replaces the handle for the same file; Utils.isSupportWIFIMode
        // does this on each call.
        mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, boolean value) {
        // commit returns whether the write succeeded, and that result is ignored here.
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public static void put(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    static boolean contains(String key) {
        return mPreferences.contains(key);
    }
}
