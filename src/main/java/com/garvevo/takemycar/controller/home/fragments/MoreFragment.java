/*
 * Shows the "more" screen and turns its one email button into an email chooser. onCreateView
 * inflates the layout and onViewCreated attaches the click listener. A click runs openEmail, which
 * fills a send intent with the Configuration address, subject and body. If no app can take that
 * intent, a long toast is shown instead.
 */
package com.garvevo.takemycar.controller.home.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.model.utils.Configuration;

public class MoreFragment extends Fragment {

    /**
     * The "message/rfc822" type limits the chooser to apps that handle mail messages. EXTRA_EMAIL
     * has to be a String array, even with a single recipient.
     */
    private void openEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Configuration.email});
        intent.putExtra(Intent.EXTRA_SUBJECT, Configuration.subject);
        intent.putExtra(Intent.EXTRA_TEXT, Configuration.message);
        // When the system finds no activity for the intent, startActivity throws
        // ActivityNotFoundException. It is caught here so the user gets a toast instead of a
        // crash.
        try {
            startActivity(Intent.createChooser(intent, "Send email"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "There is no email account configured", Toast.LENGTH_LONG).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is attached only when the fragment has a view. The button itself is looked
        // up in the view passed to this method.
        if (getView() != null){
            Button emailButton = view.findViewById(R.id.moreEmailButton);
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEmail();
                }
            });
        }
    }
}
