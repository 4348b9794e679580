package com.garvevo.takemycar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.controller.login.Login;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.utils.AddServiceManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Shared by the tests: a fresh backend stand-in for every test (same port, so the app's base URL
 * stays valid), the app's singletons cleared, and small driving helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String DEMO_EMAIL = "demo@example.com";
    protected static final String DEMO_PASSWORD = "demo1234";

    protected static BackendServer server;
    private static int port;
    private Locale locale;

    @Before
    public void startBackend() throws Exception {
        locale = Locale.getDefault();
        if (server != null)
            server.stop();
        server = BackendServer.start(port);
        if (port == 0) {
            port = Integer.parseInt(server.baseUrl().replaceAll("\\D", ""));
            System.setProperty("http.keepAlive", "false");
            System.setProperty("takemycar.baseUrl", server.baseUrl());
            System.setProperty("takemycar.vehiclesUrl", server.vehiclesUrl());
        }
        for (Class<?> singleton : new Class<?>[]{Manager.class, AddServiceManager.class}) {
            Field field = singleton.getDeclaredField("_manager");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** A device locale that writes numbers in Arabic-Indic digits, for the rest of the test. */
    protected static void useArabicDigits() {
        Locale.setDefault(Locale.forLanguageTag("ar"));
    }

    /** Opens a form, closes it with Back, opens it again: returns the new form, which shows. */
    protected static Dialog reopenedAfterBack(Runnable open) {
        open.run();
        Dialog first = ShadowDialog.getLatestDialog();
        first.onBackPressed();
        shadowOf(getMainLooper()).idle();
        open.run();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        return again;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                fail("Timed out waiting for " + what);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one, checks its class and creates it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextScreen(from, expected).get();
    }

    /** As next, keeping the controller for the later lifecycle steps of the screen. */
    protected static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Signs in as the user does, from the launcher activity, and returns the home screen. */
    protected static HomeActivity signIn(String email, String password) {
        return next(signingIn(email, password), HomeActivity.class);
    }

    /** The launcher activity after Sign in was tapped with these credentials. */
    protected static Login signingIn(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.loginUserEditText, email);
        type(login, R.id.loginPassEditText, password);
        click(login, R.id.loginSignInButton);
        return login;
    }

    /** The message of the newest SweetAlert dialog still showing, once one shows; closed once read. */
    protected static String sweetAlertText() {
        SweetAlertDialog[] shown = new SweetAlertDialog[1];
        waitFor("a message", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof SweetAlertDialog && d.isShowing())
                    shown[0] = (SweetAlertDialog) d;
            return shown[0] != null;
        });
        shown[0].dismiss();
        return ((TextView) shown[0].findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    protected static View view(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }
}
