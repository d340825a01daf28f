/*
 * Wraps one private SharedPreferences file chosen by name at construction. Typed getters return
 * the stored value or the caller's default. Each put opens its own editor and commits it with
 * apply(), so later reads see the new value at once while the disk write happens in the
 * background.
 */
package com.cmcm.cloud.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * A named SharedPreferences file. Writes are applied at once in memory and saved in the
 * background.
 */
public class PrefsConfig {
    private final SharedPreferences prefs;

    public PrefsConfig(String name, Context context) {
        // MODE_PRIVATE keeps the file to this app; instances built with the same name read and
        // write the same preferences.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * All removals share one editor, so they land together in a single apply(); an empty list
     * still calls apply() and changes nothing.
     */
    public void removeKeys(List<String> keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
