package com.garvevo.takemycar.controller.addservice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;
import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.services.ServiceWs;
import com.garvevo.takemycar.model.objects.Address;
import com.garvevo.takemycar.model.objects.Car;
import com.garvevo.takemycar.model.objects.SubService;
import com.garvevo.takemycar.model.utils.AddServiceManager;
import com.garvevo.takemycar.model.utils.Configuration;
import com.garvevo.takemycar.model.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Last step of the add-service flow: the summary of the order held in AddServiceManager. Confirm
 * creates the service, adds its chosen sub services, pays it and marks it pending or not paid.
 */
public class ServiceResumeActivity extends BaseActivity {

    //**************************************************
    // Private methods
    //**************************************************

    /**
     * Service price, plus the extra price when the key box extra was chosen, as in
     * ServiceResumeHomeActivity. A non-numeric price throws.
     */
    private float getTotal() {
        AddServiceManager m = AddServiceManager.shared();
        float val = Float.parseFloat(m.getSelectedService().getPrice());
        if (m.getExtraOption()) {
            val += Float.parseFloat(m.getSelectedService().getExtra_price());
        }
        return val;
    }

    /**
     * The selected sub services of the selected service. The list in AddServiceManager is only
     * replaced by a service that has sub services, so another service's choices are left out.
     */
    private ArrayList<SubService> getChosenSubServices() {
        ArrayList<SubService> chosen = new ArrayList<>();
        ArrayList<SubService> subServices = AddServiceManager.shared().getSubServices();
        if (subServices != null) {
            for (SubService sub : subServices) {
                if (sub.isSelected() && sub.getVehicle_service_id().equals(AddServiceManager.shared().getSelectedService().getId()))
                    chosen.add(sub);
            }
        }
        return chosen;
    }

    private void setAddress(int titleId, int addressId, Address address) {
        if (address != null) {
            ((TextView) findViewById(titleId)).setText(address.getTitle());
            ((TextView) findViewById(addressId)).setText(address.getAddress() + ", " + address.getCity());
        }
    }

    private void setupViews() {
        AddServiceManager m = AddServiceManager.shared();
        ImageView carImageView = findViewById(R.id.serviceResumeCarImage);
        TextView serviceNameTextView = findViewById(R.id.serviceResumeServiceName);
        TextView carNameTextView = findViewById(R.id.serviceResumeCarBrandModel);
        TextView subServicesTextView = findViewById(R.id.serviceResumeSubServices);
        TextView gasTextView = findViewById(R.id.serviceResumeGas);
        TextView pickupDateTextView = findViewById(R.id.serviceResumePickupDate);
        TextView dropoffDateTextView = findViewById(R.id.serviceResumeDropOffDate);
        TextView billingNameTextView = findViewById(R.id.serviceResumeBillingName);
        TextView creditCardTextView = findViewById(R.id.serviceResumeCreditCardNumber);
        TextView keyboxTextView = findViewById(R.id.serviceResumeKeyBox);
        TextView totalValueTextView = findViewById(R.id.serviceResumeTotalValue);

        serviceNameTextView.setText(m.getSelectedService().getName());

        Car car = m.getSelectedCar();
        if (car != null) {
            // Picasso refuses an empty path; a null one shows just the placeholder (a car without
            // a photo), as in ServiceResumeHomeActivity.
            Picasso.with(this).load(car.getImage().isEmpty() ? null : car.getImage()).placeholder(R.drawable.placeholder).into(carImageView);
            carNameTextView.setText(car.getMake() + " " + car.getModel());
        }

        // One line per chosen sub service, for example "Full $20".
        String lines = "";
        for (SubService sub : getChosenSubServices()) {
            lines += (lines.isEmpty() ? "" : "\n") + sub.getSub_category() + " $" + sub.getPrice();
        }
        subServicesTextView.setText(lines);

        // The gas line shows only for a gas service with its gas chosen, for example
        // "Gas: Diesel, $ 20"; AddServiceManager may still hold an earlier order's gas.
        if (m.getSelectedService().getServiceType() == Configuration.ServiceType.Gas
                && m.getGasType() != null && m.getGasAmount() != null) {
            gasTextView.setText("Gas: " + m.getGasType() + ", $ " + m.getGasAmount());
            gasTextView.setVisibility(View.VISIBLE);
        }

        setAddress(R.id.serviceResumePickupAddressName, R.id.serviceResumePickupAddress, m.getPickupAddress());
        setAddress(R.id.serviceResumeDropOffAddressName, R.id.serviceResumeDropOffAddress, m.getDropOffAddress());
        setAddress(R.id.serviceResumeStationName, R.id.serviceResumeStationAddress, m.getStationAddress());
        if (m.getPickUpDate() != null)
            pickupDateTextView.setText(DateFormat.getDateTimeInstance().format(m.getPickUpDate()));
        if (m.getDropOffDate() != null)
            dropoffDateTextView.setText(DateFormat.getDateTimeInstance().format(m.getDropOffDate()));

        billingNameTextView.setText(m.getBillingName());
        Address billingAddress = m.getBillingAddress();
        if (billingAddress != null) {
            ((TextView) findViewById(R.id.serviceResumeBillingAddress)).setText(billingAddress.getAddress() + ", " + billingAddress.getCity());
        }

        if (m.getSelectedCard() != null) {
            try {
                // Characters 12 to 15, the last four digits of a 16-digit number. A shorter
                // number is logged and leaves the field empty.
                creditCardTextView.setText("**** **** **** " + m.getSelectedCard().getNumber().substring(12, 16));
            } catch (Exception e) {
                Log.e(Configuration.TAG, e.getLocalizedMessage());
            }
        }

        if (m.getExtraOption())
            keyboxTextView.setText("$ " + m.getSelectedService().getExtra_price());

        totalValueTextView.setText(String.format(Locale.getDefault(), "$ %.2f", getTotal()));
    }

    private void confirmAction() {
        if (!Utils.hasInternetConnection(this)) {
            errorMessageInternet();
            return;
        }

        showLoading();
        ServiceWs.add(new Interfaces.LoginUserInterface() {
            @Override
            public void callback(Boolean success, String clientServiceId) {
                if (!success) {
                    stopLoading();
                    errorMessage("There was an error adding your service");
                } else {
                    addSubServices(clientServiceId, getChosenSubServices(), 0);
                }
            }
        });
    }

    /**
     * Adds the sub service at index, and the next one in its callback; after the last one the
     * service is paid.
     */
    private void addSubServices(final String clientServiceId, final ArrayList<SubService> subServices, final int index) {
        if (index >= subServices.size()) {
            pay(clientServiceId);
            return;
        }

        ServiceWs.addSubService(clientServiceId, subServices.get(index).getVehicle_sub_service_id(), new Interfaces.SuccessInterface() {
            @Override
            public void callback(Boolean success) {
                if (!success) {
                    stopLoading();
                    errorMessage("There was an error adding your sub services");
                } else {
                    addSubServices(clientServiceId, subServices, index + 1);
                }
            }
        });
    }

    /**
     * Pays with the CVC as token. The service is marked pending when paid and not paid otherwise;
     * the status requests have no listener.
     */
    private void pay(final String clientServiceId) {
        // The amount goes out with a decimal point, for example "25.50".
        String amount = String.format(Locale.US, "%.2f", getTotal());
        ServiceWs.pay(clientServiceId, AddServiceManager.shared().getCvc(), amount, new Interfaces.SuccessInterface() {
            @Override
            public void callback(Boolean success) {
                stopLoading();
                if (success) {
                    ServiceWs.setServicePending(clientServiceId, null);
                    showResult(SweetAlertDialog.SUCCESS_TYPE, "Success", "Your service was booked and paid");
                } else {
                    ServiceWs.setServiceNotPaid(clientServiceId, null);
                    showResult(SweetAlertDialog.ERROR_TYPE, "Oops", "Your payment was declined. The service was saved as not paid");
                }
            }
        });
    }

    /**
     * Shows the outcome; its OK button goes back to HomeActivity. It cannot be cancelled, so the
     * order is not confirmed twice.
     */
    private void showResult(int type, String title, String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(this, type)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        Intent i = new Intent(ServiceResumeActivity.this, HomeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    //**************************************************
    // Protected methods
    //**************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_resume);
        setTitle("Step 5");

        setupViews();

        Button confirmButton = findViewById(R.id.serviceResumeConfirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAction();
            }
        });
    }
}
