/*
 * Checks the login screen. A demo sign-in fills Manager's shared data and stores the credentials.
 * Empty or wrong input is refused with an alert, and nothing is stored. Stored credentials make a
 * later Login start fill the user field and open Home by itself. The recover-password dialog
 * reports success, failure, or an empty email. Results are read from the alert text and from the
 * test server's snapshot of the account.
 */
package com.garvevo.takemycar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.controller.login.Login;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.objects.Credentials;
import com.garvevo.takemycar.model.utils.Storage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class LoginTest extends AppTestCase {

    @Test
    public void signInLoadsTheUserDataAndOpensHome() {
        HomeActivity home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        assertNotNull(home);
        // Manager.shared() is read right after signIn returns, so all of these lists must already
        // be filled by then.
        assertEquals("Demo User", Manager.shared().getUser().getFullname());
        assertEquals(1, Manager.shared().getAddresses().size());
        assertEquals(1, Manager.shared().getCards().size());
        assertEquals(1, Manager.shared().getCars().size());
        assertEquals(5, Manager.shared().getServices().size());
        // Storage hands back the password exactly as it was typed.
        Credentials stored = Storage.getCredentials(home);
        assertEquals(DEMO_EMAIL, stored.getUser());
        assertEquals(DEMO_PASSWORD, stored.getPass());
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPassword() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Only the user field is filled, so the first tap hits the empty-field check.
        type(login, R.id.loginUserEditText, DEMO_EMAIL);
        click(login, R.id.loginSignInButton);
        assertEquals("Please insert your username and password", sweetAlertText());

        // The user field still holds the demo email from before, so this tap sends a complete but
        // wrong pair.
        type(login, R.id.loginPassEditText, "wrong");
        click(login, R.id.loginSignInButton);
        assertEquals("Wrong email or password", sweetAlertText());
        // A refused sign-in leaves no stored credentials and starts no other screen.
        assertNull(Storage.getCredentials(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLaterStartSignsInWithTheStoredCredentials() {
        Login first = Robolectric.buildActivity(Login.class).setup().get();
        // Idling lets any posted automatic sign-in run; with nothing stored, no dialog appears and
        // no activity is started.
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(first).getNextStartedActivity());

        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        Login later = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(DEMO_EMAIL, ((EditText) view(later, R.id.loginUserEditText)).getText().toString());
        // The second Login finds the credentials saved by signIn and opens Home without a tap.
        assertNotNull(next(later, HomeActivity.class));
    }

    @Test
    public void recoverPasswordSendsTheResetOrRefuses() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("You'll receive an email with your new password", recover(login, DEMO_EMAIL));
        // The server snapshot shows that exactly one reset was recorded for the demo account.
        assertEquals(1, server.snapshot(DEMO_EMAIL).getJSONArray("password_resets").length());

        assertEquals("There was an error recovering your password", recover(login, "nobody@example.com"));
        assertEquals("Please insert your email", recover(login, ""));
    }

    /** Taps the recover button, types the email in the dialog, taps Recover; returns the answer. */
    private static String recover(Login login, String email) {
        // Clears the dialogs from earlier calls, so a dialog left over from a previous recover is
        // never taken for this one.
        ShadowDialog.reset();
        click(login, R.id.loginRecoverPassButton);
        // The dialog's custom view is itself the EditText, which is why it is cast directly.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return sweetAlertText();
    }
}
