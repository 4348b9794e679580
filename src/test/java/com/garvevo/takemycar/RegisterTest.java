/*
 * Tests the sign-up path through the real screens: Login's Register button opens the zip check,
 * whose dialog either offers sign-up for a served zip or refuses it, and the sign-up form either
 * creates the account and opens Home or refuses bad input. Each test drives the activities with
 * the base class helpers and then checks the test server's stored record. openZipCheck must run
 * before check or cardText, because it sets the zip-check activity that later asserts read.
 */
package com.garvevo.takemycar;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.controller.login.Login;
import com.garvevo.takemycar.controller.login.RegisterActivity;
import com.garvevo.takemycar.controller.login.RegisterValidateZip;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class RegisterTest extends AppTestCase {

    /**
     * Set by openZipCheck and read afterwards by the zip tests, so it is only valid after that
     * call.
     */
    private RegisterValidateZip validate;

    /**
     * The order matters: fillRegister types its seven values into the first seven entries, and the
     * empty-field test pairs entry i with messages[i]. State comes last because it is picked from
     * a list rather than typed.
     */
    private static final int[] FIELDS = {R.id.registerNameEditText, R.id.registerEmailEditText,
            R.id.registerPhoneEditText, R.id.registerPasswordEditText,
            R.id.registerConfirmPasswordEditText, R.id.registerAddressEditText,
            R.id.registerCityEditText, R.id.registerStateEditText};

    @Test
    public void aServedZipOpensTheSignUpWithTheZipFilledIn() {
        // The test server serves 33130; the zip must reach the sign-up form unchanged through the
        // dialog's sign-up button.
        check(openZipCheck(), "33130");
        assertTrue(cardText().contains("We serve your zip code."));
        ShadowDialog.getLatestDialog().findViewById(R.id.validateZipSignupButton).performClick();
        RegisterActivity register = next(validate, RegisterActivity.class);
        assertEquals("33130", ((EditText) view(register, R.id.registerZipEditText)).getText().toString());
    }

    @Test
    public void anEmptyOrUnservedZipIsRefused() {
        Dialog enterZip = openZipCheck();
        check(enterZip, "");
        assertEquals("Please insert the zip to validate", sweetAlertText());

        check(enterZip, "99999");
        assertTrue(cardText().contains("We don't serve this zip code yet."));
        // The refusal closes the zip screen only after a delay: it is not finishing right after
        // dismiss, but it is after 1100 ms of main-looper time.
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(validate.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(validate.isFinishing());
        // No activity was started, so a refused zip never leads to the sign-up form.
        assertNull(shadowOf(validate).getNextStartedActivity());
    }

    @Test
    public void signUpCreatesTheAccountAndOpensHome() throws Exception {
        RegisterActivity register = fillRegister();
        click(register, R.id.registerButton);
        HomeActivity home = next(register, HomeActivity.class);
        assertEquals("new@example.com", Manager.shared().getUser().getEmail());
        JSONObject client = server.snapshot("new@example.com").getJSONObject("client");
        assertEquals("New User", client.getString("fullname"));
        assertEquals("Florida", client.getString("state"));
        assertEquals("33130", client.getString("zipcode"));
        assertEquals("secret1", client.getString("password"));

        // Home has the new user's lists: an address added from the profile tab is stored once.
        home.bottomBar.selectTabAtPosition(1);
        // The profile layout appears only after the tab switch is processed, so the test polls for
        // it before adding an address.
        waitFor("the profile", () -> home.findViewById(R.id.profileLinearLayout) != null);
        BookingTest.addAddress(home, R.id.profileItemAddAddress, "Office");
        // Exactly one address for the new account shows that the add was sent once.
        assertEquals(1, server.snapshot("new@example.com").getJSONArray("addresses").length());
    }

    @Test
    public void signUpRefusesEachEmptyFieldAndUnequalPasswords() throws Exception {
        String[] messages = {"name", "email", "phone", "password", "password confirmation",
                "address", "city", "state"};
        RegisterActivity register = fillRegister();
        // Each round blanks one field, submits, and restores the text, so exactly one field is
        // empty per round. For example, with i = 0 the name is blank and the alert must read
        // "Please enter your name".
        for (int i = 0; i < FIELDS.length; i++) {
            String text = ((EditText) view(register, FIELDS[i])).getText().toString();
            type(register, FIELDS[i], "");
            click(register, R.id.registerButton);
            assertEquals("Please enter your " + messages[i], sweetAlertText());
            type(register, FIELDS[i], text);
        }
        type(register, R.id.registerConfirmPasswordEditText, "other");
        click(register, R.id.registerButton);
        assertEquals("Your passewords are not equals", sweetAlertText());
        // Runs anything the clicks queued on the main looper, so an account request, if one had
        // been sent, would already have reached the server before the null check.
        shadowOf(getMainLooper()).idle();
        assertNull(server.snapshot("new@example.com"));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /** From Login's Register button to the enter-zip dialog, shown after a short delay. */
    private Dialog openZipCheck() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.loginRegisterButton);
        validate = next(login, RegisterValidateZip.class);
        // The enter-zip dialog is not shown at once; 600 ms of looper time is enough for it to
        // appear.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        return ShadowDialog.getLatestDialog();
    }

    private static void check(Dialog enterZip, String zip) {
        ((EditText) enterZip.findViewById(R.id.validateZipEditText)).setText(zip);
        enterZip.findViewById(R.id.validateZipCheckButton).performClick();
    }

    /** The text of the card that answers a zip check, once it shows. */
    private static String cardText() {
        // The flower dialog is the loading indicator shown during the check. It can be the latest
        // dialog, so the test waits until a different dialog, the answer card, is the latest one.
        waitFor("the zip card", () -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ACProgressFlower));
        return shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText();
    }

    private static RegisterActivity fillRegister() {
        // The zip comes in as an intent extra, the same way the zip dialog's sign-up button passes
        // it.
        Intent intent = new Intent().putExtra(Configuration.ZipKey, "33130");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        String[] values = {"New User", "new@example.com", "3055550100", "secret1", "secret1",
                "1 Main St", "Miami"};
        for (int i = 0; i < values.length; i++)
            type(register, FIELDS[i], values[i]);
        click(register, R.id.registerStateEditText);
        // Item 9 of the state list is Florida, as the next assertion confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
        assertEquals("Florida", ((EditText) view(register, R.id.registerStateEditText)).getText().toString());
        return register;
    }
}
