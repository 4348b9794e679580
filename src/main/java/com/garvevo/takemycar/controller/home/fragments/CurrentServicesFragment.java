/*
 * Shows the client's upcoming services that are neither canceled nor complete, and lets the user
 * open one or cancel it. onViewCreated shows the loading indicator and calls updateServicesList,
 * which fetches future services, filters them by status and binds the rest to the list. A row's
 * delete action goes through confirmDeleteService to deleteService, which reloads the list on
 * success. On the success path, the loading indicator shown by the caller is stopped by
 * updateServicesList's callback.
 */
package com.garvevo.takemycar.controller.home.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.controller.home.ServiceResumeHomeActivity;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.services.ServiceWs;
import com.garvevo.takemycar.model.objects.ClientService;
import com.garvevo.takemycar.model.utils.AddServiceManager;
import com.garvevo.takemycar.model.utils.Utils;
import com.garvevo.takemycar.view.adapter.CurrentServicesAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class CurrentServicesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_current_services,  container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a connection, no request is sent and the list stays as inflated.
        if (!Utils.hasInternetConnection(this.getActivity())) {
            ((HomeActivity)this.getActivity()).errorMessageInternet();
        } else {
            ((HomeActivity)this.getActivity()).showLoading();
            this.updateServicesList();
        }
    }

    /**
     * Asks before cancelling a service; a null service does nothing. Both dialog buttons close the
     * dialog, and only "Yes" sends the delete.
     */
    private void confirmDeleteService(final ClientService service) {
        if (service == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(CurrentServicesFragment.this.getActivity());
        builder.setTitle("Cancel service");
        builder.setMessage("Are you sure you want to cancel this service?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CurrentServicesFragment.this.deleteService(service);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * On failure the loading indicator is stopped here. On success it stays on until
     * updateServicesList's reload stops it.
     */
    private void deleteService(final ClientService service) {
        if (!Utils.hasInternetConnection(this.getActivity())) {
            ((HomeActivity)this.getActivity()).errorMessageInternet();
        } else {
            ((HomeActivity)this.getActivity()).showLoading();
            // The service id is sent as a decimal string, in ASCII digits whatever the locale.
            ServiceWs.delete(String.format(Locale.US, "%d", service.getClientServiceId()), new Interfaces.SuccessInterface() {
                @Override
                public void callback(Boolean success) {
                    if (CurrentServicesFragment.this.getActivity() == null) return;
                    if (!success) {
                        ((HomeActivity)CurrentServicesFragment.this.getActivity()).stopLoading();
                        ((HomeActivity)CurrentServicesFragment.this.getActivity()).errorMessage("There was an error deleting the service");
                    } else {
                        ((HomeActivity)CurrentServicesFragment.this.getActivity()).successMessage("Service cancelled");
                        // Reloading from the server, rather than removing the row locally, makes
                        // the list match the server's current state.
                        CurrentServicesFragment.this.updateServicesList();
                    }
                }
            });
        }
    }

    /**
     * Expects the caller to have already shown the loading indicator. Without a view it only stops
     * that indicator, since there is no list to fill.
     */
    private void updateServicesList() {
        final View rootview = this.getView();
        if (rootview == null) {
            ((HomeActivity)this.getActivity()).stopLoading();
        } else {
            ServiceWs.getFutureServices(new Interfaces.GetClientServicesInterface() {
                @Override
                public void callback(Boolean success, ArrayList<ClientService> services) {
                    // A fragment that has left its activity meanwhile has nothing to show.
                    if (CurrentServicesFragment.this.getActivity() == null) return;
                    ((HomeActivity)CurrentServicesFragment.this.getActivity()).stopLoading();
                    if (!success) {
                        ((HomeActivity)CurrentServicesFragment.this.getActivity()).errorMessage("There was an error obtaining your services");
                    } else if (services == null) {
                        ((HomeActivity)CurrentServicesFragment.this.getActivity()).errorMessage("There was an error obtaining your services");
                    } else if (services.size() == 0) {
                        // The "no data" state is used when the server returns no services at all,
                        // and below when the status filter leaves none.
                        CurrentServicesFragment.this.emptyList();
                    } else {
                        // Keep only services that are neither canceled nor complete
                        final ArrayList<ClientService> filteredServices = new ArrayList<>();
                        for (ClientService service: services) {
                            // Status is compared ignoring case, so "Canceled" and "COMPLETE" are
                            // dropped too, and any other status is kept.
                            if (!service.getStatus().equalsIgnoreCase("canceled") && !service.getStatus().equalsIgnoreCase("complete")) {
                                filteredServices.add(service);
                            }
                        }
                        // The no-data layout is shown, and the empty filtered list is still bound
                        // to the adapter below.
                        if (filteredServices.isEmpty())
                            CurrentServicesFragment.this.emptyList();
                        ListView currentServicesList = rootview.findViewById(R.id.currentServicesList);
                        CurrentServicesAdapter adapter = new CurrentServicesAdapter(filteredServices, CurrentServicesFragment.this.getActivity(), new CurrentServicesAdapter.ServicesListDelegate() {
                            @Override
                            public void didSelectDelete(ClientService service) {
                                CurrentServicesFragment.this.confirmDeleteService(service);
                            }
                        });
                        currentServicesList.setAdapter(adapter);

                        currentServicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes filteredServices, the same list the adapter was
                                // built from, so a row maps to the service it shows.
                                ClientService selectedService = filteredServices.get(position);
                                // The chosen service reaches ServiceResumeHomeActivity through the
                                // shared AddServiceManager, not through the intent.
                                AddServiceManager.shared().setTempService(selectedService);
                                Intent intent = new Intent(CurrentServicesFragment.this.getActivity(), ServiceResumeHomeActivity.class);
                                CurrentServicesFragment.this.startActivity(intent);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Replaces the list with the no-data layout. INVISIBLE keeps the list's space in the layout.
     * Nothing in this fragment shows the list again.
     */
    private void emptyList() {
        View rootview = this.getView();
        if (rootview == null) {
            return;
        }
        ListView currentServicesList = rootview.findViewById(R.id.currentServicesList);
        currentServicesList.setVisibility(View.INVISIBLE);
        LinearLayout noData = rootview.findViewById(R.id.servicesListNoDataLabelLl);
        noData.setVisibility(View.VISIBLE);
    }

}
