package com.torlerex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value store, kept in the preference file PREF_NAME. One instance holds the
 * application context, so callers may pass an Activity (also from worker threads) without
 * leaking it.
 */
public class SharedPrefUtil implements SharedPreferenceKey {

    private static SharedPrefUtil instance;
    /**
     * The application context, kept so getInstance can tell by identity whether the application
     * changed.
     */
    private final Context appContext;
    private final SharedPreferences sharedPreferences;

    private SharedPrefUtil(Context appContext) {
        this.appContext = appContext;
        this.sharedPreferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized because fragments call it from their worker threads. A null context (a
     * fragment's getActivity() after it detached) returns the existing instance; a new
     * application context (a new application instance) gets a new one.
     */
    public static synchronized SharedPrefUtil getInstance(Context context) {
        // The comparison uses application contexts rather than the caller's context, so a new
        // Activity reuses the instance.
        if (instance == null || (context != null && context.getApplicationContext() != instance.appContext)) {
            instance = new SharedPrefUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void saveString(String key, String value) {
        // apply() writes to disk in the background; getString sees the new value at once.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }
}
