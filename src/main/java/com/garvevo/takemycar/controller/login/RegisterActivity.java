/*
 * Collects the sign-up form and registers the account. It then signs the new user in and loads app
 * data before opening HomeActivity. onCreate binds the nine fields and pre-fills the zip from the
 * intent extra that RegisterValidateZip supplies; tapping the state field opens a picker.
 * registerAction validates, checks connectivity and calls UserWs.register. On success it logs in
 * with the entered email and password, then runs Manager.shared().loadData followed by
 * updateServices. The loading indicator is stopped on each failure branch, or after the last
 * callback.
 */
package com.garvevo.takemycar.controller.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;
import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.user.UserWs;
import com.garvevo.takemycar.model.utils.Configuration;
import com.garvevo.takemycar.model.utils.Utils;

public class RegisterActivity extends BaseActivity {

    /**
     * These fields are assigned in onCreate, and every method that reads them depends on that
     * having run first.
     */
    private EditText nameEt;
    private EditText emailEt;
    private EditText phoneEt;
    private EditText passwordEt;
    private EditText confirmPassEt;
    private EditText addressEt;
    private EditText cityEt;
    private EditText stateEt;
    private EditText zipEt;

    // Utils
    private boolean areFieldsValid() {

        // canContinue becomes true only in the final else branch, when no earlier check has raised
        // an error. The zip field is not checked here, so an empty zip is sent as it is.
        boolean canContinue = false;

        // Checks run in a fixed order and only the first problem is reported; empty name and email
        // shows only the name message. Comparing to "" with equalsIgnoreCase is the same as an
        // emptiness test, so whitespace-only input passes. The final password match uses equals
        // and is case-sensitive, so "abc" against "ABC" fails.
        if (nameEt.getText().toString().equalsIgnoreCase(""))
            errorMessage("Please enter your name");
        else if (emailEt.getText().toString().equalsIgnoreCase(""))
            errorMessage("Please enter your email");
        else if (phoneEt.getText().toString().equalsIgnoreCase(""))
            errorMessage("Please enter your phone");
        else if (passwordEt.getText().toString().equalsIgnoreCase(""))
            errorMessage("Please enter your password");
        else if (confirmPassEt.getText().toString().equalsIgnoreCase(""))
            errorMessage("Please enter your password confirmation");
        else if (addressEt.getText().toString().equalsIgnoreCase(""))
            errorMessage("Please enter your address");
        else if (cityEt.getText().toString().equalsIgnoreCase(""))
            errorMessage("Please enter your city");
        else if (stateEt.getText().toString().equalsIgnoreCase(""))
            errorMessage("Please enter your state");
        else if (!passwordEt.getText().toString().equals(confirmPassEt.getText().toString()))
            errorMessage("Your passewords are not equals");
        else canContinue = true;

        return canContinue;
    }

    /**
     * Validation runs before the connectivity check, so an invalid form shows its field error even
     * when offline.
     */
    private void registerAction() {

        if (areFieldsValid()){

            if (!Utils.hasInternetConnection(this)){
                errorMessageInternet();
                return;
            }

            showLoading();
            // Arguments are passed in positional order: name, email, phone, password, address,
            // city, state, zip. The confirmation field is not sent.
            UserWs.register(
                    nameEt.getText().toString(),
                    emailEt.getText().toString(),
                    phoneEt.getText().toString(),
                    passwordEt.getText().toString(),
                    addressEt.getText().toString(),
                    cityEt.getText().toString(),
                    stateEt.getText().toString(),
                    zipEt.getText().toString(),
                    new Interfaces.SuccessInterface() {
                        @Override
                        public void callback(Boolean success) {
                            if (!success){
                                stopLoading();
                                errorMessage("There was an error creating your account");
                            } else {

                                // The new account logs in with its email as the username. Both
                                // values are read again from the fields when this callback runs.
                                UserWs.loginUser(emailEt.getText().toString(), passwordEt.getText().toString(), new Interfaces.LoginUserInterface() {
                                    @Override
                                    public void callback(Boolean success, String error) {
                                        // A failed login stops the indicator and shows the
                                        // service's message. The return keeps the data load from
                                        // starting.
                                        if (!success) { stopLoading(); errorMessage(error); return; }
                                        // loadData must call back before updateServices starts,
                                        // and HomeActivity opens only after updateServices calls
                                        // back.
                                        Manager.shared().loadData(new Interfaces.EmptyInterface() {
                                            @Override
                                            public void callback() {
                                                Manager.shared().updateServices(new Interfaces.EmptyInterface() {
                                                    @Override
                                                    public void callback() {
                                                        stopLoading();
                                                        startActivity(new Intent(RegisterActivity.this, HomeActivity.class));
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }

                        }
                    });

        }
    }

    private void termsAction() {

    }

    // On create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        hideActionBar();

        // Textbox
        nameEt = findViewById(R.id.registerNameEditText);
        emailEt = findViewById(R.id.registerEmailEditText);
        phoneEt = findViewById(R.id.registerPhoneEditText);
        passwordEt = findViewById(R.id.registerPasswordEditText);
        confirmPassEt = findViewById(R.id.registerConfirmPasswordEditText);
        addressEt = findViewById(R.id.registerAddressEditText);
        cityEt = findViewById(R.id.registerCityEditText);
        stateEt = findViewById(R.id.registerStateEditText);
        zipEt = findViewById(R.id.registerZipEditText);

        // Terms and service button
        Button termsButton = findViewById(R.id.registerTermsButton);
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsAction();
            }
        });

        // SignUp button
        Button signUpButton = findViewById(R.id.registerButton);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerAction();
            }
        });

        // The zip comes from RegisterValidateZip under Configuration.ZipKey. Without that extra
        // the field stays as the layout defines it.
        String zipCode = getIntent().getStringExtra(Configuration.ZipKey);
        if (zipCode != null)
            zipEt.setText(zipCode);

        // The state is chosen from a list rather than typed: tapping the field opens the picker.
        stateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showStatePickUp();
            }
        });
    }

    /**
     * Shows a single-choice list filled by Utils.fillArrayWithStates. Tapping a row writes its
     * text into the state field and closes the dialog; Cancel just dismisses it.
     */
    private void showStatePickUp(){

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Please select your state");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        Utils.fillArrayWithStates(arrayAdapter);

        builderSingle.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the tapped row in the adapter, so getItem
                        // returns that row's text.
                        String strName = arrayAdapter.getItem(which);
                        stateEt.setText(strName);
                    }
                });
        builderSingle.show();
    }
}
