/*
 * Collects the third booking step: pick-up and drop-off addresses, pick-up and drop-off
 * date-times, key locations and an extra option. Each choice is copied into the AddServiceManager
 * singleton as it is made. Addresses come from Manager's shared list, either through a chooser
 * dialog or through a form that checks the zip, saves the address over the network, refreshes the
 * list and selects its last entry. Dates come from a date-and-time dialog whose minutes snap to
 * 20-minute steps. The next button checks every choice and the gap between the dates, then asks
 * ServiceWs whether the pick-up slot is free, and only after that opens the next screen for the
 * service type.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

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

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Screen state is kept in fields that the setters keep in step with AddServiceManager, and
 * addAddressView also serves as the marker that the add-address form is open.
 */
public class ServicePickUpActivityActivity extends BaseActivity {
    /**
     * Minute step for both time pickers; after each change mTimePickerListener moves the minute to
     * :00, :20 or :40.
     */
    private static final int TIME_PICKER_INTERVAL = 20;

    // view that holds the add address view
    private View addAddressView;

    // boolean value for pickup address and dropof false
    private boolean isPickupAddress;

    // selected pickup address
    private Address pickUpAddress;
    // selected dropoff address
    private Address dropOfAddress;
    // selected pickup date
    private Date pickUpDate;
    // selected dropoff date
    private Date dropOfDate;

    /*
    ----------------------------------------------------
    Override methods
    ----------------------------------------------------
     */

    // does the inflation of the view and some view setup
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_pick_up_activity);
        setTitle("Step 3");
        // setUpView looks up views by id, so it has to run after setContentView, or findViewById
        // returns null.
        setUpView();
        hideKeyboard();
    }

    /*
    ----------------------------------------------------
    View methods
    ----------------------------------------------------
     */

    // sets up the view and creates all of the listeners for the iteractive UI

    private void setUpView() {
        // Each button only forwards to an action method; the two add-address buttons differ only
        // in which slot the saved address will fill.
        findViewById(R.id.servicePickUpAddAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPickupAddress();
            }
        });

        findViewById(R.id.servicePickupAddressButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPickupAddress();
            }
        });

        findViewById(R.id.servicePickupDateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPickupDate();
            }
        });

        findViewById(R.id.serviceDropOffAddAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDropOffAddress();
            }
        });

        findViewById(R.id.serviceDropOffAddressButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDropOffAddress();
            }
        });

        findViewById(R.id.serviceDropOffDateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDropOffDate();
            }
        });

        findViewById(R.id.stepThreeNextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueAction();
            }
        });

        // get the user address and select the first one if exist
        ArrayList<Address> addresses = Manager.shared().getAddresses();
        // Both slots start with the same first address, and the user can change either one later
        // through the chooser.
        if (addresses != null && addresses.size() > 0) {
            setPickUpAddress(addresses.get(0));
            setDropOffAddress(addresses.get(0));
        }

        // add the current date to the pickup and dropof date
        setPickupDateText(new Date());
        setDropOfDateText(new Date());

        // The date fields are cleared right after the labels show the current time, so
        // continueAction reports a missing date until the user confirms one in the picker.
        // AddServiceManager still holds the current time set by the two calls above.
        pickUpDate = null;
        dropOfDate = null;

        // The drop-off key box label shows the selected service's extra price, so a value of "10"
        // reads "Extra $10"; it is skipped when no service is selected.
        if (AddServiceManager.shared().getSelectedService() != null) {
            String value = AddServiceManager.shared().getSelectedService().getExtra_price();
            ((TextView) findViewById(R.id.serviceDropOffKeyBoxText)).setText("Extra $" + value);
        }

    }

    /**
     * Stores the pick-up date in both the field and the singleton, then shows it in the default
     * locale's date-time format; a null date changes nothing.
     */
    private void setPickupDateText(Date date) {
        if (date != null) {
            pickUpDate = date;
            AddServiceManager.shared().setPickUpDate(pickUpDate);
            String text = DateFormat.getDateTimeInstance().format(date);
            ((TextView) findViewById(R.id.servicePickuUpDateTv)).setText(text);
        }
    }

    /**
     * Same as setPickupDateText, but for the drop-off field, singleton entry and label.
     */
    private void setDropOfDateText(Date date) {
        if (date != null) {
            dropOfDate = date;
            AddServiceManager.shared().setDropOffDate(dropOfDate);
            String text = DateFormat.getDateTimeInstance().format(date);
            ((TextView) findViewById(R.id.serviceDropOffDateTv)).setText(text);
        }
    }

    /**
     * A non-null address replaces the "no address" label with the card and fills the card with the
     * title and "address, city"; null leaves the current selection and views untouched.
     */
    private void setPickUpAddress(Address address) {
        if (address != null) {
            pickUpAddress = address;
            AddServiceManager.shared().setPickupAddress(pickUpAddress);
            // hide the no address label and make the address visible
            findViewById(R.id.servicePickuAddressNoAddressLabel).setVisibility(View.GONE);
            findViewById(R.id.servicePickUpAddressCardview).setVisibility(View.VISIBLE);
            // add the selected address info
            ((TextView) findViewById(R.id.servicePickupAddressTitle)).setText(address.getTitle());
            ((TextView) findViewById(R.id.servicePickupAddressAddress)).setText(address.getAddress() + ", " + address.getCity());
        }

    }

    /**
     * Mirror of setPickUpAddress for the drop-off slot, card and singleton entry.
     */
    private void setDropOffAddress(Address address) {
        if (address != null) {
            dropOfAddress = address;
            AddServiceManager.shared().setDropOffAddress(dropOfAddress);
            // hide the no address label and make the address visible
            findViewById(R.id.serviceDropOffAddressNoAddressLabel).setVisibility(View.GONE);
            findViewById(R.id.serviceDropOffAddressCardview).setVisibility(View.VISIBLE);
            // add the selected address info
            ((TextView) findViewById(R.id.serviceDropOffAddressTitle)).setText(address.getTitle());
            ((TextView) findViewById(R.id.serviceDropOffAddressAddress)).setText(address.getAddress() + ", " + address.getCity());
        }

    }

    /*
        ----------------------------------------------------
        Actions methods
        ----------------------------------------------------
    */

    private void showAddressStatesList() {
        // The chosen state is written into the form's state field, so the list is offered only
        // while the add-address form exists. The second check inside the click handler covers the
        // form being closed while the list is still open.
        if (addAddressView != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Please select your state");
            // The adapter is filled by Utils.fillArrayWithStates. An AlertDialog built with
            // setAdapter dismisses itself when an item is tapped, so only a Cancel button is
            // added.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
            Utils.fillArrayWithStates(arrayAdapter);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = arrayAdapter.getItem(which);
                    if (addAddressView != null) {
                        ((EditText) addAddressView.findViewById(R.id.addAddressViewState)).setText(strName);
                    }
                }
            });
            builder.show();
        }
    }

    /*
    ----------------------------------------------------
    Actions methods
    ----------------------------------------------------
     */

    private void continueAction() {
        // Checks run in a fixed order and stop at the first failure, so only one message appears.
        // A pick-up equal to the drop-off passes this chain but then fails the hours test below.
        if (pickUpAddress == null) {
            errorMessage("Please select the pick up address");
        } else if (dropOfAddress == null) {
            errorMessage("Please select the drop off address");
        } else if (pickUpDate == null) {
            errorMessage("Please select the pick up date and time");
        } else if (dropOfDate == null) {
            errorMessage("Please select the drop off date and time");
        } else if (pickUpDate.after(dropOfDate)) {
            errorMessage("The pick up date must be before the drop off date");
        } else {
            // Milliseconds are turned into whole hours, and integer division drops the rest. A gap
            // of 3h30m is 12,600,000 ms, which becomes 3.
            long diff = dropOfDate.getTime() - pickUpDate.getTime();
            long hours = diff / 1000 / 60 / 60;

            long minimumHours = 0;

            // calculate the minimun time for the drop off date. This depends on the type of service
            Configuration.ServiceType serviceType = AddServiceManager.shared().getSelectedService().getServiceType();
            if (serviceType == Configuration.ServiceType.CarWash) {
                minimumHours = 1;
            } else if (serviceType == Configuration.ServiceType.Oil) {
                minimumHours = 2;
            } else if (serviceType == Configuration.ServiceType.Full) {
                minimumHours = 5;
            } else if (serviceType == Configuration.ServiceType.Gas) {
                minimumHours = 1;
            } else if (serviceType == Configuration.ServiceType.DropOff) {
                minimumHours = 1;
            } else {
                minimumHours = 3;
            }

            // The whole hours must be strictly greater than the minimum. For oil (minimum 2), a
            // gap of 2h50m gives hours 2, and 2 >= 2 shows the error; a gap of 3h gives 3 and
            // passes.
            if (minimumHours >= hours) {
                errorMessage(String.format(Locale.getDefault(), "The diference betwen pick up and drop off should be greater than %d hours", minimumHours));
            } else {
                if (Utils.hasInternetConnection(this)) {
                    showLoading();

                    // The pick-up time is sent as epoch milliseconds, and Locale.US keeps the
                    // digits ASCII whatever the device locale is. The callback reports whether
                    // that slot can still be booked.
                    ServiceWs.booking(String.format(Locale.US, "%d", pickUpDate.getTime()), new Interfaces.SuccessInterface() {
                        @Override
                        public void callback(Boolean success) {
                            // Loading stops before either branch, so the indicator is removed on
                            // both outcomes.
                            stopLoading();
                            if (!success) {
                                errorMessage("The list is full at this pick up time. Please select another pickup time");
                            } else { // booking is possible to do
                                // Key locations and the extra option are read only after the
                                // booking check succeeds, so any edits made while the request runs
                                // are still picked up.
                                EditText pickupKeysLocationEt = findViewById(R.id.servicePickUpLocationOfKeys);
                                EditText dropoffKeysEt = findViewById(R.id.serviceDropOffLocationOfKeys);
                                // add the extri properties to the singleton
                                if (pickupKeysLocationEt.getText() != null)
                                    AddServiceManager.shared().setPickUpKeysLocation(pickupKeysLocationEt.getText().toString());
                                if (dropoffKeysEt.getText() != null)
                                    AddServiceManager.shared().setDropoffKeysLocation(dropoffKeysEt.getText().toString());

                                // add the extra option properte
                                CheckBox extraOption = findViewById(R.id.serviceExtraOption);
                                AddServiceManager.shared().setExtraOption(extraOption.isChecked());
                                // Gas goes to fuel selection, DropOff goes straight to billing,
                                // and every other type goes to provider selection.
                                if (serviceType == Configuration.ServiceType.Gas) {
                                    startActivity(new Intent(ServicePickUpActivityActivity.this, SelectGasActivity.class));
                                } else if (serviceType == Configuration.ServiceType.DropOff) {
                                    startActivity(new Intent(ServicePickUpActivityActivity.this, ServiceBillingActivity.class));
                                } else
                                    startActivity(new Intent(ServicePickUpActivityActivity.this, SelectServiceProviderActivity.class));

                            }
                        }
                    });
                } else {
                    // Without a connection no booking request is made.
                    errorMessageInternet();
                }
            }



        }
    }

    private void selectPickupAddress() {
        // select a pick up address from a list
        final ArrayList<Address> addresses = Manager.shared().getAddresses();
        // With no cached list, this only starts a refresh and logs when it finishes. No dialog
        // opens, so the user has to tap again once the addresses arrive; an empty list also opens
        // nothing.
        if (addresses == null) {
            Manager.shared().updateAddresses(new Interfaces.EmptyInterface() {
                @Override
                public void callback() {
                    Log.i(Configuration.TAG, "Updated addresses");
                }
            });
        } else {
            if (addresses.size() != 0) {
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.item_address_main_layout);
                dialog.setTitle("Choose the pick up address");
                ListView listView = dialog.findViewById(R.id.itemAddressesListView);

                // The adapter wraps the shared list, so the clicked position is the list index.
                // The chosen address goes through setPickUpAddress, so the field, singleton and
                // card all update together.
                final AddressesAdapter adapter = new AddressesAdapter(addresses);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        setPickUpAddress(adapter.getItem(i));
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
            }
        }
    }

    /**
     * Same flow as selectPickupAddress, but the title differs and the chosen address fills the
     * drop-off slot.
     */
    private void selectDropOffAddress() {
        final ArrayList<Address> addresses = Manager.shared().getAddresses();
        if (addresses == null) {
            Manager.shared().updateAddresses(new Interfaces.EmptyInterface() {
                @Override
                public void callback() {
                    Log.i(Configuration.TAG, "Updated addresses");
                }
            });
        } else {
            if (addresses.size() != 0) {
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.item_address_main_layout);
                dialog.setTitle("Choose the drop off address");
                ListView listView = dialog.findViewById(R.id.itemAddressesListView);

                final AddressesAdapter adapter = new AddressesAdapter(addresses);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        setDropOffAddress(adapter.getItem(i));
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
            }
        }
    }

    /**
     * Rounds any minute that is not a multiple of TIME_PICKER_INTERVAL. A minute one past a step
     * boundary counts as stepping up, so 21 becomes 40. Any other minute drops to the floor:
     * stepping down from 20 to 19 gives 0, and 45 gives 40. Stepping up from 40 to 41 gives 60,
     * which wraps to 0 without changing the hour.
     */
    private TimePicker.OnTimeChangedListener mTimePickerListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
            if (mIgnoreEvent)
                return;
            if (minuteOfHour % TIME_PICKER_INTERVAL != 0) {
                int minuteFloor = minuteOfHour - (minuteOfHour % TIME_PICKER_INTERVAL);
                minuteOfHour = minuteFloor + (minuteOfHour == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                if (minuteOfHour == 60)
                    minuteOfHour = 0;
                // setCurrentMinute fires onTimeChanged again, and this flag makes that nested call
                // return at once instead of rounding a second time.
                mIgnoreEvent = true;
                view.setCurrentMinute(minuteOfHour);
                mIgnoreEvent = false;
            }
        }
    };
    /**
     * Shared by the listener on both pickers, and true only during the setCurrentMinute call
     * above.
     */
    private boolean mIgnoreEvent = false;

    /**
     * Builds a fresh dialog from the shared date-time layout on each tap; the minute listener is
     * attached before showing, so every minute change is snapped.
     */
    private void selectPickupDate() {
        final View dialogView = View.inflate(this, R.layout.date_time_picker_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        final TimePicker timePicker = dialogView.findViewById(R.id.time_picker);
        timePicker.setOnTimeChangedListener(mTimePickerListener);

        dialogView.findViewById(R.id.date_time_ok).setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                DatePicker datePicker = dialogView.findViewById(R.id.date_picker);

                // GregorianCalendar takes the DatePicker's zero-based month directly and sets
                // seconds to zero, using the device's default time zone, which is the same zone
                // that getHours reads below.
                Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());

                Date date = calendar.getTime();
                int hours = date.getHours();
                int minutes = date.getMinutes();
                // The pick-up may be no later than 16:01. With 20-minute steps, 16:00 is the last
                // accepted time; 16:20 shows the error and leaves the dialog open for another
                // choice.
                if (hours < 16 || (hours == 16 && minutes <= 1)) {
                    setPickupDateText(calendar.getTime());
                    alertDialog.dismiss();
                } else {
                    errorMessage("Cannot pass the 4PM");
                }
            }
        });

        alertDialog.setTitle("Select the pick up date and time");
        alertDialog.setView(dialogView);
        alertDialog.show();


    }

    /**
     * Same dialog as selectPickupDate but with no hour limit; whether the drop-off comes after the
     * pick-up is checked only in continueAction.
     */
    private void selectDropOffDate() {
        final View dialogView = View.inflate(this, R.layout.date_time_picker_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        final TimePicker timePicker = dialogView.findViewById(R.id.time_picker);
        timePicker.setOnTimeChangedListener(mTimePickerListener);

        dialogView.findViewById(R.id.date_time_ok).setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                DatePicker datePicker = dialogView.findViewById(R.id.date_picker);

                Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());

                setDropOfDateText(calendar.getTime());
                alertDialog.dismiss();
            }
        });

        alertDialog.setTitle("Select the drop off date and time");
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    private void addDropOffAddress() {
        // The flag tells saveAddress which slot receives the new address, so it has to be set
        // before the form opens.
        isPickupAddress = false;
        showAddAddress();
    }

    private void addPickupAddress() {
        isPickupAddress = true;
        showAddAddress();
    }

    // sets the inflation of the custom add address view
    private void showAddAddress() {
        // A non-null addAddressView means the form is already built, so further taps do nothing.
        // It is reset to null on Cancel, on Back or a tap outside, and after a successful save.
        if (addAddressView == null) {
            // Inflated without attaching to a parent, because the dialog attaches it through
            // setContentView below.
            addAddressView = LayoutInflater.from(this).inflate(R.layout.custom_add_address, null, false);

            // The zip error stays hidden until validation fails; INVISIBLE keeps its space, so the
            // form does not shift when the error appears.
            addAddressView.findViewById(R.id.addAddressViewZipErrorLayout).setVisibility(View.INVISIBLE);

            final Dialog dialog = new Dialog(this);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The dialog is sized to 80% of the screen width and 50% of its height, so a 1080 by
            // 1920 display gives 864 by 960 pixels.
            float screenWidth = (displayMetrics.widthPixels * 0.8f);
            float screenHeight = (displayMetrics.heightPixels * 0.5f);

            // Android accepts window features only before content is set, so this request has to
            // precede setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addAddressView);

            dialog.getWindow().setLayout((int) screenWidth, (int) screenHeight);
            dialog.show();

            addAddressView.findViewById(R.id.addAddressViewCancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    addAddressView = null;
                }
            });
            // Back or a tap outside cancels the dialog; clearing addAddressView lets the next
            // add-address tap build a new form.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addAddressView = null;
                }
            });

            addAddressView.findViewById(R.id.addAddressViewSaveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any zip error left from an earlier attempt is hidden again at the start of
                    // each save attempt.
                    addAddressView.findViewById(R.id.addAddressViewZipErrorLayout).setVisibility(View.INVISIBLE);
                    // First check if we have all data
                    if (areAddAddressFieldsValid() == false) {
                        errorMessage("Please fill all the fields");
                    } else {
                        // Without a connection the tap shows nothing and the form stays open.
                        if (Utils.hasInternetConnection(ServicePickUpActivityActivity.this) == true) {
                            // Now Check if the zipcode is a valid one
                            EditText zipEt = addAddressView.findViewById(R.id.addAddressViewZip);
                            String zip = zipEt.getText().toString();
                            showLoading();
                            // validateZip answers later through the callback. A failure only
                            // reveals the zip error and keeps the form open; success passes the
                            // dialog to saveAddress so it can be closed after saving.
                            ZipValidator.validateZip(zip, new Interfaces.SuccessInterface() {
                                @Override
                                public void callback(Boolean success) {
                                    stopLoading();
                                    if (success == false) {
                                        addAddressView.findViewById(R.id.addAddressViewZipErrorLayout).setVisibility(View.VISIBLE);
                                    } else {
                                        // we can now save that address
                                        saveAddress(dialog);
                                    }
                                }
                            });
                        }
                    }
                }
            });

            // add a listener to the state edit text
            addAddressView.findViewById(R.id.addAddressViewState).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden because the state is picked from a list instead of
                    // typed.
                    hideKeyboard();
                    showAddressStatesList();
                }
            });


        }
    }

    // checks if fields are valid to send over
    private boolean areAddAddressFieldsValid() {
        // When no form is open, the fields count as invalid.
        if (addAddressView == null) {
            return false;
        }
        EditText titleEt = addAddressView.findViewById(R.id.addAddressViewTitle);
        EditText addressEt = addAddressView.findViewById(R.id.addAddressViewAddress);
        EditText cityEt = addAddressView.findViewById(R.id.addAddressViewCity);
        EditText stateEt = addAddressView.findViewById(R.id.addAddressViewState);
        EditText zipEt = addAddressView.findViewById(R.id.addAddressViewZip);

        // All five fields must be non-empty. Comparing with "" ignoring case is a plain emptiness
        // test, so a field holding only spaces passes.
        return !titleEt.getText().toString().equalsIgnoreCase("") &&
                !addressEt.getText().toString().equalsIgnoreCase("") &&
                !cityEt.getText().toString().equalsIgnoreCase("") &&
                !stateEt.getText().toString().equalsIgnoreCase("") &&
                !zipEt.getText().toString().equalsIgnoreCase("");
    }

    // saves the address over the network
    private void saveAddress(final Dialog dialog) {
        // The connection is checked again because the zip lookup ran in between; with none, the
        // method returns and the dialog stays open.
        if (Utils.hasInternetConnection(this) == true) {
            showLoading();
            final EditText titleEt = addAddressView.findViewById(R.id.addAddressViewTitle);
            EditText addressEt = addAddressView.findViewById(R.id.addAddressViewAddress);
            EditText cityEt = addAddressView.findViewById(R.id.addAddressViewCity);
            EditText stateEt = addAddressView.findViewById(R.id.addAddressViewState);
            EditText zipEt = addAddressView.findViewById(R.id.addAddressViewZip);

            UserWs.addAddress(titleEt.getText().toString(), addressEt.getText().toString(), cityEt.getText().toString(), stateEt.getText().toString(),
                    zipEt.getText().toString(), new Interfaces.SuccessInterface() {
                        @Override
                        public void callback(Boolean success) {
                            // On failure, loading stops and the form stays open so the user can
                            // try again.
                            if (success == false) {
                                stopLoading();
                                errorMessage("There was an error adding your address");
                            } else {
                                // Success on adding, now I can get the addresses
                                Manager.shared().updateAddresses(new Interfaces.EmptyInterface() {
                                    @Override
                                    public void callback() {
                                        stopLoading();
                                        successMessage("Address added");
                                        // The last entry of the refreshed list goes to the slot
                                        // that isPickupAddress chose when the form was opened.
                                        ArrayList<Address> addresses = Manager.shared().getAddresses();
                                        if (addresses != null && addresses.size() > 0) {
                                            if (isPickupAddress == true) {
                                                setPickUpAddress(addresses.get(addresses.size() - 1));
                                            } else {
                                                setDropOffAddress(addresses.get(addresses.size() - 1));
                                            }
                                        }
                                        // The dialog closes and addAddressView is cleared even
                                        // when the refreshed list is empty, so a new form can be
                                        // opened next time.
                                        dialog.dismiss();
                                        addAddressView = null;
                                    }
                                });
                            }

                        }
                    });

        }
    }

}
