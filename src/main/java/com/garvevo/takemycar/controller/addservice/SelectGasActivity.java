/*
 * Collects the choices for a gas order: a station, a gas type and an amount, each written to the
 * shared AddServiceManager singleton. continueAction then checks the three values and opens
 * billing. The station comes either from a marker's info window on the map or from the user's
 * saved addresses. The map is loaded asynchronously through a MapView that needs the activity
 * lifecycle forwarded to it. Once it is ready, the stations for the service chosen in the previous
 * step are fetched, drawn as markers and fitted into view. A separate dialog adds a new user
 * address: it checks the fields, validates the zip remotely, saves the address and then refreshes
 * the Manager address cache.
 */
package com.garvevo.takemycar.controller.addservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.network.services.ServiceWs;
import com.garvevo.takemycar.model.network.user.UserWs;
import com.garvevo.takemycar.model.network.zipvalidator.ZipValidator;
import com.garvevo.takemycar.model.objects.Address;
import com.garvevo.takemycar.model.utils.AddServiceManager;
import com.garvevo.takemycar.model.utils.Configuration;
import com.garvevo.takemycar.model.utils.Utils;
import com.garvevo.takemycar.view.adapter.AddressesAdapter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class SelectGasActivity extends BaseActivity {

    // Maps data
    private GoogleMap map;
    /**
     * Assigned in setUpMap during onCreate. The lifecycle overrides below forward to it and rely
     * on that assignment having happened.
     */
    private MapView mapView;
    /**
     * Marker bitmap, built in onMapReady before any station marker is added, because addMarker
     * applies it to each marker.
     */
    private BitmapDescriptor icon;
    /**
     * Options of every marker placed on the map. The camera bounds are computed from these once
     * all stations are added.
     */
    private ArrayList<MarkerOptions> markers;

    // Views
    private View addAddressView;

    /**
     * Station picked through a marker's info window. The same address is also written to
     * AddServiceManager as the station address.
     */
    private Address selectedAddress;

    //**************************************************
    // Lifecycle methods
    //**************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gas);
        // Title for the current step of the add-service flow.
        setTitle("Step 4");

        // Set buttons action
        Button addAddressButton = findViewById(R.id.serviceProviderGasAddAddressButton);
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddressAction();
            }
        });

        Button addressButton = findViewById(R.id.serviceProviderGasAddressButton);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddress();
            }
        });

        Button gasTypeButton = findViewById(R.id.gasButtonType);
        gasTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGasType();
            }
        });

        Button gasAmountButton = findViewById(R.id.gasButtonAmount);
        gasAmountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGasAmount();
            }
        });

        Button nextButton = findViewById(R.id.serviceGasNextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueAction();
            }
        });

        // The first cached address is shown as the default. This only fills the text views: no
        // station address is stored, so continueAction still needs a pick from the list or the
        // map.
        ArrayList<Address> addresses = Manager.shared().getAddresses();

        if (addresses != null) {
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                setAddress(address);
            }
        }

        // The map is set up after setContentView so that the MapView can be found.
        // savedInstanceState is passed through to MapView.onCreate.
        setUpMap(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView needs the host's lifecycle events forwarded to it. Each override below passes
        // one on.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        // Here the MapView resumes before the activity's own onResume, the reverse of the order
        // used in onPause.
        mapView.onResume();
        super.onResume();
    }

    //**************************************************
    // Private methods
    //**************************************************

    // Actions

    private void addAddressAction() {
        // A non-null addAddressView means the add-address dialog was already built, so another tap
        // does nothing. It is cleared by Cancel, by Back or a tap outside, and after a successful
        // save.
        if (addAddressView == null) {
            // Inflated with no parent. The dialog's setContentView attaches it and supplies the
            // layout params.
            addAddressView = LayoutInflater.from(this).inflate(R.layout.custom_add_address, null, false);

            final LinearLayout errorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
            errorLayout.setVisibility(View.INVISIBLE);

            final Dialog dialog = new Dialog(SelectGasActivity.this);

            DisplayMetrics metrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The dialog is sized from the screen. For example, a 1080x1920 display gives 864x960
            // pixels, and the int casts below truncate any fraction.
            float dialogWidth = 0.80f * metrics.widthPixels;
            float dialogHeight = 0.50f * metrics.heightPixels;

            // The title feature has to be removed before setContentView, or the call fails.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(addAddressView);
            // setLayout is applied after the content is set so the window takes the computed size
            // instead of wrapping the content.
            dialog.getWindow().setLayout((int) dialogWidth, (int) dialogHeight);

            dialog.show();

            Button cancelButton = addAddressView.findViewById(R.id.addAddressViewCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not fire the OnCancelListener, so this button clears
                    // addAddressView itself.
                    dialog.dismiss();
                    addAddressView = null;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addAddressView = null;
                }
            });

            Button saveButton = addAddressView.findViewById(R.id.addAddressViewSaveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zip error is hidden at the start of each save attempt, so a message left
                    // from an earlier failed check disappears.
                    LinearLayout errorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
                    errorLayout.setVisibility(View.INVISIBLE);

                    // Order of checks: all fields must be non-empty, then a connection must exist,
                    // then the zip is validated remotely, and only then is the address saved. With
                    // no connection nothing happens and no message is shown.
                    if (areAddAddressFieldsValid()) {
                        if (Utils.hasInternetConnection(SelectGasActivity.this)) {
                            EditText editText = addAddressView.findViewById(R.id.addAddressViewZip);

                            showLoading();
                            ZipValidator.validateZip(editText.getText().toString(), new Interfaces.SuccessInterface() {
                                @Override
                                public void callback(Boolean isSuccess) {
                                    stopLoading();
                                    // A rejected zip shows the error inside the dialog and leaves
                                    // it open, so the user can correct the value and tap Save
                                    // again.
                                    if (!isSuccess) {
                                        LinearLayout errorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
                                        errorLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        saveAddress(dialog);
                                    }
                                }
                            });
                        }
                    } else
                        errorMessage("Please fill all the fields");


                }
            });

            // The state is picked from a list, not typed. The keyboard is hidden first so the list
            // is not covered.
            EditText stateEditText = addAddressView.findViewById(R.id.addAddressViewState);

            stateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    showAddressStatesList();
                }
            });

        }
    }

    private void selectAddress() {
        // Uses the Manager's cached address list. No request is made when a list is already
        // cached.
        ArrayList<Address> addresses = Manager.shared().getAddresses();

        // With no cached list, only a refresh is started and logged. No dialog opens, so the user
        // has to tap again after it finishes. An empty cached list does nothing at all.
        if (addresses == null) {
            Manager.shared().updateAddresses(new Interfaces.EmptyInterface() {
                @Override
                public void callback() {
                    Log.i(Configuration.TAG, "Updated addresses");
                }
            });
        } else {
            if (addresses.size() != 0) {

                // A new dialog is built on every tap, with an adapter over the current cached
                // list.
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.item_address_main_layout);
                dialog.setTitle("Choose the address");

                ListView listView = dialog.findViewById(R.id.itemAddressesListView);
                final AddressesAdapter adapter = new AddressesAdapter(addresses);

                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A picked user address is stored as the station address and marked as the
                        // user's own. It then goes to billing through the gas type and amount
                        // checks in continueAction.
                        AddServiceManager.shared().setServiceIsUserAddress(true);

                        SelectGasActivity.this.setAddress(adapter.getItem(position));
                        AddServiceManager.shared().setStationAddress(adapter.getItem(position));

                        // continueAction runs right after the pick. If the gas type or amount is
                        // still missing it shows an error, and the dialog is dismissed either way.
                        continueAction();
                        dialog.dismiss();
                    }
                });

                dialog.setCancelable(true);
                dialog.show();

            }
        }
    }

    private void setUpMap(Bundle savedInstanceState) {
        try {
            // The marker list starts empty at each setup, so the bounds only cover stations from
            // this load.
            markers = new ArrayList<>();

            mapView = findViewById(R.id.providerGasMap);

            // The inner try logs a failure in initialization or in MapView.onCreate and lets the
            // setup carry on to getMapAsync. If initialize throws, onCreate is skipped.
            try {
                MapsInitializer.initialize(this);
                mapView.onCreate(savedInstanceState);
            } catch (Exception e) {
                Log.e(Configuration.TAG, e.getLocalizedMessage());
            }

            if (mapView != null) {
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap googleMap) {
                        // The icon is created only once the map is ready, and before any call to
                        // addMarker uses it.
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.marker);

                        map = googleMap;

                        map.getUiSettings().setMyLocationButtonEnabled(false);
                        // Placeholder camera at latitude 0, longitude 0, zoom 7. The station
                        // bounds replace it when stations arrive.
                        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 7);

                        map.animateCamera(center);

                        if (!Utils.hasInternetConnection(SelectGasActivity.this))
                            errorMessageInternet();
                        else {
                            showLoading();
                            // The request uses the id of the service stored in AddServiceManager
                            // by the service-choice step. The loading indicator stays up until the
                            // callback runs.
                            ServiceWs.getServiceAddress(AddServiceManager.shared().getSelectedService().getId(), new Interfaces.GetUserAddressesInterface() {
                                @Override
                                public void callback(Boolean isSuccess, final ArrayList<Address> addresses) {
                                    stopLoading();
                                    // On failure only a message is shown: no markers, bounds or
                                    // info-window handling are set.
                                    if (!isSuccess) {
                                        errorMessage("There was an error obtaining the stations");
                                    } else {
                                        for (final Address address : addresses) {
                                            addMarker(address);
                                        }

                                        // Bounds cover every station marker. Padding 0 lets edge
                                        // markers touch the map border. Without a station there are
                                        // no bounds, and the placeholder camera stays.
                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                        for (MarkerOptions m : markers) {
                                            builder.include(m.getPosition());
                                        }

                                        if (!markers.isEmpty()) {
                                            LatLngBounds bounds = builder.build();
                                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                                            googleMap.animateCamera(cu);
                                        }

                                        // Tapping a marker's info window selects the matching station
                                        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                            @Override
                                            public void onInfoWindowClick(Marker marker) {
                                                // A Marker keeps no reference to its Address, so the
                                                // station is found again by a case-insensitive title
                                                // match plus exact coordinates. The first match
                                                // wins, so two entries with the same title and
                                                // position resolve to the earlier one in the list.
                                                String title = marker.getTitle();
                                                LatLng position = marker.getPosition();

                                                for (Address address : addresses) {
                                                    LatLng pos = new LatLng(address.getLatitude(), address.getLongitude());

                                                    if (address.getTitle().equalsIgnoreCase(title) && pos.equals(position)) {
                                                        selectedAddress = address;

                                                        AddServiceManager.shared().setStationAddress(address);
                                                        // Marks the choice as a station rather than one of
                                                        // the user's saved addresses, the reverse of the
                                                        // flag set when picking from the address list.
                                                        AddServiceManager.shared().setServiceIsUserAddress(false);

                                                        break;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });

            }
        } catch (Exception e) {
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    private void addMarker(Address address) {
        MarkerOptions marker = new MarkerOptions();
        marker.title(address.getTitle());
        marker.position(new LatLng(address.getLatitude(), address.getLongitude()));
        // The city is shown under the title in the marker's info window.
        marker.snippet(address.getCity());
        marker.icon(icon);

        // map is only set in onMapReady, and addMarker is only called from there, after the map
        // and the icon exist.
        map.addMarker(marker);

        // The options are kept because the bounds in setUpMap are built from this list.
        markers.add(marker);
    }

    private void showAddressStatesList() {

        // The list only opens while the add-address form exists, because the picked state is
        // written into that form.
        if (addAddressView != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(SelectGasActivity.this);
            builder.setTitle("Please select your state");

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(SelectGasActivity.this, android.R.layout.select_dialog_singlechoice);
            // Utils supplies the list of state names.
            Utils.fillArrayWithStates(arrayAdapter);

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Tapping an item in an adapter-backed AlertDialog also closes it, so no explicit
            // dismiss is needed here.
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String state = arrayAdapter.getItem(which);

                    // The form is checked again because it may have been closed while the list was
                    // open.
                    if (addAddressView != null) {
                        EditText stateEditText = addAddressView.findViewById(R.id.addAddressViewState);
                        stateEditText.setText(state);
                    }
                }
            });

            builder.show();

        }
    }

    private void saveAddress(final Dialog addressDialog) {
        // The connection is checked again here. Without one the method returns with no message and
        // the dialog stays open.
        if (!Utils.hasInternetConnection(this))
            return;

        // The loading indicator is stopped in each outcome: right away on failure, or after the
        // address refresh on success.
        showLoading();

        EditText titleEditText = addAddressView.findViewById(R.id.addAddressViewTitle);
        EditText addressEditText = addAddressView.findViewById(R.id.addAddressViewAddress);
        EditText cityEditText = addAddressView.findViewById(R.id.addAddressViewCity);
        EditText stateEditText = addAddressView.findViewById(R.id.addAddressViewState);
        EditText zipEditText = addAddressView.findViewById(R.id.addAddressViewZip);

        // All five fields are sent as typed, without trimming. The same fields were checked as
        // non-empty before this point.
        UserWs.addAddress(titleEditText.getText().toString(),
                addressEditText.getText().toString(),
                cityEditText.getText().toString(),
                stateEditText.getText().toString(),
                zipEditText.getText().toString(),
                new Interfaces.SuccessInterface() {
                    @Override
                    public void callback(Boolean isSuccess) {

                        // On failure the dialog and its contents stay open so the save can be
                        // retried.
                        if (!isSuccess) {
                            stopLoading();
                            errorMessage("There was an error adding your address");
                        } else {

                            // After a successful save the Manager cache is reloaded. The newest
                            // address is taken to be the last element, so for a list of 3
                            // addresses the one at index 2 is shown.
                            Manager.shared().updateAddresses(new Interfaces.EmptyInterface() {
                                @Override
                                public void callback() {
                                    stopLoading();
                                    successMessage("Address added");

                                    ArrayList<Address> addressArray = Manager.shared().getAddresses();

                                    if (addressArray != null) {
                                        if (addressArray.size() > 0) {
                                            Address address = addressArray.get(addressArray.size() - 1);
                                            // Display only: AddServiceManager is not updated, so
                                            // the new address still has to be picked as the
                                            // station.
                                            setAddress(address);
                                        }
                                    }

                                    // The dialog is closed and the view dropped here, on Cancel
                                    // and on Back, so the next add builds a fresh form.
                                    addressDialog.dismiss();
                                    addAddressView = null;
                                }
                            });

                        }

                    }
                });
    }

    private void setAddress(Address address) {
        TextView addressTitle = findViewById(R.id.serviceProviderGasAddressTitle);
        TextView addressDirText = findViewById(R.id.serviceProviderGasAddressText);

        addressTitle.setText(address.getTitle());
        // Title on one line, then the street and city joined by a single space. For example, "12
        // Main St" and "Springfield" give "12 Main St Springfield".
        addressDirText.setText(address.getAddress() + " " + address.getCity());
    }

    private boolean areAddAddressFieldsValid() {
        // With no form open there is nothing to check, so the fields count as invalid.
        if (addAddressView == null)
            return false;

        EditText titleEditText = addAddressView.findViewById(R.id.addAddressViewTitle);
        EditText addressEditText = addAddressView.findViewById(R.id.addAddressViewAddress);
        EditText cityEditText = addAddressView.findViewById(R.id.addAddressViewCity);
        EditText stateEditText = addAddressView.findViewById(R.id.addAddressViewState);
        EditText zipEditText = addAddressView.findViewById(R.id.addAddressViewZip);

        // All five fields must be non-empty. The text is not trimmed, so a field holding only
        // spaces passes this check.
        if (!titleEditText.getText().toString().equalsIgnoreCase("") &&
                !addressEditText.getText().toString().equalsIgnoreCase("") &&
                !cityEditText.getText().toString().equalsIgnoreCase("") &&
                !stateEditText.getText().toString().equalsIgnoreCase("") &&
                !zipEditText.getText().toString().equalsIgnoreCase("")) {
            return true;
        } else
            return false;
    }

    private void showGasType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please select the gas type");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);

        // Four fixed options. The chosen label text itself becomes the stored gas type.
        arrayAdapter.add("Unleaded (87)");
        arrayAdapter.add("Mid-Level (89)");
        arrayAdapter.add("Premium (91)");
        arrayAdapter.add("Diesel");

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String gasType = arrayAdapter.getItem(which);
                // The choice is stored and shown on the button. Cancel leaves any earlier choice
                // unchanged.
                AddServiceManager.shared().setGasType(gasType);
                Button gasTypeButton = findViewById(R.id.gasButtonType);
                gasTypeButton.setText(gasType);
            }
        });

        builder.show();
    }

    private void showGasAmount() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // A plain EditText with no input type set, so any text is accepted and only emptiness is
        // checked.
        final EditText edittext = new EditText(this);
        alert.setTitle("Gas Quantity");
        alert.setMessage("Please insert the quantity you want");

        alert.setView(edittext);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newAmount = edittext.getText().toString();

                // For example, "20" is stored as the string "20" and the button reads "$ 20". An
                // empty entry shows an error and keeps the earlier amount.
                if(newAmount.length() > 0) {
                    AddServiceManager.shared().setGasAmount(newAmount);
                    Button gasAmount = findViewById(R.id.gasButtonAmount);
                    gasAmount.setText("$ " + newAmount);
                }
                else
                    errorMessage("Please insert the gas quantity");
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.show();
    }

    private void continueAction() {
        // Checks run in a fixed order, amount, then type, then station, and only the first missing
        // value is reported. All three are read from the shared AddServiceManager, not from this
        // screen's views.
        if(AddServiceManager.shared().getGasAmount() == null)
            errorMessage("Please select the gas amount");
        else if(AddServiceManager.shared().getGasType() == null)
            errorMessage("Please select the gas type");
        else if(AddServiceManager.shared().getStationAddress() == null)
            errorMessage("Please select the station");
        else {
            // Billing opens only once all three values are set.
            Intent intent = new Intent(SelectGasActivity.this, ServiceBillingActivity.class);
            startActivity(intent);
        }
    }

}
