/*
 * register reads the token from user preferences and posts it only when there is both a token and
 * a login. Called before login it does nothing, and it can be called again once a login exists.
 */
package br.com.welronor.agendatellme.fcm;

import android.content.Context;

import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.sharedpreferences.UserPreferenceStorage;

/**
 * Sends the device's push token to the API, for the current login.
 */
public class TellmeNotificationRegister {
    private final TellMeAPI api;
    private final Context context;

    public TellmeNotificationRegister(TellMeAPI api, Context context) {
        this.api = api;
        this.context = context;
    }

    public void register() {
        String token = new UserPreferenceStorage(context).getPushToken();
        // Empty login headers mean that no login is stored.
        if (token == null || api.getLoginHeaders().isEmpty()) return;
        // The bare handler ignores the answer, whether it succeeds or fails.
        api.post("v2/push/register", new HttpRequestParams("Token", token), new AsyncHttpResponseHandler());
    }
}
