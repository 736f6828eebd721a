/*
 * Tests the login screen against ApiStandIn. A valid login stores the issued token and the school
 * details, then opens the home screen; an empty field or a wrong password stores no token.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import br.com.welronor.agendatellme.AppTestBase;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /**
     * Builds a fresh login screen, fills both fields and taps login. The answer arrives later on
     * the main looper, which waitFor runs.
     */
    private LoginActivity fill(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_user)).setText(user);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void loginKeepsTokenAndSchoolThenOpensHome() {
        LoginActivity activity = fill("maria", "maria123");
        assertEquals(MainActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        // The stored token maps back to the user in the api's token table, which shows the saved
        // token is the one the server issued.
        assertEquals("maria", api.tokens.get(new UserLoginsStorage(app).getListUserLogins().get(0)));
        ContainerStorage container = new ContainerStorage(app);
        assertEquals("Escola Modelo", container.get("SchoolName"));
        assertEquals(logoUrl("logo.png"), container.get("SchoolUrl"));
    }

    @Test
    public void emptyFieldSendsNothingAndWrongPasswordIsRefused() {
        assertNotNull(((EditText) fill("maria", "").findViewById(R.id.edit_password)).getError());
        // Zero hits show the empty-password check stops the request before anything is sent.
        assertEquals(0, hits("v2/login"));

        fill("maria", "wrong");
        // The wait is on the toast because the refusal only comes once the request has answered.
        waitFor(() -> app.getString(R.string.login_refused).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new UserLoginsStorage(app).getListUserLogins().isEmpty());
    }
}
