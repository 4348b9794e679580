/*
 * Gives the app's activities shared UI helpers: SweetAlert error and success popups, a progress
 * spinner, and ways to show, hide or retitle the action bar. The spinner lives in one field that
 * each showLoading call replaces and stopLoading dismisses, so each showLoading should be matched
 * by one stopLoading before the next starts. Subclasses such as HistoryActivity call setTitle
 * after setContentView, then showLoading before a network request and stopLoading first thing in
 * its callback.
 */
package com.garvevo.takemycar.controller.base;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.model.utils.Configuration;

/**
 * This class created to set up methods to other activities
 */
public class BaseActivity extends Activity{


    /**
     * Null until the first showLoading; stopLoading checks it, so stopping before any start does
     * nothing.
     */
    private ACProgressFlower dialog;

    public BaseActivity()
    {}


    /**
     * Display an error message using a SweetAlert dialog
     * @param message: The error message to display
     */
    public void errorMessage( String message )
    {
        // A null message becomes an empty string, so the dialog always gets text to show.
        if ( message == null )
            message = "";

        // The dialog is not kept anywhere; the user's OK tap is the only way it closes.
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE )
                .setTitleText("Oops")
                .setContentText(message)
                .setConfirmText("OK")
                .show();
    }

    /**
     * Common wording that subclasses show when Utils.hasInternetConnection reports no connection.
     */
    public void errorMessageInternet(){
        errorMessage("Please check your Internet connection");
    }

    public void hideActionBar()
    {
        // getActionBar returns null when the window has no action bar, and any other failure is
        // only printed, so callers never fail because of the bar.
        try
        {
            ActionBar actionBar = getActionBar();

            if ( actionBar != null )
            {
                actionBar.hide();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * This sets the window's soft-input mode rather than closing the keyboard directly, so it
     * takes effect when the window next gets focus.
     */
    public void hideKeyboard() {
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * This String overload sits next to Activity's setTitle(CharSequence), so a String argument
     * picks this one. It swaps in a custom title view instead of setting the window title. With no
     * action bar, nothing changes.
     */
    public void setTitle(String title) {
        ActionBar actionBar = getActionBar();

        if ( actionBar != null ){
            try{
                View actionBarView = View.inflate(this, R.layout.action_bar_layout, null);
                TextView actionBarTitle = actionBarView.findViewById(R.id.actionBarTitle);
                actionBarTitle.setText(title);

                ImageView actionBarLeftButton = actionBarView.findViewById(R.id.actionBarLeftButton);
                LinearLayout actionBarRightButton = actionBarView.findViewById(R.id.actionBarRigthLayout);
                LinearLayout actionLeft = actionBarView.findViewById(R.id.actionBarLeftLayout);

                // INVISIBLE rather than GONE keeps the space of the button areas, so the title
                // keeps the place the layout gives it.
                actionBarLeftButton.setVisibility(View.INVISIBLE);
                actionBarRightButton.setVisibility(View.INVISIBLE);
                actionLeft.setVisibility(View.INVISIBLE);

                actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                // The single-argument setDisplayOptions replaces every display flag, so only the
                // custom view is drawn and the default title and home are dropped.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.show();
            }
            catch ( Exception e )
            {
                // Every view lookup comes before setCustomView, so a failure there leaves the bar
                // showing whatever it had before.
                Log.e(Configuration.TAG, "Error configuring the action bar");
            }
        }
    }

    public void showActionBar()
    {
        try
        {
            ActionBar actionBar = getActionBar();

            if ( actionBar != null )
            {
                actionBar.show();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    public void showLoading() {
        // A new spinner is built on every call and overwrites the field.
        dialog = new ACProgressFlower.Builder(this)
                .direction(100)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
    }

    public void showLoading( String text )
    {
        // Same as showLoading() but with a caption of the given text at size 14.
        dialog = new ACProgressFlower.Builder(this)
                .direction(100)
                .themeColor(Color.WHITE)
                .text( text )
                .textSize( 14 )
                .fadeColor(Color.DKGRAY).build();

        dialog.show();
    }

    public void stopLoading(){
        if ( dialog != null ){
            dialog.dismiss();
        }
    }

    /**
     * Display a success message using a SweetAlert dialog
     * @param message: The success message to display
     */
    public void successMessage( String message )
    {
        if ( message == null )
            message = "";

        // Same flow as errorMessage, with the success dialog type and title.
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE )
                .setTitleText("Success")
                .setContentText(message)
                .setConfirmText("OK")
                .show();
    }
}
