/*
 * Keeps all of the device's login tokens as one JSON array string under a single key. Gson decodes
 * it on each read, and each add encodes it again; no stored value decodes to an empty list.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The tokens of the logins made on this device; the last one is the current login.
 */
public class UserLoginsStorage extends PreferencesStorage {
    private static final String LOGINS = "Logins";
    private final Gson gson = new Gson();

    public UserLoginsStorage(Context context) {
        super(context, "user_logins");
    }

    public List<String> getListUserLogins() {
        List<String> logins = gson.fromJson(get(LOGINS), new TypeToken<ArrayList<String>>() {
        }.getType());
        return logins == null ? new ArrayList<String>() : logins;
    }

    public void addUserLogin(String token) {
        List<String> logins = getListUserLogins();
        // Removing first keeps each token only once and moves a repeated one to the end. For
        // example, [a, b] plus a gives [b, a].
        logins.remove(token);
        logins.add(token);
        put(LOGINS, gson.toJson(logins));
    }
}
