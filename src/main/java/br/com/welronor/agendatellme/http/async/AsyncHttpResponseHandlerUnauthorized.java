package br.com.welronor.agendatellme.http.async;

import android.content.Context;
import android.content.Intent;

import br.com.welronor.agendatellme.activities.LoginActivity;

/**
 * A 401 answer sends the user to login, as a first start does, before the failure callbacks run.
 */
public class AsyncHttpResponseHandlerUnauthorized extends AsyncHttpResponseHandler {
    private final Context context;

    public AsyncHttpResponseHandlerUnauthorized(Context context) {
        this.context = context;
    }

    @Override
    public void notifyFailure(int statusCode, byte[] content, Throwable error) {
        if (statusCode == 401) {
            Intent intent = new Intent(context, LoginActivity.class);
            // Clearing the task drops the screen that got the 401, so back does not return to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // The failure callbacks still run after the redirect, for every status including 401.
        super.notifyFailure(statusCode, content, error);
    }
}
