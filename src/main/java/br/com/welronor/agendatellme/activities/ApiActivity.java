/*
 * Gives every screen one shared setup: onCreate builds the API client and the three storages, then
 * inflates the layout a subclass names. Subclasses set the theme, the title and the up arrow
 * through hooks that do nothing by default. They can read mApi, gson and the storages only after
 * super.onCreate has run. A subclass that wants pushes assigns notificationReceiver, and onResume
 * and onPause add and remove it as a pair. progressShow and progressDismiss share one dialog that
 * is built on first use.
 */
package br.com.welronor.agendatellme.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.fcm.LocalBroadcastReceiver;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.sharedpreferences.ResourceStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserPreferenceStorage;

import com.google.gson.Gson;

/**
 * Base of the app's screens: the API client, the storages, the progress dialog, and the push
 * receiver, registered only while the screen is in front.
 */
public abstract class ApiActivity extends AppCompatActivity {
    protected TellMeAPI mApi;
    protected final Gson gson = new Gson();
    protected UserLoginsStorage userLoginsStorage;
    protected UserPreferenceStorage userPreferenceStorage;
    protected ResourceStorage resourceStorage;
    protected LocalBroadcastReceiver notificationReceiver;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme hook runs before super.onCreate because a theme set after the window is
        // created does not apply to it.
        setAppTheme();
        super.onCreate(savedInstanceState);
        mApi = new TellMeAPI(this);
        userLoginsStorage = new UserLoginsStorage(this);
        userPreferenceStorage = new UserPreferenceStorage(this);
        resourceStorage = new ResourceStorage(this);
        // changeTitle runs after the storages exist, so an override can read resourceStorage, as
        // the settings screen does.
        setContentView(getLayoutId());
        changeTitle();
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportHomeAsUp());
    }

    protected abstract int getLayoutId();

    protected void setAppTheme() {
    }

    protected void changeTitle() {
    }

    protected boolean getSupportHomeAsUp() {
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like the back button; returning true tells the framework the
        // navigation was handled.
        onBackPressed();
        return true;
    }

    /**
     * Anonymous callbacks call this because inside them "this" is the callback object, not the
     * activity.
     */
    protected Context getActivityContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both this and onPause check the same field, so a screen without a receiver skips both,
        // and one with it is registered only between resume and pause.
        if (notificationReceiver != null)
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
                    new IntentFilter(LocalBroadcastReceiver.ACTION));
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops pushes from reaching a screen that is leaving
        // the front.
        if (notificationReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        super.onPause();
    }

    protected void progressShow() {
        // Built once and kept, so repeated shows reuse the same dialog and progressDismiss has
        // only that one to close.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
        }
        progressDialog.show();
    }

    protected void progressDismiss() {
        // Dismissing before any show does nothing because the dialog does not exist yet.
        if (progressDialog != null) progressDialog.dismiss();
    }

    protected boolean areTermsAccepted() {
        return userPreferenceStorage.areTermsAccepted();
    }

    /**
     * An integration is a page of the app's own API, opened in the app's web view.
     */
    protected boolean isIntegration(String url) {
        return mApi.isApiUrl(url);
    }

    protected void openWebView(String url, boolean withLogin, boolean zoom) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL, url);
        intent.putExtra(WebViewActivity.WITH_LOGIN, withLogin);
        intent.putExtra(WebViewActivity.ZOOM, zoom);
        startActivity(intent);
    }

    /**
     * Returns null when the starting intent has no such extra.
     */
    protected String getStringExtras(String key) {
        return getIntent().getStringExtra(key);
    }
}
