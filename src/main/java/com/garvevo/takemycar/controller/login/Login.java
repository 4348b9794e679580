/*
 * Signs a user in, offers password recovery and links to registration, and signs in automatically
 * when credentials are stored. onCreate wires three buttons; if Storage returns credentials, it
 * fills both fields and calls loginUser at once. loginUser checks connectivity and sends the field
 * values to UserWs. On success it replaces the stored credentials, then runs
 * Manager.shared().loadData followed by updateServices, and only then opens HomeActivity. The
 * loading indicator stays up for that whole chain.
 */
package com.garvevo.takemycar.controller.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;
import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.network.user.UserWs;
import com.garvevo.takemycar.model.objects.Credentials;
import com.garvevo.takemycar.model.utils.Storage;
import com.garvevo.takemycar.model.utils.Utils;

public class Login extends BaseActivity {

    /**
     * When offline it returns before any loading indicator is shown. Otherwise the indicator is
     * always stopped in the callback, and the boolean only chooses between the error and success
     * messages.
     */
    private void callRecoverPassService(String email) {
        if (!Utils.hasInternetConnection(this)){
            errorMessageInternet();
            return;
        }
        showLoading();
        UserWs.recoverPass(email, new Interfaces.SuccessInterface() {
            @Override
            public void callback(Boolean success) {
                stopLoading();
                if (!success) {
                    errorMessage("There was an error recovering your password");
                } else {
                    successMessage("You'll receive an email with your new password");
                }
            }
        });
    }

    /**
     * The fields are read twice: once to send the request and again in the callback to save them.
     * The saved pair is therefore whatever the fields hold when the callback runs.
     */
    private void loginUser() {
        if (!Utils.hasInternetConnection(this)){
            errorMessageInternet();
            return;
        }

        showLoading();
        final EditText userEt = findViewById(R.id.loginUserEditText);
        final EditText passEt = findViewById(R.id.loginPassEditText);


        UserWs.loginUser(userEt.getText().toString(), passEt.getText().toString(), new Interfaces.LoginUserInterface() {
            @Override
            public void callback(Boolean success, String message) {
                // On failure the indicator is stopped here and the message from the service is
                // shown. On success the indicator stays up until the nested data callbacks finish.
                if (!success) {
                    stopLoading();
                    errorMessage(message);
                } else {
                    // Old credentials are removed before the new pair is saved. The next onCreate
                    // then finds this pair and signs in with it.
                    Storage.removeCredentials(Login.this);
                    Credentials credentials = new Credentials();
                    credentials.setPass(passEt.getText().toString());
                    credentials.setUser(userEt.getText().toString());
                    Storage.saveCredentials(Login.this, credentials);

                    // The nested callbacks fix the order: loadData completes before updateServices
                    // starts, and HomeActivity opens only after both have called back.
                    Manager.shared().loadData(new Interfaces.EmptyInterface() {
                        @Override
                        public void callback() {
                            Manager.shared().updateServices(new Interfaces.EmptyInterface() {
                                @Override
                                public void callback() {
                                    stopLoading();
                                    startActivity(new Intent(Login.this, HomeActivity .class));
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a dialog with a single EditText for the email. Recover checks the input before
     * calling the service, and Cancel only closes the dialog.
     */
    private void recoverPass() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText emailEt = new EditText(this);

        builder.setTitle("Recover password");
        builder.setMessage("Please insert your email to recover your password");

        builder.setView(emailEt);

        builder.setPositiveButton("Recover", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String email = emailEt.getText().toString();
                // Empty input shows an error instead of calling the service. Any other text is
                // sent as typed; for example " " passes this check.
                if (email.length() > 0) {
                    callRecoverPassService(email);
                } else {
                    errorMessage("Please insert your email");
                }
            }
        });

        // The handler is empty because AlertDialog buttons close the dialog by default.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.show();
    }

    /**
     * Returns true only when both fields hold at least one character. Whitespace counts, so a
     * username of " " passes.
     */
    private boolean validateLogin(){
        EditText userEt = findViewById(R.id.loginUserEditText);
        EditText passEt = findViewById(R.id.loginPassEditText);

        return !(userEt.getText().toString().length() == 0 || passEt.getText().toString().length() == 0);
    }

    /**
     * Back closes this activity directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        hideActionBar();

        // Register button listener
        Button registerButton = findViewById(R.id.loginRegisterButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, RegisterValidateZip.class));
            }
        });

        // Sign in button
        Button signInButton = findViewById(R.id.loginSignInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validateLogin()){
                    errorMessage("Please insert your username and password");
                } else {
                    loginUser();
                }
            }
        });

        // Recover password
        Button recoverPassButton = findViewById(R.id.loginRecoverPassButton);
        recoverPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recoverPass();
            }
        });

        final EditText userEt = findViewById(R.id.loginUserEditText);
        final EditText passEt = findViewById(R.id.loginPassEditText);
        // A non-null result means an earlier successful login saved credentials. In that case the
        // fields are filled and login starts without a tap.
        Credentials credentials = Storage.getCredentials(this);
        if (credentials != null){
            userEt.setText(credentials.getUser());
            passEt.setText(credentials.getPass());
            loginUser();
        }
    }
}
