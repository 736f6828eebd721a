package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;

/**
 * Texts the server gives the screens, such as their titles, under fixed keys.
 */
public class ResourceStorage extends PreferencesStorage {
    public ResourceStorage(Context context) {
        super(context, "resources");
    }

    /**
     * Unlike the inherited get, a missing key returns the given fallback instead of null.
     */
    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
