/*
 * Single access point to the app's private SharedPreferences file. It stores strings such as the
 * user id, the service address and the promos, and booleans such as the rating flag.
 */
package com.libwork.libcommon;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class AppPreferences {
    private static AppPreferences instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    public static synchronized AppPreferences getInstance(Context context) {
        // The instance is rebuilt whenever the caller's application context differs from the one
        // it was built with. Synchronization stops two threads from building it at once.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    private AppPreferences(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply writes to memory at once and to disk in the background, so a getString right after
        // this sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
