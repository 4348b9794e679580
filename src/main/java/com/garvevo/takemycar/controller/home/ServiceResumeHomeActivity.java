/*
 * Shows the details of one booked client service, taken from AddServiceManager's temporary slot,
 * and lets the user cancel it. onCreate hands that service to setupServices, which turns its
 * numeric ids into service, car, address and card objects through Manager's shared lookups and
 * fills the screen; a lookup that returns null leaves its views as laid out. The station address
 * comes either from Manager or, asynchronously, from ServiceWs, depending on the prefix of its id.
 * Cancelling passes through a confirmation dialog, then ServiceWs.delete, and on success
 * onBackPressed returns to HomeActivity.
 */
package com.garvevo.takemycar.controller.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.network.services.ServiceWs;
import com.garvevo.takemycar.model.objects.Address;
import com.garvevo.takemycar.model.objects.Car;
import com.garvevo.takemycar.model.objects.ClientService;
import com.garvevo.takemycar.model.objects.CreditCard;
import com.garvevo.takemycar.model.objects.Service;
import com.garvevo.takemycar.model.utils.AddServiceManager;
import com.garvevo.takemycar.model.utils.Configuration;
import com.garvevo.takemycar.model.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ServiceResumeHomeActivity extends BaseActivity {

    //Private Methods
    private void confirmDeleteService(final ClientService cs){
        // A null service opens no dialog, so tapping cancel then does nothing.
        if(cs!=null){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Cancel service");
            alert.setMessage("Are you sure you want to cancel this service?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button reaches the web service; the negative listener is
                    // empty, and the dialog closes itself on either button.
                    deleteService(cs);
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.show();
        }
    }

    private void deleteService(ClientService cs){
        // Offline, nothing is sent: the user gets the connectivity message and the service stays
        // booked.
        if (!Utils.hasInternetConnection(this)){
            errorMessageInternet();
        }else{
            // The loading indicator started here is stopped in the callback on both outcomes.
            showLoading();
            // Ids are passed to the web service and to Manager lookups as decimal strings, in ASCII
            // digits whatever the device's locale.
            String id = String.format(Locale.US,"%d",cs.getClientServiceId());
            ServiceWs.delete(id, new Interfaces.SuccessInterface() {
                @Override
                public void callback(Boolean success) {
                    stopLoading();
                    if(success==false){
                        stopLoading();
                        errorMessage("There was an error deleting the service");
                    }else{
                        // On success the user goes back through this activity's own onBackPressed,
                        // which brings HomeActivity forward; on failure the screen stays with an
                        // error.
                        onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Fills every view from the client service, one lookup per id, and wires the cancel button;
     * each block is independent, so a missing object leaves only its own views empty.
     */
    private void setupServices(final ClientService cs){
        final ImageView carImageView = findViewById(R.id.serviceResumeActivityCarImage);
        TextView serviceNameTextView = findViewById(R.id.serviceResumeActivityServiceName);
        TextView carNameTextView = findViewById(R.id.serviceResumeActivityCarBrandModel);
        TextView totalValueTextView = findViewById(R.id.serviceResumeActivityTotalValue);
        TextView pickupNameTextView = findViewById(R.id.serviceResumeActivityPickupAddressName);
        TextView pickupAddressTextView = findViewById(R.id.serviceResumerActivityAddressAddress);
        TextView pickupDateTextView = findViewById(R.id.serviceResumeActivityPickupDate);
        TextView dropoffNameTextView = findViewById(R.id.serviceResumeActivityDropoffAddressName);
        TextView dropoffAddressTextView = findViewById(R.id.serviceResumeActivityDropOffAddressAddress);
        TextView dropoffDateTextView = findViewById(R.id.serviceResumeActivityDropOffDate);
        final TextView stationNameTextView = findViewById(R.id.serviceResumeActivityStationAddressName);
        final TextView stationAddressDetailsTextView = findViewById(R.id.serviceResumeActivityStationAddressAddress);
        TextView billingNameTextView = findViewById(R.id.serviceResumeActivityBillingName);
        TextView billingAddressTextView = findViewById(R.id.serviceResumeActivityBillingAddress);
        TextView creditCardTextView = findViewById(R.id.serviceResumeActivityCreditCardNumber);
        TextView keyboxTextView = findViewById(R.id.serviceResumeActivityKeyBox);
        Button cancelButton = findViewById(R.id.serviceResumeActivityCancelButton);

        String id = String.format(Locale.US,"%d",cs.getServiceId());
        Service service = Manager.shared().getServiceById(id);
        if(service!=null){
            serviceNameTextView.setText(service.getName());

            // Worked example: price "20.00" and extra price "5.50" with isExtra true give 25.5,
            // shown as "$ 25.50".
            float val = Float.parseFloat(service.getPrice());
            if(cs.isExtra()){
                val+=Float.parseFloat(service.getExtra_price());
            }
            // Formatted in the device locale, so the decimal separator may be a comma, unlike the
            // ids above.
            String totalValue = String.format(Locale.getDefault(),"$ %.2f",val);
            totalValueTextView.setText(totalValue);
        }

        id = String.format(Locale.US,"%d",cs.getCarId());
        Car car = Manager.shared().getCarById(id);
        if (car!=null){
            // Picasso refuses an empty path; a null one shows just the placeholder (a car without
            // a photo).
            Picasso.with(this).load(car.getImage().isEmpty() ? null : car.getImage()).placeholder(R.drawable.placeholder).into(carImageView);
            carNameTextView.setText(car.getMake() + " " + car.getModel());
        }

        id = String.format(Locale.US,"%d",cs.getPickUpAddressId());
        Address pickupAddress = Manager.shared().getAddressById(id);
        if(pickupAddress!=null){
            pickupNameTextView.setText(pickupAddress.getTitle());
            String pickupAddressDetails = pickupAddress.getAddress() + ", " + pickupAddress.getCity();
            pickupAddressTextView.setText(pickupAddressDetails);
            try{
                // Pick-up time is held as a string of epoch milliseconds; text that does not parse
                // is logged and the date view keeps its layout text.
                long millisecond = Long.parseLong(cs.getPickUpTime());
                Date date = new Date(millisecond);
                // Date and time use the device's default style and locale.
                String dateString = DateFormat.getDateTimeInstance().format(date);
                pickupDateTextView.setText(dateString);
            }catch (Exception e){
                Log.e(Configuration.TAG,e.getLocalizedMessage());
            }
        }

        id = String.format(Locale.US,"%d",cs.getDropOffAddressId());
        Address dropOffAddress = Manager.shared().getAddressById(id);
        if(dropOffAddress!=null){
            dropoffNameTextView.setText(dropOffAddress.getTitle());
            String dropoffAddressDetails = dropOffAddress.getAddress() + ", " + dropOffAddress.getCity();
            dropoffAddressTextView.setText(dropoffAddressDetails);
            try{
                long millisecond = Long.parseLong(cs.getDropOffTime());
                Date date = new Date(millisecond);
                String dateString = DateFormat.getDateTimeInstance().format(date);
                dropoffDateTextView.setText(dateString);
            }catch (Exception e){
                Log.e(Configuration.TAG,e.getLocalizedMessage());
            }
        }

        id = String.format(Locale.US,"%d",cs.getBillAddress());
        Address billingAddress = Manager.shared().getAddressById(id);
        // The billing name comes from the client service itself, so it is shown even when the
        // address lookup fails.
        billingNameTextView.setText(cs.getBillName());
        if(billingAddress!=null){
            String billingAddressDetails = billingAddress.getAddress() + ", " + billingAddress.getCity();
            billingAddressTextView.setText(billingAddressDetails);
        }

        id = String.format(Locale.US,"%d",cs.getClientCcId());
        CreditCard creditCard = Manager.shared().getCardById(id);
        if (creditCard!=null){
            try{
                // For a 16-character number this keeps indices 12 to 15, the last four; a shorter
                // number throws, is logged, and the view stays as laid out.
                creditCardTextView.setText("**** **** **** " + creditCard.getNumber().substring(12,16));
            }catch (Exception e){
                Log.e(Configuration.TAG,e.getLocalizedMessage());
            }
        }

        // The key-box line shows the extra price only when the extra was chosen and the service
        // was found.
        if (cs.isExtra() && service!=null){
            keyboxTextView.setText("$ " + service.getExtra_price());
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener keeps the same client service object used to fill the screen.
                confirmDeleteService(cs);
            }
        });


        // Worked example: "cl_42" becomes "42" and is looked up in Manager; any id without "cl",
        // such as "tmc_7", takes the web service branch.
        if(cs.getServiceAddressId().contains("cl")){
            String serviceAddressId = cs.getServiceAddressId().replace("cl_","");
            Address serviceAddress = Manager.shared().getAddressById(serviceAddressId);
            if (serviceAddress!=null){
                stationNameTextView.setText(serviceAddress.getTitle());
                String stationDetails = serviceAddress.getAddress() + ", " + serviceAddress.getCity();
                stationAddressDetailsTextView.setText(stationDetails);
            }
        }else{
            // Offline, the station fields stay empty and the connectivity message is shown.
            if (!Utils.hasInternetConnection(this)){
                errorMessageInternet();
            }else{
                showLoading();
                // Worked example: "tmc_7" becomes "7", compared with each returned address id; it
                // is final so the callback can read it.
                final String addressId = cs.getServiceAddressId().replace("tmc_","");
                // Addresses are requested by the service id, not the address id, and the wanted
                // one is picked out of the list.
                ServiceWs.getServiceAddress(String.format(Locale.US, "%d", cs.getServiceId()), new Interfaces.GetUserAddressesInterface() {
                    @Override
                    public void callback(Boolean success, ArrayList<Address> addresses) {
                        stopLoading();
                        // A null list or no matching id leaves the station views unchanged; the
                        // first match wins.
                        if(addresses!=null){
                            for(Address a : addresses){
                                if(a.getAddressId().equals(addressId)){
                                    stationNameTextView.setText(a.getTitle());
                                    String stationDetails = a.getAddress() + ", " + a.getCity();
                                    stationAddressDetailsTextView.setText(stationDetails);
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onBackPressed() {
        // With CLEAR_TOP and SINGLE_TOP, if HomeActivity is already in the back stack, the
        // activities above it, this one included, are finished and the existing instance receives
        // the intent instead of a new one being made.
        Intent i = new Intent(this,HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_resume_details);
        setTitle("Service Resume");

        // The service to show is read from AddServiceManager's shared slot rather than from the
        // launching intent.
        ClientService cs = AddServiceManager.shared().getTempService();
        if(cs==null){
            // With no service held, only the error message appears and every view keeps its layout
            // text.
            errorMessage("There was an error processing the information");
        }else{
            setupServices(cs);
        }
    }
}
