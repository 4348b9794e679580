/*
 * Lists the user's current services and opens a detail screen for the one tapped. Loading runs in
 * onResume, so the list is fetched again each time this screen comes back to the front, for
 * example on return from ServiceResumeHomeActivity. A tapped service is handed to the next screen
 * by storing it as AddServiceManager.shared()'s temporary service before the activity starts, not
 * through intent extras.
 */
package com.garvevo.takemycar.controller.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.services.ServiceWs;
import com.garvevo.takemycar.model.objects.ClientService;
import com.garvevo.takemycar.model.utils.AddServiceManager;
import com.garvevo.takemycar.model.utils.Utils;
import com.garvevo.takemycar.view.adapter.CurrentServiceHomeAdapter;

import java.util.ArrayList;

public class CurrentServicesActivity extends BaseActivity {

    /**
     * Hides the list and shows the no-data label. It is called only for an empty result; on errors
     * the views stay as they are. A later non-empty result shows the list again.
     */
    private void emptyList() {
        ListView currentServicesList = findViewById(R.id.currentServicesList);
        currentServicesList.setVisibility(View.GONE);

        LinearLayout noData = findViewById(R.id.servicesListNoDataLabelLl);
        noData.setVisibility(View.VISIBLE);
    }

    /**
     * Each call shows a spinner and sends a new request. Without a connection it only shows the
     * error popup and leaves the current list as it is.
     */
    private void updateServicesList()
    {
        if ( !Utils.hasInternetConnection( this ) )
            errorMessageInternet();
        else {
            showLoading();
            ServiceWs.getCurrentServices(
                    new Interfaces.GetClientServicesInterface() {
                        @Override
                        public void callback(Boolean succ, final ArrayList<ClientService> clientServices) {
                            // The spinner is stopped before the branches, so it closes on success
                            // and on failure alike.
                            stopLoading();
                            if (succ) {
                                if (clientServices != null) {
                                    // Example: a successful reply with 0 items hides the list
                                    // through emptyList, and the next reply with 3 items shows the
                                    // list again in the branch below.
                                    if (clientServices.size() == 0) {
                                        emptyList();
                                    } else {
                                        ListView currentServicesList = findViewById(R.id.currentServicesList);
                                        // Both visibilities are set here because an earlier empty
                                        // result may have hidden the list and shown the label.
                                        currentServicesList.setVisibility(View.VISIBLE);
                                        findViewById(R.id.servicesListNoDataLabelLl).setVisibility(View.GONE);
                                        currentServicesList.setAdapter(new CurrentServiceHomeAdapter(clientServices, CurrentServicesActivity.this));
                                        // The listener reads clientServices captured from this
                                        // callback, which is why that parameter is final. position
                                        // indexes the same list the adapter was built from, and
                                        // each reload installs a fresh adapter and listener.
                                        currentServicesList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                ClientService selected = clientServices.get(position);

                                                // The next screen reads the chosen service from this
                                                // shared holder, so it has to be stored before
                                                // startActivity.
                                                AddServiceManager.shared().setTempService(selected);

                                                Intent intent = new Intent(CurrentServicesActivity.this, ServiceResumeHomeActivity.class);
                                                startActivity(intent);
                                            }
                                        } );
                                    }
                                } else {
                                    // A null list on success gets the same message as a failed
                                    // call. The views are not touched, so whatever the last good
                                    // load showed stays on screen.
                                    errorMessage("There was an error obtaining your services");
                                }
                            } else {
                                errorMessage("There was an error obtaining your services");
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onBackPressed() {
        // Same return to the existing HomeActivity as in HistoryActivity: CLEAR_TOP finishes this
        // screen and SINGLE_TOP reuses the home instance.
        Intent intent = new Intent( this, HomeActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading is left to onResume, which also runs after onCreate on first start, so the list
        // is fetched once per appearance and not twice.
        setContentView(R.layout.activity_current_services);
        setTitle("Current Services");
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateServicesList();
    }
}
