/*
 * Static helpers that read and write typed values in one SharedPreferences file; CameraLoader
 * keeps its camera id and exposure here.
 */
package com.dornenex.militarybinoculars.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept across restarts, in the app's SharedPreferences.
 */
public class UserDefaults {

    private static final String PREFERENCES_NAME = "UserDefaults";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE makes the file readable by this app alone.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        // Returns the default when the key is missing; a key stored with another type throws
        // ClassCastException.
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
