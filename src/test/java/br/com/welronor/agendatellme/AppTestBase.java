package br.com.welronor.agendatellme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserPreferenceStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.ApiStandIn;

/**
 * Runs each test against a fresh API stand-in on the port of the app's api_base_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ApiStandIn api;

    @Before
    public void startApi() throws IOException {
        // The server must listen on the port of api_base_url because the app builds its request
        // URLs from that string.
        api = new ApiStandIn(Uri.parse(app.getString(R.string.api_base_url)).getPort()).start();
    }

    @After
    public void stopApi() throws ReflectiveOperationException {
        api.stop();
        // The broadcast manager is a static singleton that outlives the test: drop the receivers of
        // the screens that the test left in front.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // A null instance makes the next getInstance build an empty manager. If the library
        // renames mInstance, this throws NoSuchFieldException.
        instance.set(null, null);
    }

    /** A new stand-in, as after a network failure, that still knows the logins made. */
    protected void restartApi() throws IOException {
        ApiStandIn old = api;
        // The new server starts with no tokens. Copying them keeps the stored login valid, so the
        // app is not sent back to login.
        startApi();
        api.tokens.putAll(old.tokens);
    }

    protected void loginAs(String user, String password) {
        // Stores the token the way a real login does and accepts the terms, so home opens without
        // passing through LoginActivity or TermsActivity.
        new UserLoginsStorage(app).addUserLogin(api.login(user, password));
        new UserPreferenceStorage(app).acceptTerms(true);
    }

    protected String logoUrl(String file) {
        // The logo file is served by the same server. Its path is counted in api.hits without the
        // /api/ prefix.
        return "http://127.0.0.1:" + api.port() + "/files/" + file;
    }

    protected int hits(String path) {
        // API paths are counted with the /api/ prefix. A path never requested counts 0.
        return api.hits.getOrDefault("/api/" + path, 0);
    }

    /** Runs the main looper, where requests deliver their answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of about 10 ms each, roughly 10 s, before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling runs the callbacks that the network threads have posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static Intent nextStartedActivity(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-cell array lets the lambda hand out the intent it found. Each
        // getNextStartedActivity call takes that intent off the queue.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String snackbarText(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is showing.
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
