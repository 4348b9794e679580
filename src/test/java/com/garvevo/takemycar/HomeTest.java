/*
 * Drives the home screen under Robolectric after a demo sign-in: the bottom-bar tabs, the
 * navigation drawer, the how-it-works screen, logout, and the contact-support email. Each test
 * signs in through the inherited helpers and acts on views by id. It then advances the main looper
 * so that posted work and fragment transactions have run before anything is asserted. The private
 * helpers tap a bottom-bar child, read the fragment held in homeContainer, read the custom
 * action-bar title, and open the drawer. Opening the drawer depends on settle, because the
 * drawer's slide only ends when its scroll is computed by hand.
 */
package com.garvevo.takemycar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.controller.home.fragments.AddServiceFragment;
import com.garvevo.takemycar.controller.home.fragments.CurrentServicesFragment;
import com.garvevo.takemycar.controller.home.fragments.DashboardFragment;
import com.garvevo.takemycar.controller.home.fragments.MoreFragment;
import com.garvevo.takemycar.controller.home.fragments.ProfileFragment;
import com.garvevo.takemycar.controller.hotitworks.HowItWorksActivity;
import com.garvevo.takemycar.model.utils.Storage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class HomeTest extends AppTestCase {

    @Test
    public void eachTabShowsItsFragmentAndTitle() {
        HomeActivity home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        assertTrue(shown(home) instanceof DashboardFragment);
        Class<?>[] fragments = {DashboardFragment.class, ProfileFragment.class,
                CurrentServicesFragment.class, AddServiceFragment.class, MoreFragment.class};
        String[] titles = {null, "My Profile", "Future Services", "Step 1", "Contact us"};
        // The order visits 1 to 4 and then returns to 0, so the dashboard is checked after being
        // left as well as on start; each index selects both the expected class and the expected
        // title.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            tab(home, i);
            assertEquals(fragments[i], shown(home).getClass());
            if (titles[i] != null)
                assertEquals(titles[i], title(home));
            assertEquals(titles[i] != null, home.getActionBar().isShowing());
        }
    }

    @Test
    public void leavingHomeWhileTheTabListsStillLoadIsQuiet() throws Exception {
        // The controller is kept instead of a finished activity, so the test can drive Home's
        // lifecycle to destroy by itself.
        ActivityController<HomeActivity> screen = nextScreen(signingIn(DEMO_EMAIL, DEMO_PASSWORD), HomeActivity.class);
        // Positions 2 and 3 start the two tabs that load lists.
        for (int i : new int[]{2, 3}) {
            screen.get().bottomBar.selectTabAtPosition(i);
            // Running the pending transactions attaches each fragment at once, so its loading has
            // begun before Home is destroyed.
            screen.get().getFragmentManager().executePendingTransactions();
        }
        screen.pause().stop().destroy();
        // The future services and the cars answer after Home has gone.
        for (int i = 0; i < 25; i++) {
            // Sleeping 20 ms and then idling, 25 times over, gives the background replies about
            // 500 ms of real time to arrive and runs whatever they post. The test has no
            // assertion, so it passes as long as none of those late callbacks throws.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void theMenuImageOpensTheDrawerWithTheUserAndItsProfileButton() {
        HomeActivity home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        openDrawer(home);
        assertEquals("Demo User", ((TextView) view(home, R.id.menuUserName)).getText().toString());
        assertEquals(DEMO_EMAIL, ((TextView) view(home, R.id.menuUserEmail)).getText().toString());
        click(home, R.id.menuProfile);
        // Tapping the profile entry also closes the drawer, and that close animates, so it must be
        // settled before isDrawerOpen can be checked.
        settle(home);
        assertTrue(shown(home) instanceof ProfileFragment);
        assertEquals("My Profile", title(home));
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void howItWorksExplainsTheSteps() {
        HomeActivity home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        openDrawer(home);
        click(home, R.id.menuHowItWorks);
        HowItWorksActivity howItWorks = next(home, HowItWorksActivity.class);
        assertEquals("How it works", title(howItWorks));
        // innerText gathers the text of every view under the content root, so the numbered steps
        // are found wherever they sit in the layout.
        String text = shadowOf(view(howItWorks, android.R.id.content)).innerText();
        // The text is passed as the failure message, so a failing run shows what the screen
        // actually said.
        assertTrue(text, text.contains("1. Choose your car") && text.contains("6. Check the summary"));
    }

    @Test
    public void logoutRemovesTheCredentialsAndClosesHome() {
        HomeActivity home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        openDrawer(home);
        click(home, R.id.menuLogout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is idled through before the test checks that Home is
        // finishing and that the credentials are gone.
        shadowOf(getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertNull(Storage.getCredentials(home));
    }

    @Test
    public void contactSupportOpensAnEmailChooserOrSaysThereIsNoEmailApp() {
        HomeActivity home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Position 4 is the More tab, which holds the email button.
        tab(home, 4);
        click(home, R.id.moreEmailButton);
        assertSupportEmail(home);

        // The test returns to the dashboard first, because the drawer is opened from the
        // dashboard's menu image.
        tab(home, 0);
        openDrawer(home);
        click(home, R.id.menuContactSupport);
        assertSupportEmail(home);

        // With activity checking on, starting an intent that no activity resolves fails. The toast
        // asserted below is the app's answer to that failure.
        shadowOf(home.getApplication()).checkActivities(true);
        tab(home, 4);
        click(home, R.id.moreEmailButton);
        assertEquals("There is no email account configured", ShadowToast.getTextOfLatestToast());
    }

    private static void assertSupportEmail(Activity home) {
        // getNextStartedActivity consumes the intent it returns, so the second call in the contact
        // test sees the drawer's intent and not the More tab's intent again.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, and that inner intent holds
        // the recipient list.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Taps the bottom bar's child at the given position, then idles so that the tab change and its
     * fragment transaction have finished.
     */
    private static void tab(HomeActivity home, int position) {
        ((ViewGroup) view(home, R.id.bottomBar)).getChildAt(position).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static android.app.Fragment shown(HomeActivity home) {
        // Returns whichever fragment currently sits in homeContainer.
        return home.getFragmentManager().findFragmentById(R.id.homeContainer);
    }

    /**
     * Reads the actionBarTitle view inside the action bar's custom view rather than
     * ActionBar.getTitle, since that view is where the screens put their titles.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.actionBarTitle)).getText().toString();
    }

    /** Touches the dashboard's menu image, as a finger does. */
    private static void openDrawer(HomeActivity home) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (0,0) is sent, with no matching up event; the drawer check that
        // follows shows that the image acts on the down event alone.
        view(home, R.id.dashboardMenuImage).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settle(home);
        assertTrue(home.drawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    /** Ends the drawer's slide: Robolectric draws no frames, so the scroll is computed here. */
    private static void settle(HomeActivity home) {
        // This moves the looper clock one second ahead, so callbacks timed within the slide run;
        // the final idle then runs what computeScroll posts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.drawerLayout.computeScroll();
        shadowOf(getMainLooper()).idle();
    }
}
