/*
 * Runs the billing step of the add-service flow. The user picks one of their saved credit cards, a
 * billing address and a billing name, then types a CVC. These values go into the AddServiceManager
 * singleton before ServiceResumeActivity starts. Cards and addresses are read from the
 * Manager.shared() cache. Adding a card or an address makes a network call, refreshes that cache
 * and then redraws the screen. The fields addCardView and addAddressView each hold an open form's
 * inflated view, and they also act as flags that stop a second copy of that form from opening.
 */
package com.garvevo.takemycar.controller.addservice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.garvevo.takemycar.model.network.card.Card;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.network.user.UserWs;
import com.garvevo.takemycar.model.network.zipvalidator.ZipValidator;
import com.garvevo.takemycar.model.objects.Address;
import com.garvevo.takemycar.model.objects.CreditCard;
import com.garvevo.takemycar.model.utils.AddServiceManager;
import com.garvevo.takemycar.model.utils.Configuration;
import com.garvevo.takemycar.model.utils.Utils;
import com.garvevo.takemycar.view.adapter.AddressesAdapter;
import com.garvevo.takemycar.view.adapter.CardAdapter;

import java.util.ArrayList;

public class ServiceBillingActivity extends BaseActivity {
    /**
     * Backs the horizontal card list. It is replaced by a fresh Manager list after a card is
     * added, and the selection flags are stored on the CreditCard objects themselves.
     */
    private ArrayList<CreditCard> cards;
    /**
     * Stays null until an address is loaded in onCreate, picked from the list or saved. nextAction
     * copies it to AddServiceManager as it is.
     */
    private Address billingAddress;
    /**
     * Set only by a tap on a card. nextAction refuses to continue while it is null.
     */
    private CreditCard selectedCard;

    private void setCardList() {
        /*
        Show the user's credit cards horizontally in a RecyclerView.

        Clicking a card first marks all cards as not selected,
        then selects the card at the clicked position.
        */
        RecyclerView recyclerView = findViewById(R.id.billingListView);
        // Horizontal and not reversed, so the first card in the list appears at the left.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Click Listener of RecyclerView
        CardAdapter cardAdapter = new CardAdapter(this, cards);
        cardAdapter.setClickListener(new CardAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Clears every flag first so that exactly one card ends up marked. For cards A, B
                // and C, a tap on position 1 leaves A and C false and B true.
                for (CreditCard card : cards) {
                    card.setSelected(false);
                }
                cards.get(position).setSelected(true);
                // Keeps a reference to the same object that was just flagged, not a copy.
                selectedCard = cards.get(position);
                // Builds a new adapter through a recursive call instead of notifying the old one,
                // so the redraw shows the new flags.
                setCardList();
            }
        });
        recyclerView.setAdapter(cardAdapter);
    }
    /**
     * Non-null only while the add-card form is open. showAddCard uses it as its guard, and
     * areCardFieldValid and addNewCard read the typed values through it.
     */
    private View addCardView;

    private void showAddCard() {
        /*
            Show a textDialog with 3 fields
                - Card name
                - Card number
                - Card Expiration
        */
        if (addCardView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // A null parent is passed because the Dialog becomes the view's container, and the
            // annotation silences the lint warning about that.
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.custom_add_card, null, false);
            addCardView = view;
            final Dialog dialog = new Dialog(this);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The dialog takes a fixed share of the screen. On a 1080 by 1920 display it becomes
            // 972 by 864 pixels after the int casts below.
            float dialogWidth = displayMetrics.widthPixels * 0.9f;
            float dialogHeight = displayMetrics.heightPixels * 0.45f;

            // Must come before setContentView, because Android rejects window features that are
            // requested after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addCardView);
            // The size is applied after the content is set. The casts drop the fraction, so 972.0
            // becomes 972.
            dialog.getWindow().setLayout((int)dialogWidth, (int)dialogHeight);
            dialog.show();

            Button cancelButton = addCardView.findViewById(R.id.addCardViewCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Resetting the field lets the next tap on the add-card button build a fresh
                    // form.
                    addCardView = null;
                }
            });
            // Back presses and taps outside the dialog cancel it without going through the Cancel
            // button. This listener clears the field for those cases, because dismiss() alone does
            // not fire it.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addCardView = null;
                }
            });

            Button saveButton = addCardView.findViewById(R.id.addCardViewSaveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A quick check before calling addNewCard, which checks again itself.
                    if (!areCardFieldValid()) {
                        errorMessage("Please fill all the fields");
                        return;
                    }

                    // The dialog is passed along so it closes only after the card is saved and the
                    // list is refreshed.
                    addNewCard(dialog);
                }
            });

        }

    }

    /**
     * Returns true only when all three fields are non-empty. Comparing with "" while ignoring case
     * is the same as an empty test, so a field holding only spaces passes.
     */
    private boolean areCardFieldValid() {
        if (addCardView == null) {
            return false;
        }
        EditText cardNumberEditText = addCardView.findViewById(R.id.addCardViewCardNumber);
        EditText cardExpirationEditText = addCardView.findViewById(R.id.addCardViewExpiration);
        EditText cardNameEditText = addCardView.findViewById(R.id.addCardViewCardName);

        if (cardNumberEditText.getText().toString().equalsIgnoreCase("") ||
                cardExpirationEditText.getText().toString().equalsIgnoreCase("") ||
                cardNameEditText.getText().toString().equalsIgnoreCase("")) {
            return false;
        }

        return true;
    }

    private void addNewCard(final Dialog dialog) {
        // Hides the keyboard before any early return, so it also closes on the error paths.
        hideKeyboard();
        if (addCardView == null) {
            return;
        }

        if (!areCardFieldValid()) {
            errorMessage("Please fill all the fields");
            return;
        }

        // Returns without a loading indicator or a message from this method. The form stays open
        // with its values.
        if (!Utils.hasInternetConnection(this)) {
            return;
        }

        // The indicator stays on until one of the callbacks below calls stopLoading.
        showLoading();

        // Add new card
        EditText cardNumberEditText = addCardView.findViewById(R.id.addCardViewCardNumber);
        EditText cardExpirationEditText = addCardView.findViewById(R.id.addCardViewExpiration);
        EditText cardNameEditText = addCardView.findViewById(R.id.addCardViewCardName);
        // The arguments go in the order number, name, expiration, which differs from the order in
        // which the fields are looked up above.
        Card.addNew(cardNumberEditText.getText().toString(), cardNameEditText.getText().toString(), cardExpirationEditText.getText().toString(), new Interfaces.LoginUserInterface() {
            @Override
            public void callback(Boolean success, String message) {
                if (!success) {
                    stopLoading();
                    String m = "There was an error inserting your card";
                    // A message from the server replaces the default error text, and the form
                    // stays open so the user can retry.
                    if (message != null) {
                        m = message;
                    }
                    errorMessage(m);
                } else {
                    // update cards in manager
                    Manager.shared().updateCards(new Interfaces.EmptyInterface() {
                        @Override
                        public void callback() {
                            stopLoading();
                            successMessage("Card Added");
                            dialog.dismiss();
                            addCardView = null;
                            // Re-reads the list after the refresh. No card is marked selected by
                            // this step, so the user still has to tap one.
                            cards = Manager.shared().getCards();
                            setCardList();

                        }
                    });
                }
            }
        });


    }

    /**
     * A null list means addresses were never loaded. In that case a load is started and no dialog
     * appears, so the user must tap again once it finishes. An empty list also shows nothing.
     */
    private void addressAction() {
        final ArrayList<Address> addresses = Manager.shared().getAddresses();
        if (addresses == null) {
            Manager.shared().updateAddresses(new Interfaces.EmptyInterface() {
                @Override
                public void callback() {
                    Log.i(Configuration.TAG, "Updated addresses");
                }
            });
            return;
        } else if (addresses.size() == 0) {
            return;
        }

        // Unlike the add forms, this dialog keeps its title bar, so setTitle has a visible effect.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.item_address_main_layout);
        dialog.setTitle("Choose the billing address");

        ListView listView = dialog.findViewById(R.id.itemAddressesListView);
        final AddressesAdapter addressesAdapter = new AddressesAdapter(addresses);
        listView.setAdapter(addressesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setBillingAddress ignores a null item, so the previous choice stays.
                setBillingAddress(addressesAdapter.getItem(position));
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * A null address leaves both billingAddress and the labels unchanged.
     */
    private void setBillingAddress(Address address) {
        if (address == null) {
            return;
        }

        billingAddress = address;
        TextView addressTitleTextView = findViewById(R.id.serviceBillingAddressTitle);
        addressTitleTextView.setText(address.getTitle());
        TextView addressTextView = findViewById(R.id.serviceBillingAddressAddress);
        // Shows the street and city joined by a comma, for example "12 Main St, Springfield".
        addressTextView.setText(address.getAddress() + ", " + address.getCity());
    }

    /**
     * Same pattern as the card dialog: addAddressView stays set until Cancel, Back, a tap outside
     * or a successful save, which blocks a second dialog.
     */
    private void addAddressAction() {
        // Same pattern as the card dialog: addAddressView stays set until Cancel, Back, a tap
        // outside or a successful save, which blocks a second dialog.
        if (addAddressView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.custom_add_address, null, false);
            addAddressView = view;
            final Dialog dialog = new Dialog(this);
            LinearLayout zipErrorLayout = view.findViewById(R.id.addAddressViewZipErrorLayout);
            // INVISIBLE keeps the zip error row's space in the layout, so the form does not shift
            // when the error appears.
            zipErrorLayout.setVisibility(View.INVISIBLE);

            // On a 1080 by 1920 display these shares give 864 by 960 pixels.
            float percentageWidth = 0.8f;
            float percentageHeight = 0.5f;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float dialogWidth = displayMetrics.widthPixels * percentageWidth;
            float dialogHeight = displayMetrics.heightPixels * percentageHeight;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addAddressView);
            dialog.getWindow().setLayout((int)dialogWidth, (int)dialogHeight);
            dialog.show();

            Button cancelButton = view.findViewById(R.id.addAddressViewCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            Button saveButton = view.findViewById(R.id.addAddressViewSaveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout zipErrorlayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
                    // Hides any error left from an earlier attempt before validating again.
                    zipErrorlayout.setVisibility(View.INVISIBLE);
                    if (!areAddAddressFieldsValid()) {
                        errorMessage("Please fill all the fields");
                        return;
                    }
                    if (!Utils.hasInternetConnection(ServiceBillingActivity.this)) {
                        return;
                    }

                    EditText zipEditText = addAddressView.findViewById(R.id.addAddressViewZip);

                    showLoading();
                    // The zip is checked remotely before anything is saved. A false result shows
                    // the zip error row and leaves the dialog open with its values.
                    ZipValidator.validateZip(zipEditText.getText().toString(), new Interfaces.SuccessInterface() {
                        @Override
                        public void callback(Boolean success) {
                            stopLoading();
                            if (!success) {
                                // Invalid zip
                                LinearLayout zipErrorlayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
                                zipErrorlayout.setVisibility(View.VISIBLE);
                            } else {
                                // Only a validated zip reaches the save call, which gets the
                                // dialog so it can close it afterwards.
                                saveAddress(dialog);
                            }
                        }
                    });
                }
            });

            EditText stateEditText = view.findViewById(R.id.addAddressViewState);
            // The state is chosen from a list instead of being typed. Each click hides the
            // keyboard and opens the picker.
            stateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    showAddressStatesList();
                }
            });
        }
    }

    /**
     * Same rule as areCardFieldValid, applied to the five address fields: each must be non-empty,
     * and whitespace counts as filled.
     */
    private boolean areAddAddressFieldsValid() {
        if (addAddressView == null) {
            return false;
        }

        EditText titleEditText = addAddressView.findViewById(R.id.addAddressViewTitle);
        EditText addressEditText = addAddressView.findViewById(R.id.addAddressViewAddress);
        EditText cityEditText = addAddressView.findViewById(R.id.addAddressViewCity);
        EditText stateEditText = addAddressView.findViewById(R.id.addAddressViewState);
        EditText zipEditText = addAddressView.findViewById(R.id.addAddressViewZip);

        if (titleEditText.getText().toString().equalsIgnoreCase("") ||
                addressEditText.getText().toString().equalsIgnoreCase("") ||
                cityEditText.getText().toString().equalsIgnoreCase("") ||
                stateEditText.getText().toString().equalsIgnoreCase("") ||
                zipEditText.getText().toString().equalsIgnoreCase("")) {
            return false;
        }
        return true;
    }

    private void saveAddress(final Dialog dialog) {
        // The connection is checked again because time may have passed during the asynchronous zip
        // check.
        if (!Utils.hasInternetConnection(this)) {
            return;
        }
        showLoading();
        EditText titleEditText = addAddressView.findViewById(R.id.addAddressViewTitle);
        EditText addressEditText = addAddressView.findViewById(R.id.addAddressViewAddress);
        EditText cityEditText = addAddressView.findViewById(R.id.addAddressViewCity);
        EditText stateEditText = addAddressView.findViewById(R.id.addAddressViewState);
        EditText zipEditText = addAddressView.findViewById(R.id.addAddressViewZip);

        // The arguments go in the order title, address, city, state, zip.
        UserWs.addAddress(titleEditText.getText().toString(), addressEditText.getText().toString(),
                cityEditText.getText().toString(), stateEditText.getText().toString(),
                zipEditText.getText().toString(), new Interfaces.SuccessInterface() {
                    @Override
                    public void callback(Boolean success) {
                        // On failure the dialog stays open, so the typed values are kept for
                        // another try.
                        if (!success) {
                            stopLoading();
                            errorMessage("There was an error adding your address");
                        } else {
                            // Update
                            Manager.shared().updateAddresses(new Interfaces.EmptyInterface() {
                                @Override
                                public void callback() {
                                    stopLoading();
                                    successMessage("Address added");
                                    // Takes the last entry of the refreshed list as the new
                                    // billing address. If the list is null or empty, the earlier
                                    // choice remains.
                                    ArrayList<Address> addresses = Manager.shared().getAddresses();
                                    if (addresses != null && addresses.size() > 0) {
                                        setBillingAddress(addresses.get(addresses.size() - 1));
                                    }
                                    dialog.dismiss();
                                    addAddressView = null;
                                }
                            });
                        }
                    }
                });
    }
    /**
     * Non-null only while the add-address form is open. The save, validation, zip-error and
     * state-picker code all read fields through it.
     */
    private View addAddressView;

    private void showAddressStatesList() {
        if (addAddressView == null) {
            return;
        }
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Please select your state");

        // Uses the platform's single-choice row layout. Utils fills in the state names.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        Utils.fillArrayWithStates(arrayAdapter);

        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Choosing an item closes the list and writes the state's name into the form's state
        // field.
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String stateName = arrayAdapter.getItem(which);
                // The add-address form may have been closed while the picker was showing, so the
                // field is checked before writing.
                if (addAddressView != null) {
                    EditText editText = addAddressView.findViewById(R.id.addAddressViewState);
                    editText.setText(stateName);
                }
            }
        });
        builderSingle.show();
    }

    private void nextAction() {
        // Validate that the name is not empty, and we have a card selected
        // Prompt the alert with the Cvc number
        // Go to next activity
        final EditText nameEditText = findViewById(R.id.billingNameEditText);
        if (nameEditText.getText().toString().equalsIgnoreCase("")) {
            errorMessage("Please enter the billing name");
            return;
        }

        if (selectedCard == null) {
            errorMessage("Please select your card to pay");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A plain EditText with no input type set, so any characters can be typed as the CVC.
        final EditText cvcEditText = new EditText(this);

        builder.setMessage("Please insert your card CVC to continue");
        builder.setView(cvcEditText);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String cvc = cvcEditText.getText().toString();
                // Any non-empty text is accepted. When the text is empty, the alert has already
                // closed, so the user must tap Next again.
                if (cvc.length() > 0) {
                    // All four values are stored in the singleton before the next activity starts.
                    // This activity is not finished, so Back returns to it.
                    AddServiceManager.shared().setBillingAddress(billingAddress);
                    AddServiceManager.shared().setSelectedCard(selectedCard);
                    AddServiceManager.shared().setCvc(cvc);
                    AddServiceManager.shared().setBillingName(nameEditText.getText().toString());

                    // Go to next step
                    startActivity(new Intent(ServiceBillingActivity.this, ServiceResumeActivity.class));
                } else {
                    errorMessage("Please insert your CVC number");
                }
            }
        });
        // An empty listener, so the button only closes the alert.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_billing);

        // The title marks this screen's place in the multi-step add-service flow.
        setTitle("Step 4");

        hideKeyboard();

        Button nextButton = findViewById(R.id.billingNextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        Button addressButton = findViewById(R.id.serviceBillingAddressButton);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressAction();
            }
        });

        Button addAddressButton = findViewById(R.id.billingNewAddressButton);
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddressAction();
            }
        });

        Button addCardButton = findViewById(R.id.billingNewCardButton);
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCard();
            }
        });

        // Get all Credit Cards, set recyclerview with their value
        cards = Manager.shared().getCards();
        setCardList();

        // Use the first saved address as billing address
        final ArrayList<Address> addresses = Manager.shared().getAddresses();
        // Defaults the billing address to the first cached address. If none are cached,
        // billingAddress stays null until the user chooses or adds one.
        if (addresses != null && addresses.size() > 0) {
            setBillingAddress(addresses.get(0));
        }

    }




}
