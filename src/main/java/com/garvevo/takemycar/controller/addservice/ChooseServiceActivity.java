/*
 * Shows the list of services held in the Manager cache and lets the user pick one. Each tap
 * fetches that service's sub-services from the network and records the choice in the shared
 * AddServiceManager. The next screen depends on the result: a non-empty list goes to the
 * sub-service step, and anything else goes straight to the pick-up step. Back returns to the home
 * screen.
 */
package com.garvevo.takemycar.controller.addservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;
import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.network.services.ServiceWs;
import com.garvevo.takemycar.model.objects.Service;
import com.garvevo.takemycar.model.objects.SubService;
import com.garvevo.takemycar.model.utils.AddServiceManager;
import com.garvevo.takemycar.model.utils.Utils;
import com.garvevo.takemycar.view.adapter.SelectServiceAdapter;

import java.util.ArrayList;

public class ChooseServiceActivity extends BaseActivity {
    //**************************************************
    // Public methods
    //**************************************************

    @Override
    public void onBackPressed() {
        // The default back handling is not run here. CLEAR_TOP finishes the activities stacked
        // above an existing HomeActivity, and SINGLE_TOP reuses that instance instead of creating
        // a new one.
        Intent i = new Intent(this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    //**************************************************
    // Protected methods
    //**************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_service);
        setTitle("Step 2");

        ListView list = findViewById(R.id.setpTwoListView);

        // The services come from the shared Manager cache. When it is null, no adapter or click
        // listener is set, so the list stays empty and taps do nothing.
        ArrayList<Service> services = Manager.shared().getServices();

        if (services != null) {
            final SelectServiceAdapter adapter = new SelectServiceAdapter(services, this);

            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    final Service item = adapter.getItem(position);

                    // Without a connection only the error is shown and no request is sent.
                    if (!Utils.hasInternetConnection(ChooseServiceActivity.this))
                        errorMessageInternet();
                    else {
                        showLoading();

                        ServiceWs.getSubServices(item.getId(), new Interfaces.GetSubServices() {
                            @Override
                            public void callback(Boolean isSuccess, ArrayList<SubService> subServices) {
                                stopLoading();
                                // The tapped service is stored before any navigation, in every
                                // callback path including a failed one, so the later steps can
                                // read it. isSuccess is not checked: only the sub-service list
                                // decides where to go next.
                                AddServiceManager.shared().setSelectedService(item);

                                // Routing is by list contents. For example, 3 sub-services are
                                // stored and open SubServicesActivity, while an empty list or null
                                // opens ServicePickUpActivityActivity directly.
                                if (subServices != null) {
                                    if (subServices.size() > 0) {
                                        AddServiceManager.shared().setSubServices(subServices);
                                        Intent i = new Intent(ChooseServiceActivity.this, SubServicesActivity.class);
                                        startActivity(i);
                                    } else {
                                        Intent i = new Intent(ChooseServiceActivity.this, ServicePickUpActivityActivity.class);
                                        startActivity(i);
                                    }

                                } else {
                                    Intent i = new Intent(ChooseServiceActivity.this, ServicePickUpActivityActivity.class);
                                    startActivity(i);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
