/*
 * Wraps the SDK's private "mh_sdk" preferences file as string reads, writes and removals by key.
 */
package com.tormeria.beautylibrary.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values, in its own Android SharedPreferences.
 */
public class SharedPreferencesManager {
    private final SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        preferences = context.getSharedPreferences("mh_sdk", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key gives null.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
