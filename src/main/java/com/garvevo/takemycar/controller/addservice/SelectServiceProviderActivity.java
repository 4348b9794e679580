/*
 * Lets the user choose where the selected service takes place. The choice is either a station
 * returned for that service, shown as a marker on a map, or one of the user's own saved addresses
 * picked from a list. Either choice is stored in AddServiceManager, together with a flag telling
 * whether it is a user address, and then ServiceBillingActivity opens. A second dialog adds a new
 * user address: its fields are checked for text, the zip is validated remotely, the address is
 * saved through UserWs, and then the cached list in Manager is refreshed. The add-address dialog,
 * its save handler and the state picker share addAddressView, which is null whenever no
 * add-address dialog is open. The MapView only works if the activity forwards its lifecycle calls,
 * which the overrides at the end do.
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

public class SelectServiceProviderActivity extends BaseActivity {

    /**
     * Inflated content of the add-address dialog, or null when no such dialog is open; the save
     * handler, the field check and the state picker all read their inputs from it.
     */
    private View addAddressView;

    /**
     * Looked up in setUpMap and fed the activity's lifecycle events by the overrides at the end.
     */
    private MapView mapView;
    /**
     * Set only when the asynchronous map is ready, so addMarker may run only after that point.
     */
    private GoogleMap map;
    /**
     * Options of every marker placed, kept so the camera can be fitted around their positions.
     */
    private ArrayList<MarkerOptions> markers;
    /**
     * Created inside onMapReady, before any marker that uses it is added.
     */
    private BitmapDescriptor icon;

    // Initialize the view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById call below, including the one in setUpMap.
        setContentView(R.layout.activity_select_service_provider);

        setTitle("Step 4");

        Button addAddressButton = findViewById(R.id.serviceProviderAddAddressButton);
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddressAction();
            }
        });

        Button changeAddressButton = findViewById(R.id.serviceProviderAddressButton);
        changeAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddress();
            }
        });

        // Shows the first cached user address as the default text. This only updates the text
        // views; nothing goes into AddServiceManager until the user makes a choice. A null or
        // empty cache leaves the layout's own text.
        ArrayList<Address> addresses = Manager.shared().getAddresses();
        if(addresses!=null) {
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                setAddress(address);
            }
        }

        // Runs last so that the address text is already set and the layout holds the map view.
        setUpMap(savedInstanceState);
    }

    /**
     * Setup the map
     *
     * @param savedInstanceState
     */
    private void setUpMap(final Bundle savedInstanceState){

        try{

            // Starts each setup with an empty list, so the bounds only cover stations from this
            // load.
            markers = new ArrayList<>();

            // Getting reference to the MapView of the layout
            mapView = findViewById(R.id.providerMap);

            // MapView.onCreate must receive the saved state before the view can draw a map. A
            // failure here is logged and setup still goes on to request the map.
            try{
                MapsInitializer.initialize(this);
                mapView.onCreate(savedInstanceState);
            }catch (Exception e){
                Log.e(Configuration.TAG,e.getLocalizedMessage());
            }

            if(mapView !=null){
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // The marker icon is built here, once the map is ready, because addMarker
                        // runs only after this callback.
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.marker);
                        map = googleMap;
                        map.getUiSettings().setMyLocationButtonEnabled(false);
                        // Placeholder camera at latitude 0, longitude 0, zoom 7, held until the
                        // stations arrive.
                        LatLng position = new LatLng(0, 0);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position,7);
                        map.animateCamera(cameraUpdate);

                        // Without a connection only an error is shown; no stations load and the
                        // camera stays on the placeholder.
                        if (!Utils.hasInternetConnection(SelectServiceProviderActivity.this)) {
                            errorMessageInternet();
                        } else {
                            showLoading();
                            // Requests the stations for the id of the service chosen in the
                            // earlier steps, so a selected service must already be set in
                            // AddServiceManager.
                            ServiceWs.getServiceAddress(AddServiceManager.shared().getSelectedService().getId(), new Interfaces.GetUserAddressesInterface() {
                                @Override
                                public void callback(Boolean success, ArrayList<Address> addresses) {
                                    // The loading indicator is stopped before either outcome is
                                    // handled.
                                    stopLoading();

                                    if (!success) {
                                        errorMessage("There was an error obtaining the stations");
                                    } else {
                                        // Each returned address becomes one marker on the map and
                                        // one entry in markers.
                                        for(Address address : addresses){
                                            addMarker(address);
                                        }

                                        // The bounds grow to include every marker; stations at
                                        // (10, 20) and (12, 25) give a south-west corner of (10,
                                        // 20) and a north-east corner of (12, 25).
                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                        for (MarkerOptions m : markers) {
                                            builder.include(m.getPosition());
                                        }

                                        // Replaces the placeholder view with one that fits every
                                        // station marker, with zero padding around the bounds.
                                        // Without a station there are no bounds, and the
                                        // placeholder stays.
                                        if (!markers.isEmpty()) {
                                            CameraUpdate cameraUpdateNew = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
                                            googleMap.animateCamera(cameraUpdateNew);
                                        }
                                        // A tap on a marker's info window maps the marker back to
                                        // its address. The title must match ignoring case, and the
                                        // position must match the address's coordinates exactly.
                                        // The first address that matches is stored with the
                                        // user-address flag set to false, billing opens, and the
                                        // loop stops. If no address matches, nothing happens.
                                        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                            @Override
                                            public void onInfoWindowClick(Marker marker) {
                                                String markerTitle = marker.getTitle();
                                                LatLng position = marker.getPosition();

                                                for(Address address : addresses){
                                                    LatLng latLng = new LatLng(address.getLatitude(),address.getLongitude());
                                                    if(address.getTitle().equalsIgnoreCase(markerTitle) && latLng.equals(position)){

                                                        AddServiceManager.shared().setStationAddress(address);
                                                        AddServiceManager.shared().setServiceIsUserAddress(false);

                                                        Intent intent = new Intent(SelectServiceProviderActivity.this, ServiceBillingActivity.class);
                                                        startActivity(intent);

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

        }catch (Exception e){
            Log.e(Configuration.TAG,e.getLocalizedMessage());
        }
    }

    /**
     * Add marker to the map
     *
     * @param address
     */
    private void addMarker(Address address) {
        // The title and position set here are what the info window click handler later matches
        // against, and the city appears as the snippet.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(address.getTitle());
        LatLng pos = new LatLng(address.getLatitude(), address.getLongitude());
        markerOptions.position(pos);
        markerOptions.snippet(address.getCity());
        markerOptions.icon(icon);

        // Requires map and icon to be set, so this is only called from inside onMapReady.
        map.addMarker(markerOptions);
        markers.add(markerOptions);
    }

    //Sets the given address to view
    private void setAddress(Address address) {
        // Only updates the two text views; callers decide separately what to store in
        // AddServiceManager.
        TextView addressTitle = findViewById(R.id.serviceProviderAddressTitle);
        addressTitle.setText(address.getTitle());

        TextView completeAddress = findViewById(R.id.serviceProviderAddressText);
        // Joins the street and city with one space, for example "12 Main St" and "Springfield"
        // become "12 Main St Springfield".
        completeAddress.setText(address.getAddress() + " " + address.getCity());
    }

    //Open dialog to select one address from the ones the user has
    private void selectAddress() {
        ArrayList<Address> addresses = Manager.shared().getAddresses();

        // With no cached list yet, this tap only starts a refresh and logs when it ends. No dialog
        // opens, so the user has to tap again once the cache is filled. An empty list also opens
        // nothing.
        if (addresses == null) {
            Manager.shared().updateAddresses(new Interfaces.EmptyInterface() {
                @Override
                public void callback() {
                    Log.i(Configuration.TAG, "Updated addresses");
                }
            });
        } else if (addresses.size() != 0) {

            final Dialog addressesDialog = new Dialog(this);
            addressesDialog.setContentView(R.layout.item_address_main_layout);
            addressesDialog.setTitle("Choose the address");

            ListView addressesList = addressesDialog.findViewById(R.id.itemAddressesListView);

            // The adapter is final because the click handler reads the tapped address back from it
            // by position.
            final AddressesAdapter adapter = new AddressesAdapter(addresses);
            addressesList.setAdapter(adapter);

            addressesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // A picked user address is displayed, stored with the user-address flag set to
                    // true, and billing opens before the dialog is dismissed.
                    setAddress(adapter.getItem(position));
                    AddServiceManager.shared().setStationAddress(adapter.getItem(position));
                    AddServiceManager.shared().setServiceIsUserAddress(true);

                    Intent intent = new Intent(SelectServiceProviderActivity.this, ServiceBillingActivity.class);
                    startActivity(intent);


                    addressesDialog.dismiss();
                }
            });

            addressesDialog.setCancelable(true);
            addressesDialog.show();
        }
    }

    //Opens add address view action
    private void addAddressAction() {
        // A non-null addAddressView means the add-address dialog is already built, so extra taps
        // do nothing. It is reset to null on Cancel, on Back or a tap outside, and after a
        // successful save, so the next tap builds a fresh dialog.
        if (addAddressView == null) {
            // Inflated without a parent because the dialog becomes its container in setContentView
            // below.
            addAddressView = LayoutInflater.from(this).inflate(R.layout.custom_add_address, null, false);

            //Configure the dialog layout
            LinearLayout zipErrorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
            // INVISIBLE rather than GONE keeps the error row's space, so the dialog's layout does
            // not shift when the error appears.
            zipErrorLayout.setVisibility(View.INVISIBLE);

            final Dialog addAddressDialog = new Dialog(this);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The dialog takes 80% of the screen width and 50% of its height; on a 1080 by 1920
            // pixel display it is 864 by 960 pixels.
            float width = displaymetrics.widthPixels * 0.8f;
            float height = displaymetrics.heightPixels * 0.5f;

            // A window feature must be requested before the content is set, so this line must stay
            // above setContentView.
            addAddressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addAddressDialog.setContentView(addAddressView);
            addAddressDialog.getWindow().setLayout((int) width, (int) height);
            addAddressDialog.show();

            Button cancelButton = addAddressView.findViewById(R.id.addAddressViewCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Dismissing through the button does not fire the cancel listener below, so
                    // the view is reset here as well.
                    addAddressDialog.dismiss();
                    addAddressView = null;
                }
            });
            // Fires for Back and for a tap outside, clearing the view so the next Add tap builds a
            // new dialog.
            addAddressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addAddressView = null;
                }
            });

            Button saveButton = addAddressView.findViewById(R.id.addAddressViewSaveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides any zip error left from an earlier attempt before the new check runs.
                    LinearLayout zipErrorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
                    zipErrorLayout.setVisibility(View.INVISIBLE);

                    if (!areAddAddressFieldsValid()) {
                        errorMessage("Please fill all the fields");
                    } else {
                        if (Utils.hasInternetConnection(SelectServiceProviderActivity.this)) {
                            EditText zipField = addAddressView.findViewById(R.id.addAddressViewZip);
                            String zip = zipField.getText().toString();

                            showLoading();

                            // The zip goes to a remote check before anything is saved. A rejected
                            // zip only shows the error row and the dialog stays open with its
                            // input. An accepted zip passes the dialog on so it can be dismissed
                            // after the save.
                            ZipValidator.validateZip(zip, new Interfaces.SuccessInterface() {
                                @Override
                                public void callback(Boolean success) {
                                    stopLoading();

                                    if(!success){

                                        LinearLayout zipErrorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
                                        zipErrorLayout.setVisibility(View.VISIBLE);

                                    }else{
                                        saveAddress(addAddressDialog);
                                    }
                                }
                            });

                        }
                    }
                }
            });

            // The state field opens a picker when tapped; the keyboard is hidden first so it does
            // not cover the picker.
            EditText stateField = addAddressView.findViewById(R.id.addAddressViewState);
            stateField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    showAddressStatesList();
                }
            });

        }
    }

    //Returns if all of fields in add address view are full
    private boolean areAddAddressFieldsValid() {
        // All five fields must hold text; equalsIgnoreCase with an empty string is just an
        // emptiness test, so a field holding only a space counts as filled. With no open dialog
        // the result is false.
        boolean areValid = false;

        if (addAddressView == null) {
            areValid = false;
        } else {
            EditText titleField = addAddressView.findViewById(R.id.addAddressViewTitle);
            EditText addressField = addAddressView.findViewById(R.id.addAddressViewAddress);
            EditText cityField = addAddressView.findViewById(R.id.addAddressViewCity);
            EditText stateField = addAddressView.findViewById(R.id.addAddressViewState);
            EditText zipField = addAddressView.findViewById(R.id.addAddressViewZip);

            areValid = !titleField.getText().toString().equalsIgnoreCase("") && !addressField.getText().toString().equalsIgnoreCase("") && !cityField.getText().toString().equalsIgnoreCase("")
                    && !stateField.getText().toString().equalsIgnoreCase("") && !zipField.getText().toString().equalsIgnoreCase("");
        }

        return areValid;
    }

    //Save address to the server
    private void saveAddress(final Dialog dialog) {
        // The connection is checked again at save time, and the field values are read at the
        // moment of the call.
        if (Utils.hasInternetConnection(SelectServiceProviderActivity.this)) {
            showLoading();

            // Getting the address info
            EditText titleField = addAddressView.findViewById(R.id.addAddressViewTitle);
            EditText addressField = addAddressView.findViewById(R.id.addAddressViewAddress);
            EditText cityField = addAddressView.findViewById(R.id.addAddressViewCity);
            EditText stateField = addAddressView.findViewById(R.id.addAddressViewState);
            EditText zipField = addAddressView.findViewById(R.id.addAddressViewZip);

            UserWs.addAddress(titleField.getText().toString(),
                    addressField.getText().toString(),
                    cityField.getText().toString(),
                    stateField.getText().toString(),
                    zipField.getText().toString(),
                    new Interfaces.SuccessInterface() {
                        @Override
                        public void callback(Boolean success) {
                            // On failure the dialog stays open with its values, so the user can
                            // retry without typing them again.
                            if (!success) {
                                stopLoading();
                                errorMessage("There was an error adding your address");
                            } else {
                                // Update the addresses
                                Manager.shared().updateAddresses(new Interfaces.EmptyInterface() {
                                    @Override
                                    public void callback() {
                                        stopLoading();
                                        successMessage("Address added");

                                        ArrayList<Address> addresses = Manager.shared().getAddresses();
                                        if (addresses != null && addresses.size() > 0) {
                                            setAddress(addresses.get(addresses.size() - 1));
                                        }

                                        dialog.dismiss();
                                        addAddressView = null;
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Shows a dialog with the states to choose from
     */
    private void showAddressStatesList(){
        // The picker only opens while an add-address dialog exists, because the chosen state is
        // written into that dialog's field.
        if(addAddressView!=null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Please select your state");

            // The single-choice row layout gives each state a radio-style row; Utils fills the
            // adapter with the state names.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
            Utils.fillArrayWithStates(adapter);

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });

            // An item tap writes the state into the field, and the alert dialog closes itself
            // after an adapter item is chosen.
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Setting the state to the state field
                    String state = adapter.getItem(which);
                    // Checked again because the add-address dialog may have been closed while the
                    // picker was open.
                    if(addAddressView!=null) {
                        EditText stateField = addAddressView.findViewById(R.id.addAddressViewState);
                        stateField.setText(state);
                    }
                }
            });
            builder.show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView does not follow the activity lifecycle on its own, so each of these callbacks is
        // forwarded to it.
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
        // The map view resumes before the activity's own resume work runs.
        mapView.onResume();
        super.onResume();
    }

}
