/*
 * Holds the terms flag and the push token in the user_preference file. The terms read as not
 * accepted, and the token as null, until they are set.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;

/**
 * The user's own settings: the accepted terms and the device's push token.
 */
public class UserPreferenceStorage extends PreferencesStorage {
    private static final String TERMS_ACCEPTED = "TermsAccepted";
    private static final String PUSH_TOKEN = "PushToken";

    public UserPreferenceStorage(Context context) {
        super(context, "user_preference");
    }

    /**
     * Passing false stores false rather than removing the key; in both cases areTermsAccepted then
     * returns false.
     */
    public void acceptTerms(boolean accepted) {
        put(TERMS_ACCEPTED, accepted);
    }

    public boolean areTermsAccepted() {
        return getBoolean(TERMS_ACCEPTED);
    }

    public String getPushToken() {
        return get(PUSH_TOKEN);
    }

    public void setPushToken(String token) {
        put(PUSH_TOKEN, token);
    }
}
