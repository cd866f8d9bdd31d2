/*
 * Static wrapper around one private preferences file; init must run before save or getValueByKey,
 * which otherwise throw NullPointerException on the unset field.
 */
package com.example.commonbus.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide string settings (the last logged-in phone and car), set up by MyApplication.
 */
public class MySharedPreferences {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("commonbus", Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getValueByKey(String key) {
        // A missing key gives null, not an empty string.
        return preferences.getString(key, null);
    }
}
