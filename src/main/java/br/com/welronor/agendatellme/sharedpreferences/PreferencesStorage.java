/*
 * Each subclass gets one private SharedPreferences file, chosen by the name it passes. Subclasses
 * read and write keys through get and put; a key never written reads as null, or as false for
 * booleans.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file, the base of the app's storages.
 */
public abstract class PreferencesStorage {
    protected final SharedPreferences preferences;

    protected PreferencesStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void put(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after put already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
