/*
 * Static wrapper over one private preferences file; init must run before save or getValueByKey,
 * which would otherwise hit a null preferences field. Values are strings only, and a missing key
 * reads back as null.
 */
package com.example.commonbuss.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings (the last login's phone and car).
 */
public class MySharedPreferences {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("commonbuss", Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        // apply writes to disk in the background, so save returns before the write, while reads in
        // the same process see the value at once.
        preferences.edit().putString(key, value).apply();
    }

    public static String getValueByKey(String key) {
        return preferences.getString(key, null);
    }
}
