/*
 * Checks whether a zip code is served before registration can start. 500 ms after onCreate, a
 * dialog asks for the zip. Its check button stores the zip in zipString and calls validateZip,
 * which asks ZipValidator. Success opens a dialog whose sign-up button starts RegisterActivity
 * with zipString as an extra. Failure opens a "not available" dialog, and dismissing it finishes
 * the activity one second later.
 */
package com.garvevo.takemycar.controller.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.zipvalidator.ZipValidator;
import com.garvevo.takemycar.model.utils.Configuration;
import com.garvevo.takemycar.model.utils.Utils;

public class RegisterValidateZip extends BaseActivity {

    /**
     * Set just before validation starts and read when the sign-up button is pressed, so it holds
     * the last zip sent for checking.
     */
    private String zipString;

    /**
     * Sizes the dialog to 80% of screen width and 36% of height, cutting off fractions. On a
     * 1080x1920 screen that gives 864x691 pixels, since 1920 * 0.36 = 691.2.
     */
    private void showEnterZipView() {
        CardView enterZipView = (CardView)LayoutInflater
                .from(this).inflate(R.layout.custom_enter_zip_view, null);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(enterZipView);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        float width = displaymetrics.widthPixels * 0.80f;
        float height = displaymetrics.heightPixels * 0.36f;

        dialog.getWindow().setLayout((int) width, (int) height);
        dialog.show();

        Button checkButton = enterZipView.findViewById(R.id.validateZipCheckButton);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = enterZipView.findViewById(R.id.validateZipEditText);
                String stringZip = editText.getText().toString();
                if (stringZip.length() == 0){
                    errorMessage("Please insert the zip to validate");
                } else {
                    // Connectivity is checked here and again inside validateZip. The offline
                    // branch shows a message and leaves the dialog open so the user can retry.
                    if (!Utils.hasInternetConnection(RegisterValidateZip.this)){
                        errorMessageInternet();

                    } else {
                        // The zip is saved before validation so that continueToNextStep's button
                        // can pass it on.
                        zipString = stringZip;
                        validateZip(stringZip);
                    }
                }
            }
        });
    }

    private void validateZip(String zip) {
        if (!Utils.hasInternetConnection(this)){
            errorMessageInternet();
            return;
        }


        showLoading();
        ZipValidator.validateZip(zip, new Interfaces.SuccessInterface() {
            @Override
            public void callback(Boolean success) {
                stopLoading();
                if (!success) {
                    showError();
                } else {
                    continueToNextStep();
                }
            }
        });
    }

    /**
     * Sized to 80% by 45% of the screen; on 1080x1920 that is 864x864. The dialog stays open when
     * RegisterActivity starts.
     */
    public void continueToNextStep(){
        CardView zipAvailableView = (CardView)LayoutInflater
                .from(this).inflate(R.layout.custom_zip_available, null);

        final Dialog dialog = new Dialog(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        float width = displaymetrics.widthPixels * 0.80f;
        float height = displaymetrics.heightPixels * 0.45f;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(zipAvailableView);
        dialog.getWindow().setLayout((int) width, (int) height);
        dialog.show();

        Button signupButton = zipAvailableView.findViewById(R.id.validateZipSignupButton);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterValidateZip.this, RegisterActivity.class);
                intent.putExtra(Configuration.ZipKey, zipString);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_validate_zip);
        hideActionBar();

        // The Handler posts to the main thread's queue, so the zip dialog appears 500 ms after
        // onCreate.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showEnterZipView();
            }
        }, 500);
    }

    /**
     * Uses the same 80% by 36% sizing as the entry dialog. Any dismissal of this dialog ends the
     * activity, so the user cannot retry a zip from here.
     */
    public void showError(){
        CardView zipNotAvailableView = (CardView)LayoutInflater
                .from(this).inflate(R.layout.custom_zip_not_available, null);

        final Dialog dialog = new Dialog(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        float width = displaymetrics.widthPixels * 0.80f;
        float height = displaymetrics.heightPixels * 0.36f;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(zipNotAvailableView);
        dialog.getWindow().setLayout((int) width, (int) height);
        dialog.show();
        // The listener is attached after show(), which is fine because it only fires on a later
        // dismissal. It then waits 1000 ms before finishing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RegisterValidateZip.this.finish();
                    }
                }, 1000);
            }
        });
    }
}
