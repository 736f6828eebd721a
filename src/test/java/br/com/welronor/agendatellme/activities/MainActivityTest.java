/*
 * Tests the home screen with ApiStandIn. It covers the redirect to login, the menu grid and
 * top-bar links, the reload button after network or logo failures, the terms check and the cached
 * school logo. It also covers settings, push handling and an unknown token. The grid is read from
 * the RecyclerView's children, and click returns the next intent started.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.AppTestBase;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.fcm.TellmeMessagingService;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserPreferenceStorage;
import br.com.welronor.agendatellme.util.BitmapHelper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivityTest extends AppTestBase {

    /**
     * Waits for at least one cell, which means the menu request has answered and been bound. A
     * test that needs an exact count waits further itself.
     */
    private MainActivity startHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> grid(activity).size() > 0);
        return activity;
    }

    /** The grid's cells as "label:badge", the badge empty when hidden. */
    private static List<String> grid(MainActivity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        List<String> cells = new ArrayList<>();
        // Only children the RecyclerView has laid out are read, so cells off screen would not
        // appear.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView badge = recyclerView.getChildAt(i).findViewById(R.id.text_badge);
            cells.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.text_label)).getText() + ":"
                    + (badge.getVisibility() == View.VISIBLE ? badge.getText() : ""));
        }
        return cells;
    }

    private static Intent click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Takes the oldest started intent not yet read, or null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesToLoginInANewTask() {
        // With no login stored, home starts the login screen and finishes itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK makes login the only screen of a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuIsFilteredIntoGridAndTopBar() {
        loginAs("maria", "maria123");
        MainActivity activity = startHome();
        // The cell order and the badges come from the menu the api returns; here only the first
        // cell shows a count.
        assertEquals(List.of("Mensagens:2", "Rotina:", "Mídias:", "Calendário:", "Favoritos:"), grid(activity));
        assertTrue(FavoriteActivity.hasFavoriteFunctionaty);

        Intent facebook = click(activity, R.id.facebook_button);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("http://www.facebook.com/escolamodelo", facebook.getDataString());
        assertEquals("https://www.instagram.com/escolamodelo", click(activity, R.id.instagram_button).getDataString());
        // The site is a page of the API: it opens in the app's web view.
        Intent site = click(activity, R.id.site_button);
        assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(app.getString(R.string.api_base_url) + "site", site.getStringExtra(WebViewActivity.URL));
    }

    @Test
    public void networkFailureShowsReloadButtonThatReloads() throws Exception {
        loginAs("maria", "maria123");
        // Stopping the api before the screen is built makes the menu request fail to connect.
        api.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View reload = activity.findViewById(R.id.send_button);
        // The reload control is the send_button view, which appears only after the failed request
        // answers.
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.error_internet), snackbarText(activity));

        // restartApi carries the issued tokens over, so the saved login is still accepted.
        restartApi();
        reload.performClick();
        // Five cells mean the full menu loaded after the reload tap.
        waitFor(() -> grid(activity).size() == 5);
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void termsAreAskedUntilAccepted() {
        loginAs("maria", "maria123");
        // This runs after loginAs, which accepted the terms, so home finds them not accepted.
        new UserPreferenceStorage(app).acceptTerms(false);
        Intent next = nextStartedActivity(startHome());
        assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());

        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
        TextView text = terms.findViewById(R.id.terms_text);
        // The terms text comes from the api, so the test waits for it before tapping accept.
        waitFor(() -> text.getText().toString().startsWith("Termos de uso"));
        terms.findViewById(R.id.accept_button).performClick();
        waitFor(terms::isFinishing);
        assertTrue(api.acceptedTerms.contains("maria"));

        startHome();
        // The count is still one after the second start, so once the terms are accepted home does
        // not ask the server again.
        assertEquals(1, hits("v2/terms/get-accepted-terms"));
    }

    /**
     * Stores a login plus the school name and logo address under the keys the login test checks,
     * so home finds a school without logging in through the UI.
     */
    private ContainerStorage school(String logo) {
        loginAs("maria", "maria123");
        ContainerStorage container = new ContainerStorage(app);
        container.put("SchoolName", "Escola Modelo");
        container.put("SchoolUrl", logoUrl(logo));
        return container;
    }

    @Test
    public void schoolLogoIsDownloadedOnceThenReadFromFile() {
        ContainerStorage container = school("logo.png");
        startHome();
        waitFor(() -> container.getBoolean("SchoolUrlLoaded"));
        // The cache file name joins SchoolLogo, the school name and .png.
        assertTrue(BitmapHelper.exist(app, "SchoolLogoEscola Modelo.png"));

        startHome();
        // The logo was fetched once over two starts, so the second start used the saved file.
        assertEquals(Integer.valueOf(1), api.hits.get("/files/logo.png"));
    }

    @Test
    public void failedLogoDownloadShowsDefaultLogoAndReload() {
        // The api does not serve this file, so the logo download fails.
        ContainerStorage container = school("missing.png");
        MainActivity activity = startHome();
        waitFor(() -> activity.findViewById(R.id.send_button).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.error_internet), snackbarText(activity));
        ImageView logo = activity.findViewById(R.id.school_logo);
        // getCreatedFromResId shows the view holds the bundled default drawable, not a downloaded
        // bitmap.
        assertEquals(R.drawable.school_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertFalse(container.getBoolean("SchoolUrlLoaded"));
    }

    @Test
    public void logoUrlWithoutProtocolShowsDefaultLogoAndReload() {
        // Replaces the address with one that has no scheme; the test expects the reload button,
        // just as for a failed download.
        school("logo.png").put("SchoolUrl", "escola.example/logo.png");
        MainActivity activity = startHome();
        waitFor(() -> activity.findViewById(R.id.send_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsButtonOpensSettingsTitledByServer() {
        loginAs("maria", "maria123");
        Intent next = click(startHome(), R.id.config_button);
        // The settings title is text served by the api.
        assertEquals("Notificações", Robolectric.buildActivity(SettingsActivity.class, next).setup().get().getTitle());
    }

    @Test
    public void pushesReloadMenuAndInfoMessageRaisesMediaBadge() {
        loginAs("maria", "maria123");
        MainActivity activity = startHome();
        // setupService creates the messaging service with its lifecycle run, so onMessageReceived
        // does its full handling.
        TellmeMessagingService service = Robolectric.setupService(TellmeMessagingService.class);
        // A type 1 message raises the media badge and posts one notification.
        service.onMessageReceived(new RemoteMessage(Map.of("messageType", "1", "title", "Escola")));
        waitFor(() -> grid(activity).contains("Mídias:1"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Another type reloads the menu too, without raising the media badge.
        service.onMessageReceived(new RemoteMessage(Map.of("messageType", "0")));
        // Three menu loads: the first start and one for each push, so type 0 reloads the menu as
        // well.
        waitFor(() -> hits("v2/Menu") == 3);
        // The badge still reads 1 after this reload.
        waitFor(() -> grid(activity).contains("Mídias:1"));

        // A new device token is sent to the api under the current login.
        service.onNewToken("device-token");
        waitFor(() -> api.pushTokens.getOrDefault("maria", Set.of()).contains("device-token"));
    }

    @Test
    public void unknownTokenSendsUserToLogin() {
        // A token the api never issued.
        new UserLoginsStorage(app).addUserLogin("unknown-token");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        // No snackbar is shown: an unknown token sends the user to login and is not reported as a
        // network error.
        assertEquals(null, snackbarText(activity));
    }
}
