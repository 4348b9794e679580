/*
 * Shows the user's past services in a list. onCreate checks connectivity, then shows a spinner and
 * asks ServiceWs.getHistory for the data. The callback stops the spinner and either fills the list
 * through CurrentServicesAdapter or shows the no-data label in its place. Back returns to
 * HomeActivity instead of going back one step.
 */
package com.garvevo.takemycar.controller.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;
import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.services.ServiceWs;
import com.garvevo.takemycar.model.objects.ClientService;
import com.garvevo.takemycar.model.utils.Utils;
import com.garvevo.takemycar.view.adapter.CurrentServicesAdapter;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity in the task is brought forward
        // and gets onNewIntent instead of being recreated, and activities above it, this one
        // included, are finished. super.onBackPressed is not called, so that flag is what removes
        // this screen.
        Intent intent = new Intent( this, HomeActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setTitle("History");

        // With no connection only the error popup shows, and the list and label keep the
        // visibility the layout gives them.
        if ( !Utils.hasInternetConnection( this ) )
            errorMessageInternet();
        else {
            showLoading();
            ServiceWs.getHistory(new Interfaces.GetClientServicesInterface() {
                @Override
                public void callback(Boolean succ, ArrayList<ClientService> clientServices) {
                    // The spinner is stopped before the branches, so it goes away whether the call
                    // worked or not.
                    stopLoading();

                    LinearLayout noDataLabel = findViewById(R.id.historyNoDataLabel);
                    ListView listHistory = findViewById(R.id.historyList);

                    // A null list is treated like a failed call even when succ is true.
                    if (succ && clientServices != null) {
                        if (clientServices.size() == 0) {
                            listHistory.setVisibility(View.GONE);
                            noDataLabel.setVisibility(View.VISIBLE);
                        } else {
                            noDataLabel.setVisibility(View.GONE);
                            listHistory.setVisibility(View.VISIBLE);
                            listHistory.setAdapter(new CurrentServicesAdapter(clientServices, HistoryActivity.this, null));
                        }
                    } else {
                        // After a failure the label replaces the list, just as it does for an
                        // empty result.
                        errorMessage("There was an error obtaining your history");
                        listHistory.setVisibility(View.GONE);
                        noDataLabel.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
