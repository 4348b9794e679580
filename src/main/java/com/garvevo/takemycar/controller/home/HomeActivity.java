/*
 * Hosts the main screen: a five-tab bottom bar that swaps fragments in homeContainer, and a
 * navigation drawer whose buttons report back through onNavigationDrawerItemSelected. Every tab
 * choice goes through tabBarPressed. It sets up the action bar for that tab and then calls
 * showFragment, which adds the switch to the back stack that onBackPressed counts. The five tab
 * fragments are created once with the activity and reused, so going back to a tab shows the same
 * instance. In onCreate the drawer fragment is looked up in the layout, then given the drawer
 * layout and this activity.
 */
package com.garvevo.takemycar.controller.home;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;
import com.garvevo.takemycar.controller.home.fragments.AddServiceFragment;
import com.garvevo.takemycar.controller.home.fragments.CurrentServicesFragment;
import com.garvevo.takemycar.controller.home.fragments.DashboardFragment;
import com.garvevo.takemycar.controller.home.fragments.MoreFragment;
import com.garvevo.takemycar.controller.home.fragments.ProfileFragment;
import com.garvevo.takemycar.controller.hotitworks.HowItWorksActivity;
import com.garvevo.takemycar.model.utils.Configuration;
import com.garvevo.takemycar.model.utils.Storage;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class HomeActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks{

    /**
     * Declared in activity_home and found by id in onCreate; it calls back into this activity
     * through the interface.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Set in onCreate, and closed before any drawer choice is handled.
     */
    public DrawerLayout drawerLayout;
    /**
     * Every tab selection on it is routed to tabBarPressed. A drawer choice of position 0 selects
     * its second tab.
     */
    public BottomBar bottomBar;

    /**
     * One instance per tab for the life of the activity; tabBarPressed passes the same object to
     * replace each time.
     */
    private AddServiceFragment addService = new AddServiceFragment();
    private CurrentServicesFragment currentServices = new CurrentServicesFragment();
    private DashboardFragment dashboard = new DashboardFragment();
    private MoreFragment moreFragment = new MoreFragment();
    private ProfileFragment profileFragment = new ProfileFragment();

    /**
     * Builds the same custom title view as BaseActivity.setTitle, with hasBack choosing which side
     * controls stay visible. hasBack is a Boolean, so a null would unbox to a NullPointerException
     * that the catch logs like any other failure.
     */
    private void configureActionBar( final Boolean hasBack, final String text )
    {
        ActionBar actionBar = getActionBar();

        try {
            if ( actionBar != null ){
                View actionBarView = View.inflate(this, R.layout.action_bar_layout, null);
                TextView actionBarTitle = actionBarView.findViewById(R.id.actionBarTitle);
                actionBarTitle.setText( text );

                ImageView actionBarLeftButton = actionBarView.findViewById(R.id.actionBarLeftButton);
                LinearLayout actionBarRightButton = actionBarView.findViewById(R.id.actionBarRigthLayout);
                LinearLayout actionLeft = actionBarView.findViewById(R.id.actionBarLeftLayout);
                LinearLayout actionLayout = actionBarView.findViewById(R.id.actionBarLayout);

                // With hasBack the left image shows while the left layout and actionBarLayout are
                // hidden, and the right layout keeps its inflated state. Without it the left image
                // and the right layout are hidden and the left layout stays.
                if ( hasBack )
                {
                    actionBarLeftButton.setVisibility(View.VISIBLE);
                    actionLeft.setVisibility(View.INVISIBLE);
                    actionLayout.setVisibility(View.INVISIBLE);
                }
                else
                {
                    actionBarLeftButton.setVisibility(View.INVISIBLE);
                    actionBarRightButton.setVisibility(View.INVISIBLE);
                }

                actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                // This replaces all display flags, so only the custom view is drawn.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.show();
            }
        }
        catch ( Exception e )
        {
            Log.e(Configuration.TAG, "Error configuring the action bar");
        }
    }

    /**
     * Asks for confirmation first. Yes clears the stored credentials through Storage and finishes
     * this activity. No, back or a tap outside (the dialog is cancelable) just closes the dialog.
     */
    private void logOutAction()
    {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Logout");
        alertbox.setMessage("Are you sure you want to logout?");
        alertbox.setCancelable(true);

        alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Storage.removeCredentials(HomeActivity.this);
                finish();
            }
        });
        alertbox.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertbox.show();
    }

    private void openEmail()
    {
        // ACTION_SEND with the message/rfc822 type limits the chooser to email-capable apps.
        // EXTRA_EMAIL has to be an array, even for the single address from Configuration.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{ Configuration.email });
        i.putExtra(Intent.EXTRA_SUBJECT, Configuration.subject);
        i.putExtra(Intent.EXTRA_TEXT, Configuration.message );
        try {
            startActivity(Intent.createChooser(i, "Send email"));
        }
        catch ( ActivityNotFoundException e )
        {
            // If no activity can handle the intent, a toast is shown instead of a crash.
            Toast.makeText(HomeActivity.this, "There is no email account configured", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Because showFragment adds every tab switch to the back stack, back presses first pop
        // earlier fragments. The first entry is the start's dashboard, so with only that one left
        // the activity finishes instead. Popping a fragment does not change the selected bottom
        // bar tab or the action bar.
        if (getFragmentManager().getBackStackEntryCount() > 1)
            super.onBackPressed();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because every findViewById below, the drawer fragment
        // included, depends on it.
        setContentView(R.layout.activity_home);

        bottomBar = findViewById(R.id.bottomBar);

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                tabBarPressed(tabId);
            }
        });

        // The start calls tabBarPressed directly for the dashboard. That hides the action bar and
        // commits the first fragment transaction.
        tabBarPressed(R.id.bottom_menu_dashboard);

        // The cast means the navigation_drawer fragment in the layout must be a
        // NavigationDrawerFragment. The generic findViewById infers DrawerLayout for setUp's
        // parameter.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout));
        drawerLayout = findViewById(R.id.drawer_layout);
        mNavigationDrawerFragment.setContext( this );

        // Each of the five tabs is drawn at 0.6 of its size on both axes.
        bottomBar.getTabWithId(R.id.bottom_menu_dashboard).setScaleX(0.6f);
        bottomBar.getTabWithId(R.id.bottom_menu_dashboard).setScaleY(0.6f);
        bottomBar.getTabWithId(R.id.bottom_menu_profile).setScaleX(0.6f);
        bottomBar.getTabWithId(R.id.bottom_menu_profile).setScaleY(0.6f);
        bottomBar.getTabWithId(R.id.bottom_menu_current).setScaleX(0.6f);
        bottomBar.getTabWithId(R.id.bottom_menu_current).setScaleY(0.6f);
        bottomBar.getTabWithId(R.id.bottom_menu_services).setScaleX(0.6f);
        bottomBar.getTabWithId(R.id.bottom_menu_services).setScaleY(0.6f);
        bottomBar.getTabWithId(R.id.bottom_menu_more).setScaleX(0.6f);
        bottomBar.getTabWithId(R.id.bottom_menu_more).setScaleY(0.6f);
    }

    /**
     * Positions come from NavigationDrawerFragment's buttons: 0 profile, 2 how it works, 3 logout,
     * 4 contact support. Any other value, 1 included, only closes the drawers, which happens first
     * in every case.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        drawerLayout.closeDrawers();

        if ( position == 0 )
        {
            bottomBar.selectTabAtPosition(1);
        }
        else if ( position == 2 )
            startActivity( new Intent( this, HowItWorksActivity.class ) );
        else if ( position == 3 ) {
            logOutAction();
        }
        else if ( position == 4 ) {
            openEmail();
        }
    }

    /**
     * The four animator ids serve as enter, exit, popEnter and popExit, so a back-stack pop plays
     * the right-slide pair. Each call adds one unnamed back-stack entry, even when the same
     * fragment is picked again. commit is asynchronous, and committing after the state is saved
     * throws IllegalStateException.
     */
    public void showFragment( Fragment fragment )
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit,
                R.animator.fragment_slide_right_enter,
                R.animator.fragment_slide_right_exit);

        transaction.replace(R.id.homeContainer, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * An id matching none of the five tabs does nothing. The dashboard hides the action bar and
     * sets no title. The other tabs show the bar and rebuild its custom view on every press.
     */
    public void tabBarPressed(@IdRes int tabId) {
        if (tabId == R.id.bottom_menu_dashboard ) {
            hideActionBar();
            showFragment(dashboard);
        }
        else if ( tabId == R.id.bottom_menu_profile )
        {
            showActionBar();
            configureActionBar( false, "My Profile" );
            showFragment( profileFragment );
        }
        else if ( tabId == R.id.bottom_menu_current )
        {
            showActionBar();
            configureActionBar( false, "Future Services" );
            showFragment( currentServices );
        }
        else if ( tabId == R.id.bottom_menu_services )
        {
            showActionBar();
            configureActionBar( false, "Step 1" );
            showFragment( addService );
        }
        else if ( tabId == R.id.bottom_menu_more )
        {
            showActionBar();
            configureActionBar( false, "Contact us" );
            showFragment( moreFragment );
        }
    }
}
