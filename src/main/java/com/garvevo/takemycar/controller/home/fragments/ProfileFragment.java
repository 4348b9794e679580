/*
 * Shows the user's profile as one scrolling list: a header with name and email, then saved
 * addresses, cars and payment cards. Each section has an add button, and each row has edit or
 * delete controls. buildView clears the layout and re-inflates every row from the lists held by
 * Manager.shared(), and each successful add, edit or delete ends by calling it again. The four
 * form View fields double as open-dialog flags: a form opens only while its field is null, and
 * cancel or success clears it. Server calls go through callback-based web service classes,
 * bracketed by the HomeActivity loading overlay.
 */
package com.garvevo.takemycar.controller.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.model.network.car.CarWs;
import com.garvevo.takemycar.model.network.card.Card;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.network.user.UserWs;
import com.garvevo.takemycar.model.network.zipvalidator.ZipValidator;
import com.garvevo.takemycar.model.objects.Address;
import com.garvevo.takemycar.model.objects.Car;
import com.garvevo.takemycar.model.objects.CarMake;
import com.garvevo.takemycar.model.objects.CarModel;
import com.garvevo.takemycar.model.objects.CreditCard;
import com.garvevo.takemycar.model.utils.Configuration;
import com.garvevo.takemycar.model.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Must be attached to a HomeActivity. Nearly every handler casts getActivity() to it for the
 * loading overlay, messages and keyboard hiding, so hosting the fragment in another activity fails
 * with a ClassCastException at the first such call.
 */
public class ProfileFragment extends Fragment {

    /**
     * Container that buildView empties and refills. It is set only in onViewCreated, so buildView
     * must not run before that or it dereferences null.
     */
    private LinearLayout baseLayout;
    //Views
    private View addAddressView;
    /**
     * Inflated car form shared by the add and edit flows, and likewise the address form above it
     * for adding and editing addresses. While it is non-null neither showAddCar nor editCar opens
     * a second form. addCar, updateCarFinalStep, both pickers and onActivityResult read their
     * fields from whichever car form is currently open.
     */
    private View addCarView;
    /**
     * Card form; it is only ever used for adding, since card rows offer delete but no edit.
     * addNewCard and areCardFieldValid both treat null as "no form open" and return without doing
     * anything.
     */
    private View addCardView;
    /**
     * Profile form. areProfileFieldsValid and updateProfile dereference it without a null check,
     * so they rely on being called only from the save button of an open form.
     */
    private View editProfileView;
    //Data
    private CarMake selectedCarMake;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay public and take no arguments.
     */
    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself;
        // passing container still lets the layout's root parameters be resolved against it.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view produced by onCreateView, the same one passed in as view. The
        // null check keeps buildView from running without baseLayout being set.
        View principalView = getView();
        if (principalView != null) {
            baseLayout = (LinearLayout) principalView.findViewById(R.id.profileLinearLayout);

            /** Build the profile view **/
            buildView();
        }
    }

    /**
     * PRIVATE METHODS
     **/

    private void addCar(final Dialog dialog) {
        // Reads the six car fields, including the damage report that areAddCarFieldsValid does not
        // require, and creates the car. The picture, if any, is sent afterwards in a second call
        // keyed by the carId the server returns. Without a connection nothing happens and no
        // message is shown.
        if (Utils.hasInternetConnection(getActivity())) {
            ((HomeActivity) getActivity()).showLoading();

            //Obtain values
            EditText makeEt = addCarView.findViewById(R.id.addCarViewMakeEt);
            EditText modelEt = addCarView.findViewById(R.id.addCarViewModelEt);
            EditText plateEt = addCarView.findViewById(R.id.addCarViewPlateEt);
            EditText yearEt = addCarView.findViewById(R.id.addCarViewYearEt);
            EditText colorEt = addCarView.findViewById(R.id.addCarViewColorEt);
            final EditText damageReportEt = addCarView.findViewById(R.id.addCarViewDamageReportEt);

            // Field texts are sent as they stand, in the order make, model, plate, year, colour,
            // damage report. Make and model hold whatever the pickers or the user last put there.
            CarWs.addNewCar(makeEt.getText().toString(), modelEt.getText().toString(), plateEt.getText().toString(), yearEt
                    .getText().toString(), colorEt.getText().toString(), damageReportEt.getText().toString(), new Interfaces
                    .AddCarInterface() {
                @Override
                public void callback(Boolean success, String carId) {
                    // A fragment that has left its activity meanwhile skips the messages and the
                    // rows, but a picked photo is still sent.
                    if (!success) {
                        // On failure the form stays open with its input and addCarView stays set,
                        // so the user can correct the fields and press save again.
                        if (getActivity() == null) return;
                        ((HomeActivity) getActivity()).stopLoading();
                        ((HomeActivity) getActivity()).errorMessage("There was an error adding your car");
                    } else {
                        //Add the images
                        ImageView carImageView = addCarView.findViewById(R.id.addCarViewCarImage);
                        // A null drawable means the image view holds nothing, which finishes the
                        // flow at once. Otherwise the picture is re-encoded and uploaded before
                        // the dialog closes, so the loading overlay covers both calls.
                        BitmapDrawable drawable = (BitmapDrawable) carImageView.getDrawable();
                        if (drawable == null) {
                            if (getActivity() == null) return;
                            ((HomeActivity) getActivity()).stopLoading();
                            ((HomeActivity) getActivity()).successMessage("Car added");
                            // dismiss() does not fire the OnCancelListener, so addCarView is
                            // cleared by hand here, letting the add button open a fresh form.
                            // buildView then redraws the list from what Manager currently holds.
                            dialog.dismiss();
                            addCarView = null;
                            buildView();
                        } else {
                            try {
                                Bitmap bitmap = drawable.getBitmap();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument 100 has no effect; the
                                // full bitmap is written into the in-memory stream and copied out
                                // as bytes.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] b = baos.toByteArray();
                                // Base64.DEFAULT wraps the output with line breaks every 76
                                // characters. The wrapped string is passed to addCarPhoto
                                // unchanged.
                                String image = Base64.encodeToString(b, Base64.DEFAULT);
                                CarWs.addCarPhoto(carId, image, new Interfaces.SuccessInterface() {
                                    @Override
                                    public void callback(Boolean success) {
                                        // The upload's success flag is not read. The car record
                                        // already exists at this point, so the flow reports "Car
                                        // added" and closes the form whatever the photo result.
                                        if (getActivity() == null) return;
                                        ((HomeActivity) getActivity()).stopLoading();
                                        ((HomeActivity) getActivity()).successMessage("Car added");
                                        dialog.dismiss();
                                        addCarView = null;
                                        buildView();
                                    }
                                });
                            } catch (Exception ex) {
                                //The image could not be sent
                                if (getActivity() == null) return;
                                ((HomeActivity) getActivity()).stopLoading();
                                ((HomeActivity) getActivity()).successMessage("Car added");
                                // Any exception while reading the bitmap, encoding it or starting
                                // the upload is treated the same as a finished add, since the car
                                // itself was already created.
                                dialog.dismiss();
                                addCarView = null;
                                buildView();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the keyboard, then re-checks the three card fields before sending them, so a caller
     * other than the save button still cannot submit empty fields. Without a connection nothing is
     * sent and no message appears.
     */
    private void addNewCard(final Dialog dialog) {
        ((HomeActivity) getActivity()).hideKeyboard();
        // A null form means the dialog is already gone, and the call does nothing.
        if (addCardView != null) {
            //First we check if all the fields are valid
            if (!areCardFieldValid()) {
                ((HomeActivity) getActivity()).errorMessage("Please fill all the fields");
            } else {
                //Validate the information
                if (Utils.hasInternetConnection(getActivity())) {
                    ((HomeActivity) getActivity()).showLoading();

                    EditText cardNumberEt = addCardView.findViewById(R.id.addCardViewCardNumber);
                    EditText expirationEt = addCardView.findViewById(R.id.addCardViewExpiration);
                    EditText cardNameEt = addCardView.findViewById(R.id.addCardViewCardName);

                    // The arguments go as number, holder name, expiration, which is not the order
                    // the fields are read in. The callback carries a success flag and an optional
                    // server message.
                    Card.addNew(cardNumberEt.getText().toString(), cardNameEt.getText().toString(), expirationEt.getText()
                            .toString(), new Interfaces.LoginUserInterface() {
                        @Override
                        public void callback(Boolean success, String message) {
                            if (getActivity() == null) return;
                            ((HomeActivity) getActivity()).stopLoading();
                            if (!success) {
                                // A server message, when present, is shown as is; only a null
                                // message falls back to the generic text. The form stays open on
                                // failure.
                                if (message == null) {
                                    message = "There was an error inserting your card";
                                }
                                ((HomeActivity) getActivity()).errorMessage(message);
                            } else {
                                ((HomeActivity) getActivity()).successMessage("Card Added");
                                // The success path closes the form, frees addCardView for the next
                                // add and redraws the card section from Manager's current list.
                                dialog.dismiss();
                                addCardView = null;
                                buildView();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * True only when the address form is open and all five fields are non-empty. equalsIgnoreCase
     * against an empty string matches only the empty string, so a field of just spaces counts as
     * filled. The zip is checked here only for presence; its validity is decided later by
     * ZipValidator.
     */
    private boolean areAddAddressFieldsValid() {
        if (addAddressView != null) {
            //Obtain the values
            EditText titleEt = addAddressView.findViewById(R.id.addAddressViewTitle);
            EditText addressEt = addAddressView.findViewById(R.id.addAddressViewAddress);
            EditText cityEt = addAddressView.findViewById(R.id.addAddressViewCity);
            EditText stateEt = addAddressView.findViewById(R.id.addAddressViewState);
            EditText zipEt = addAddressView.findViewById(R.id.addAddressViewZip);

            //Return if every field is correct
            return !titleEt.getText().toString().equalsIgnoreCase("") && !addressEt.getText().toString()
                    .equalsIgnoreCase("") && !cityEt.getText().toString()
                    .equalsIgnoreCase("") && !stateEt.getText().toString()
                    .equalsIgnoreCase("") && !zipEt.getText().toString().equalsIgnoreCase("");
        } else {
            return false;
        }
    }

    /**
     * Same rule for the car form over make, model, plate, year and colour. The damage report and
     * the picture are optional and are not checked. A closed form (null field) yields false.
     */
    private boolean areAddCarFieldsValid() {
        if (addCarView != null) {
            //Obtain values
            EditText makeEt = addCarView.findViewById(R.id.addCarViewMakeEt);
            EditText modelEt = addCarView.findViewById(R.id.addCarViewModelEt);
            EditText plateEt = addCarView.findViewById(R.id.addCarViewPlateEt);
            EditText yearEt = addCarView.findViewById(R.id.addCarViewYearEt);
            EditText colorEt = addCarView.findViewById(R.id.addCarViewColorEt);

            //Return if every field is correct
            return !makeEt.getText().toString().equalsIgnoreCase("") && !modelEt
                    .getText()
                    .toString().equalsIgnoreCase("") && !plateEt.getText().toString().equalsIgnoreCase("") && !yearEt
                    .getText()
                    .toString().equalsIgnoreCase("") && !colorEt.getText().toString().equalsIgnoreCase("");
        } else {
            return false;
        }
    }

    /**
     * Same rule for the card's number, expiration and holder name. Format is not checked here: "1"
     * as a number passes and is left for the server to accept or reject.
     */
    private boolean areCardFieldValid() {
        if (addCardView != null) {
            //Obtain the values of the fields
            EditText cardNumberEt = addCardView.findViewById(R.id.addCardViewCardNumber);
            EditText expirationEt = addCardView.findViewById(R.id.addCardViewExpiration);
            EditText cardNameEt = addCardView.findViewById(R.id.addCardViewCardName);

            //If all the fields are not empty then return true. False on the contrary
            return !cardNumberEt.getText().toString().equalsIgnoreCase("") && !expirationEt.getText().toString()
                    .equalsIgnoreCase("") && !cardNameEt
                    .getText().toString().equalsIgnoreCase("");
        } else {
            return false;
        }

    }

    /**
     * Has no null guard, unlike the other checks, because only the save button of an open profile
     * form calls it. Name, email and phone must be non-empty; the password fields are checked
     * separately by the caller.
     */
    private boolean areProfileFieldsValid() {
        //Here I take the views
        EditText nameEt = editProfileView.findViewById(R.id.editProfileUserName);
        EditText emailEt = editProfileView.findViewById(R.id.editProfileUserEmail);
        EditText phoneEt = editProfileView.findViewById(R.id.editProfileUserPhone);

        //Here I validate
        return !nameEt.getText().toString().equalsIgnoreCase("") && !emailEt.getText().toString().equalsIgnoreCase("") && !phoneEt
                .getText().toString().equalsIgnoreCase("");
    }

    /**
     * Rebuilds the whole list in a fixed order: profile header, address rows, car header, car
     * rows, card header, card rows. The add-address button sits in the profile header. Lists are
     * read from Manager on every call, so the screen shows whatever Manager holds at that moment.
     * A null list leaves its section with only its header.
     */
    private void buildView() {
        //First we remove all the views from the layout
        baseLayout.removeAllViews();

        // Rows are inflated with a null parent, so the XML root layout parameters are dropped.
        // addView then gives each row default parameters from the vertical LinearLayout.
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        //We add the first view which consist on basic information from the user, name and email
        View profileHeader = layoutInflater.inflate(R.layout.profile_items_top_header, null, false);
        // Reads the user from Manager, which must be non-null by the time the profile is drawn.
        configureProfileHeaderView(profileHeader);
        baseLayout.addView(profileHeader);
        // A new listener is attached on every rebuild, since the header view itself is new each
        // time.
        Button addAddressButton = profileHeader.findViewById(R.id.profileItemAddAddress);
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddAddress();
            }
        });

        //Then we add all the addresses
        final ArrayList<Address> addresses = Manager.shared().getAddresses();
        // Each row gets its own address captured by its listeners, so edit and delete act on the
        // row that was touched.
        if (addresses != null) {
            for (final Address address : addresses) {
                View addressView = layoutInflater.inflate(R.layout.profile_items_address, null, false);
                configureAddressView(address, addressView);
                baseLayout.addView(addressView);
            }
        }

        //We add the next view which is the top segment from the cars
        View carHeader = layoutInflater.inflate(R.layout.profile_items_car_header, null, false);
        baseLayout.addView(carHeader);
        // The car header's button opens the empty car form; editing an existing car opens the same
        // form through that car's row.
        Button addNewCarButton = carHeader.findViewById(R.id.profileItemAddNewCar);
        addNewCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCar();
            }
        });

        //Then we add all the user cars
        final ArrayList<Car> cars = Manager.shared().getCars();
        // Car rows follow the order of Manager's list; a null list adds none.
        if (cars != null) {
            for (final Car car : cars) {
                View carView = layoutInflater.inflate(R.layout.profile_item_car, null, false);
                configureCarView(car, carView);
                baseLayout.addView(carView);
            }
        }


        //Here we add the top view of the credit cards with the Add button
        View cardTopHeader = layoutInflater.inflate(R.layout.profile_items_top_card, null, false);
        baseLayout.addView(cardTopHeader);
        // The card header's button opens the card form. Cards have no edit path, only add and
        // delete.
        Button addCardButton = cardTopHeader.findViewById(R.id.profileItemAddCard);
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCard();
            }
        });

        //Then we add all the cards registered by the user
        final ArrayList<CreditCard> cards = Manager.shared().getCards();
        // Card rows follow the order of Manager's list; a null list adds none.
        if (cards != null) {
            for (final CreditCard creditCard : cards) {
                View cardView = layoutInflater.inflate(R.layout.profile_item_card, null, false);
                configureCardView(creditCard, cardView);
                baseLayout.addView(cardView);
            }
        }
    }

    /**
     * Fills one address row with its title and street line and wires its delete and edit icons to
     * the given address. The final parameter is captured by both listeners.
     */
    private void configureAddressView(final Address address, View addressView) {
        //Title
        TextView titleTv = addressView.findViewById(R.id.profileItemAddressTitle);
        titleTv.setText(address.getTitle());

        //Address
        TextView addressTv = addressView.findViewById(R.id.profileItemAddressText);
        addressTv.setText(address.getAddress());

        //Here we listen to the events
        //Delete button
        ImageView deleteButton = addressView.findViewById(R.id.profileItemAddressDeleteButton);
        // A touch listener runs its action on touch events rather than on a click. Returning false
        // leaves the event unconsumed for the view's default handling.
        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // deleteAddress shows a confirmation first; nothing is removed until its Yes
                // button.
                deleteAddress(address.getAddressId());
                return false;
            }
        });

        //Edit button
        ImageView editButton = addressView.findViewById(R.id.profileItemAddressEditButton);
        editButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // editAddress opens only while addAddressView is null, so repeated touch events
                // from one gesture still produce a single form.
                editAddress(address);
                return false;
            }
        });
    }

    /**
     * Fills one car row with make, model and remote image, and wires delete and edit to this car.
     */
    private void configureCarView(final Car car, View carView) {
        //First we configure the information from the car
        final TextView carMakeTv = carView.findViewById(R.id.profileItemCarBrand);
        carMakeTv.setText(car.getMake());

        final TextView carModelTv = carView.findViewById(R.id.profileItemCarModel);
        carModelTv.setText(car.getModel());

        final ImageView carImageView = carView.findViewById(R.id.profileItemCarImage);
        try {
            //Here we set the placeholder image and then we replace it with the image obtained
            Picasso.with(getActivity()).load(car.getImage()).placeholder(R.drawable.placeholder).into(carImageView);
        } catch (Exception ex) {
            Log.e(Configuration.TAG, ex.getLocalizedMessage());
        }

        //Now we listen to the events
        //Delete car button
        ImageView deleteButton = carView.findViewById(R.id.profileItemCarDeleteButton);
        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Deletion goes through confirmDeleteCar, and only its Yes button reaches
                // deleteCar.
                confirmDeleteCar(car.getId());
                return false;
            }
        });

        //Edit Car button
        ImageView editButton = carView.findViewById(R.id.profileItemCarEditButton);
        editButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // editCar is guarded by addCarView being null, so several touch events open at
                // most one form, and none while the add-car form is open.
                editCar(car);
                return false;
            }
        });
    }

    /**
     * Fills one card row with holder, masked number and expiration, and wires the delete icon to
     * this card's id.
     */
    private void configureCardView(final CreditCard creditCard, View cardView) {
        //Name holder
        TextView cardHolder = cardView.findViewById(R.id.profileItemCardHolderName);
        cardHolder.setText(creditCard.getHolder());

        //Number
        TextView cardNumber = cardView.findViewById(R.id.profileItemCardNumber);
        String text = creditCard.getNumber();
        // Numbers longer than four characters are masked down to their last four, e.g. "12345678"
        // becomes "**** **** **** 5678". A number of four characters or fewer, such as "1234", is
        // shown unmasked. getNumber() must not be null, since length() is called on it.
        if (creditCard.getNumber().length() > 4) {
            String lastNumbers = creditCard.getNumber().substring(creditCard.getNumber().length() - 4);
            text = String.format(Locale.getDefault(), "**** **** **** %s", lastNumbers);
        }
        cardNumber.setText(text);

        //Expiration
        TextView cardExpiration = cardView.findViewById(R.id.profileItemCardExpiration);
        cardExpiration.setText(creditCard.getExpiration());

        //Card delete button
        ImageView deleteButton = cardView.findViewById(R.id.profileItemCardDeleteButton);
        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The confirmation dialog decides whether deleteCard runs.
                confirmDeleteCard(creditCard.getId());
                return false;
            }
        });
    }

    /**
     * Shows the full name and email of Manager's current user, and makes the edit image open the
     * profile form.
     */
    private void configureProfileHeaderView(View profileView) {
        //First the basic information from the user
        TextView userNameTv = profileView.findViewById(R.id.profileItemHeaderUserName);
        userNameTv.setText(Manager.shared().getUser().getFullname());

        // Both values are read when the header is built, so they only change on screen when
        // buildView runs again.
        TextView userEmailTv = profileView.findViewById(R.id.profileItemHeaderEmail);
        userEmailTv.setText(Manager.shared().getUser().getEmail());

        //Then the event to edit button
        ImageView editImage = profileView.findViewById(R.id.profileHeaderEditImage);
        editImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // editProfile opens nothing while editProfileView is set, which absorbs repeated
                // touch events.
                editProfile();
                return false;
            }
        });
    }

    /**
     * Asks before deleteCar runs. setCancelable(true) lets back or an outside tap close the alert
     * with no action. The positive button closes the alert automatically after its handler, and No
     * cancels it.
     */
    private void confirmDeleteCar(final String carId) {
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Car");
        builder.setMessage("Are you sure you want delete this car?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // deleteCar checks connectivity itself; with no connection the alert closes and
                // nothing else happens.
                deleteCar(carId);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Same confirmation pattern as for cars, leading to deleteCard on Yes.
     */
    private void confirmDeleteCard(final String cardId) {
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Card");
        builder.setMessage("Are you sure you want delete this card?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCard(cardId);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Combines the confirmation and the server call in one method, unlike the car and card
     * deletes. On success Manager's address list is refreshed through updateAddresses before the
     * rows are rebuilt. The deleted row therefore disappears only after that second round trip.
     */
    private void deleteAddress(final String addressId) {
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Address");
        builder.setMessage("Are you sure you want delete this address?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a connection the Yes button only closes the alert.
                if (Utils.hasInternetConnection(getActivity())) {
                    ((HomeActivity) getActivity()).showLoading();
                    // The loading overlay stays up across both the delete and the refresh; it is
                    // stopped in whichever callback ends the flow.
                    UserWs.deleteAddress(addressId, new Interfaces.SuccessInterface() {
                        @Override
                        public void callback(Boolean success) {
                            if (!success) {
                                if (getActivity() == null) return;
                                ((HomeActivity) getActivity()).stopLoading();
                                ((HomeActivity) getActivity()).errorMessage("There was an error deleting the address");
                            } else {
                                //First we update the addresses in memory
                                Manager.shared().updateAddresses(new Interfaces.EmptyInterface() {
                                    @Override
                                    public void callback() {
                                        if (getActivity() == null) return;
                                        ((HomeActivity) getActivity()).stopLoading();
                                        ((HomeActivity) getActivity()).successMessage("Address");
                                        // Rebuilding after the refresh makes the address section
                                        // show the list Manager now holds.
                                        buildView();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Called only from the Yes button of confirmCarDelete's alert. It deletes through CarWs,
     * refreshes Manager's car list, then rebuilds. Without a connection it does nothing.
     */
    private void deleteCar(String carId) {
        if (Utils.hasInternetConnection(getActivity())) {
            ((HomeActivity) getActivity()).showLoading();
            CarWs.delete(carId, new Interfaces.SuccessInterface() {
                @Override
                public void callback(Boolean success) {
                    if (!success) {
                        //Hide the view
                        if (getActivity() == null) return;
                        ((HomeActivity) getActivity()).stopLoading();

                        //Show the error message
                        ((HomeActivity) getActivity()).errorMessage("There was an error deleting the car");
                    } else {
                        //First we update the cars in memory
                        Manager.shared().updateCars(new Interfaces.EmptyInterface() {
                            @Override
                            public void callback() {
                                //Hide the view
                                if (getActivity() == null) return;
                                ((HomeActivity) getActivity()).stopLoading();

                                //Show success message
                                ((HomeActivity) getActivity()).successMessage("Car deleted");

                                //Rebuild the view
                                buildView();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Card counterpart of deleteCar: delete, refresh Manager's cards, rebuild, with the overlay
     * covering both calls.
     */
    private void deleteCard(String cardId) {
        if (Utils.hasInternetConnection(getActivity())) {
            //First we show the loading view
            ((HomeActivity) getActivity()).showLoading();

            // On failure the rows are left as they were and only the error message appears.
            Card.deleteCard(cardId, new Interfaces.SuccessInterface() {
                @Override
                public void callback(Boolean success) {
                    if (!success) {
                        //We hide the loading view
                        if (getActivity() == null) return;
                        ((HomeActivity) getActivity()).stopLoading();

                        //We show the error message
                        ((HomeActivity) getActivity()).errorMessage("There was an error deleting your card");
                    } else {
                        //First we update the cards in memory
                        Manager.shared().updateCards(new Interfaces.EmptyInterface() {
                            @Override
                            public void callback() {
                                //We hide the loading view
                                if (getActivity() == null) return;
                                ((HomeActivity) getActivity()).stopLoading();

                                //We show success message
                                ((HomeActivity) getActivity()).successMessage("Card deleted");

                                //We rebuild view
                                buildView();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Reuses the add-address form, pre-filled from the given address. Its save path checks the zip
     * and then calls UserWs.updateAddress with the address id, instead of going through
     * saveAddress. It shares addAddressView with showAddAddress, so only one address form exists
     * at a time.
     */
    private void editAddress(final Address address) {
        if (addAddressView == null) {
            //We configure the view
            addAddressView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_add_address, null, false);

            //We hide the zip error layout
            LinearLayout zipErrorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
            // INVISIBLE rather than GONE keeps the error row's space reserved, so showing it later
            // does not shift the form fields.
            zipErrorLayout.setVisibility(View.INVISIBLE);

            //Then we inflate the dialog
            final Dialog dialog = new Dialog(getActivity());
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The dialog is sized as a fraction of the screen, truncated to int: 90% of the width
            // and 52% of the height. On a 1080x1920 screen that gives 972x998 pixels, since 1920 *
            // 0.52 = 998.4.
            float width = displaymetrics.widthPixels * 0.9F;
            float height = displaymetrics.heightPixels * 0.52F;

            // requestWindowFeature must come before setContentView; Android refuses feature
            // requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addAddressView);
            dialog.getWindow().setLayout((int) width, (int) height);

            //Finally we show the dialog
            dialog.show();

            //Here we listen to the events
            //Cancel button
            Button cancelButton = addAddressView.findViewById(R.id.addAddressViewCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel dismisses rather than cancels, so the OnCancelListener below does not
                    // run and the field is cleared here.
                    dialog.dismiss();
                    addAddressView = null;
                }
            });
            // Back or an outside tap cancels the dialog, and this listener clears the field for
            // those exits. The buttons clear it themselves.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addAddressView = null;
                }
            });

            // Fields are filled after the dialog is shown. Any exception while filling is logged,
            // and the fields not yet set stay empty.
            try {
                //Obtain the fields
                EditText titleEt = addAddressView.findViewById(R.id.addAddressViewTitle);
                EditText addressEt = addAddressView.findViewById(R.id.addAddressViewAddress);
                EditText cityEt = addAddressView.findViewById(R.id.addAddressViewCity);
                EditText stateEt = addAddressView.findViewById(R.id.addAddressViewState);
                EditText zipEt = addAddressView.findViewById(R.id.addAddressViewZip);

                //Put the information
                titleEt.setText(address.getTitle());
                addressEt.setText(address.getAddress());
                cityEt.setText(address.getCity());
                stateEt.setText(address.getState());
                zipEt.setText(address.getZipCode());
            } catch (Exception ex) {
                Log.e(Configuration.TAG, ex.getLocalizedMessage());
            }

            //Add button
            Button saveButton = addAddressView.findViewById(R.id.addAddressViewSaveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //We hide the zip error layout
                    LinearLayout zipErrorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
                    zipErrorLayout.setVisibility(View.INVISIBLE);

                    //First we validate the fields if they are valid
                    if (!areAddAddressFieldsValid()) {
                        ((HomeActivity) getActivity()).errorMessage("Please fill all the fields");
                    } else {
                        //Here we validate the Zip code
                        if (Utils.hasInternetConnection(getActivity())) {
                            //First we get the information from zip code
                            final EditText zipEt = addAddressView.findViewById(R.id.addAddressViewZip);
                            ((HomeActivity) getActivity()).showLoading();
                            // zipEt is read again inside the update call, so the value sent is the
                            // field's content when the zip check returns.
                            ZipValidator.validateZip(zipEt.getText().toString(), new Interfaces.SuccessInterface() {
                                @Override
                                public void callback(Boolean success) {
                                    // On a rejected zip the form stays open and the error row
                                    // appears. The overlay is stopped here because no update call
                                    // follows.
                                    if (!success) {
                                        //Then the zip code was not valid
                                        //First we stop the loading view
                                        if (getActivity() == null) return;
                                        ((HomeActivity) getActivity()).stopLoading();

                                        //Then we show the zip code error
                                        LinearLayout zipErrorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
                                        zipErrorLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        //Zip code valid, proceed to save the address with the entered values
                                        EditText titleEt = addAddressView.findViewById(R.id.addAddressViewTitle);
                                        EditText addressEt = addAddressView.findViewById(R.id.addAddressViewAddress);
                                        EditText cityEt = addAddressView.findViewById(R.id.addAddressViewCity);
                                        EditText stateEt = addAddressView.findViewById(R.id.addAddressViewState);
                                        // In this path the overlay stays on across the zip check
                                        // and the update, and is stopped only in the inner
                                        // callback.
                                        UserWs.updateAddress(address.getAddressId(), titleEt.getText().toString(), addressEt.getText().toString(), cityEt
                                                .getText().toString(), stateEt.getText().toString(), zipEt.getText().toString(), new Interfaces.SuccessInterface() {
                                            @Override
                                            public void callback(Boolean success) {
                                                // Both outcomes stop the overlay. On failure the
                                                // form stays open with its input for another try.
                                                if (getActivity() == null) return;
                                                ((HomeActivity) getActivity()).stopLoading();
                                                if (!success) {
                                                    ((HomeActivity) getActivity()).errorMessage("Error updating address");
                                                } else {
                                                    dialog.dismiss();
                                                    addAddressView = null;
                                                    ((HomeActivity) getActivity()).successMessage("Address updated");

                                                    // The dialog is already closed and addAddressView
                                                    // cleared at this point. Once the Manager refresh
                                                    // completes, the rows are rebuilt from it.
                                                    Manager.shared().updateAddresses(new Interfaces.EmptyInterface() {
                                                        @Override
                                                        public void callback() {
                                                            // The log line runs even when the fragment has left
                                                            // its activity; only buildView is skipped then.
                                                            Log.i(Configuration.TAG, "Updated addresses");
                                                            if (getActivity() == null) return;
                                                            buildView();
                                                        }
                                                    });
                                                }
                                            }
                                        });

                                    }
                                }
                            });
                        }
                    }
                }
            });

            //State field
            EditText edittext = addAddressView.findViewById(R.id.addAddressViewState);
            // The state field opens a list picker on click. hideKeyboard first closes any soft
            // keyboard the tap raised.
            edittext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity) getActivity()).hideKeyboard();
                    showAddressStatesList();
                }
            });
        }
    }

    /**
     * Opens the shared car form pre-filled from the car and saves through updateCarFinalStep with
     * that car's id. The make, model and picture controls behave as in showAddCar. Here the fields
     * are filled before the dialog is shown.
     */
    private void editCar(final Car car) {
        if (addCarView == null) {
            //Here we assign the view
            addCarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_add_car, null, false);

            //Now we show the screen
            final Dialog dialog = new Dialog(getActivity());
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            float width = displaymetrics.widthPixels * 0.9F;
            // 90% of the width and 58% of the height; on a 1080x1920 screen that is 972x1113
            // pixels, since 1920 * 0.58 = 1113.6.
            float height = displaymetrics.heightPixels * 0.58F;

            //Add the information
            try {
                //Obtain the fields
                EditText makeEt = addCarView.findViewById(R.id.addCarViewMakeEt);
                EditText modelEt = addCarView.findViewById(R.id.addCarViewModelEt);
                EditText plateEt = addCarView.findViewById(R.id.addCarViewPlateEt);
                EditText yearEt = addCarView.findViewById(R.id.addCarViewYearEt);
                EditText colorEt = addCarView.findViewById(R.id.addCarViewColorEt);

                //Add the information
                makeEt.setText(car.getMake());
                modelEt.setText(car.getModel());
                plateEt.setText(car.getPlate());
                yearEt.setText(car.getYear());
                colorEt.setText(car.getColor());
            } catch (Exception ex) {
                // A failure while filling is logged, and the form still opens with whatever was
                // set.
                Log.e(Configuration.TAG, ex.getLocalizedMessage());
            }

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addCarView);
            dialog.getWindow().setLayout((int) width, (int) height);

            //Now we show the screen
            dialog.show();

            //Here we listen to the events
            //Cancel button
            Button cancelButton = addCarView.findViewById(R.id.addCarViewCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancel dismisses, which does not fire the cancel listener, so the field is
                    // cleared here as well.
                    addCarView = null;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addCarView = null;
                }
            });

            //Save car button
            Button saveButton = addCarView.findViewById(R.id.addCarViewSaveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //I validate if all the fields are valid
                    if (!areAddCarFieldsValid()) {
                        ((HomeActivity) getActivity()).errorMessage("Please fill all the fields");
                    } else {
                        // The id comes from the car this form was opened for, so the update
                        // targets that record.
                        updateCarFinalStep(dialog, car.getId());
                    }
                }
            });

            //Car make button
            EditText makeEt = addCarView.findViewById(R.id.addCarViewMakeEt);
            makeEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the make field fetches the list of makes and replaces the typed text
                    // with the chosen name.
                    showCarMakeDialog();
                }
            });

            //Car model button
            EditText modelEt = addCarView.findViewById(R.id.addCarViewModelEt);
            modelEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //First I verify if the car make is not null
                    if (selectedCarMake == null) {
                        ((HomeActivity) getActivity()).errorMessage("Please select first the car Maker");
                    } else {
                        //Then I show the models
                        showCarModelDialog();
                    }
                }
            });

            //Car Image fields
            Button addImageButton = addCarView.findViewById(R.id.addCarUploadImageButton);
            addImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen picture lands in the form's image view through onActivityResult.
                    // It is uploaded when the car is saved.
                    showSelectCarPicture();
                }
            });
        }
    }

    /**
     * Opens the profile form pre-filled with name, email and contact from Manager's user. The
     * password fields start empty, and left blank they keep the password out of the update.
     */
    private void editProfile() {
        if (editProfileView == null) {
            //Here we assign the view
            editProfileView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_edit_profile, null, false);

            //Add the information
            EditText nameEt = editProfileView.findViewById(R.id.editProfileUserName);
            EditText emailEt = editProfileView.findViewById(R.id.editProfileUserEmail);
            EditText phoneEt = editProfileView.findViewById(R.id.editProfileUserPhone);
            //Add values
            nameEt.setText(Manager.shared().getUser().getFullname());
            emailEt.setText(Manager.shared().getUser().getEmail());
            phoneEt.setText(Manager.shared().getUser().getContact());

            //Now we show the screen
            final Dialog dialog = new Dialog(getActivity());
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            float width = displaymetrics.widthPixels * 0.9F;
            // 90% of the width and 70% of the height; on a 1080x1920 screen that is 972x1344
            // pixels.
            float height = displaymetrics.heightPixels * 0.7F;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(editProfileView);
            dialog.getWindow().setLayout((int) width, (int) height);

            //Now we show the screen
            dialog.show();

            //Here we listen to the events
            //Cancel button
            Button cancelButton = editProfileView.findViewById(R.id.editProfileUserCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cleared after dismiss, which does not trigger the cancel listener, so the
                    // edit image can open a fresh form.
                    editProfileView = null;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    editProfileView = null;
                }
            });

            //Save profile button
            Button saveButton = editProfileView.findViewById(R.id.editProfileUserSaveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Validate the if the fields are correct and if the password are equals
                    if (!areProfileFieldsValid()) {
                        ((HomeActivity) getActivity()).errorMessage("Please fill all the fields");
                    } else {
                        //Validate the passwords

                        //Here I take the views
                        EditText passwordEt = editProfileView.findViewById(R.id.editProfileUsePassword);
                        EditText confirmPassword = editProfileView.findViewById(R.id.editProfileUserConfirmPassword);

                        //If I entered any password then we check if the passwords are both equals
                        if (!passwordEt.getText().toString().equalsIgnoreCase("")) {
                            if (!passwordEt.getText().toString().equals(confirmPassword.getText().toString())) {
                                ((HomeActivity) getActivity()).errorMessage("The passwords are not equals");
                            } else {
                                updateProfile(dialog);
                            }
                        } else {
                            updateProfile(dialog);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the five address fields to UserWs.addAddress. It is reached from the add form only
     * after ZipValidator has accepted the zip, and addAddressView must still be set. On success it
     * closes the form, clears the field and rebuilds from Manager's current address list.
     */
    private void saveAddress(Dialog dialog) {
        if (Utils.hasInternetConnection(getActivity())) {
            ((HomeActivity) getActivity()).showLoading();
            //First we obtain the values
            EditText titleEt = addAddressView.findViewById(R.id.addAddressViewTitle);
            EditText addressEt = addAddressView.findViewById(R.id.addAddressViewAddress);
            EditText cityEt = addAddressView.findViewById(R.id.addAddressViewCity);
            EditText stateEt = addAddressView.findViewById(R.id.addAddressViewState);
            EditText zipEt = addAddressView.findViewById(R.id.addAddressViewZip);

            //Now we save the address
            UserWs.addAddress(titleEt.getText().toString(), addressEt.getText().toString(), cityEt.getText().toString(), stateEt.getText()
                    .toString(), zipEt.getText().toString(), new Interfaces.SuccessInterface() {
                @Override
                public void callback(Boolean success) {
                    // Both outcomes stop the overlay. A failed add leaves the form open with its
                    // input.
                    if (getActivity() == null) return;
                    ((HomeActivity) getActivity()).stopLoading();
                    if (!success) {
                        ((HomeActivity) getActivity()).errorMessage("There was an error adding your address");
                    } else {
                        ((HomeActivity) getActivity()).successMessage("Address added");
                        dialog.dismiss();
                        //Empty the view
                        addAddressView = null;
                        //Rebuild the view
                        buildView();
                    }
                }
            });
        }
    }

    /**
     * Inflates an empty address form and wires its cancel, save and state controls. Save first
     * checks that all fields are filled, then asks ZipValidator about the zip, then calls
     * saveAddress.
     */
    private void showAddAddress() {
        if (addAddressView == null) {
            //We configure the view
            addAddressView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_add_address, null, false);

            //We hide the zip error layout
            LinearLayout zipErrorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
            zipErrorLayout.setVisibility(View.INVISIBLE);

            //Then we inflate the dialog
            final Dialog dialog = new Dialog(getActivity());
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            float width = displaymetrics.widthPixels * 0.9F;
            // Same sizing as the edit form, so adding and editing an address look identical.
            float height = displaymetrics.heightPixels * 0.52F;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addAddressView);
            dialog.getWindow().setLayout((int) width, (int) height);

            //Finally we show the dialog
            dialog.show();

            //Here we listen to the events
            //Cancel button
            Button cancelButton = addAddressView.findViewById(R.id.addAddressViewCancelButton);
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

            //Add button
            Button saveButton = addAddressView.findViewById(R.id.addAddressViewSaveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //We hide the zip error layout
                    LinearLayout zipErrorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
                    zipErrorLayout.setVisibility(View.INVISIBLE);

                    //First we validate the fields if they are valid
                    if (!areAddAddressFieldsValid()) {
                        ((HomeActivity) getActivity()).errorMessage("Please fill all the fields");
                    } else {
                        //Here we validate the Zip code
                        if (Utils.hasInternetConnection(getActivity())) {
                            //First we get the information from zip code
                            final EditText zipEt = addAddressView.findViewById(R.id.addAddressViewZip);
                            ((HomeActivity) getActivity()).showLoading();
                            // Here the overlay is stopped before branching, and saveAddress shows
                            // it again for its own call.
                            ZipValidator.validateZip(zipEt.getText().toString(), new Interfaces.SuccessInterface() {
                                @Override
                                public void callback(Boolean success) {
                                    //Stop loading view
                                    if (getActivity() == null) return;
                                    ((HomeActivity) getActivity()).stopLoading();

                                    // A rejected zip shows the error row and keeps the form open;
                                    // nothing is saved.
                                    if (!success) {
                                        //Then the zip code was not valid
                                        //Then we show the zip code error
                                        LinearLayout zipErrorLayout = addAddressView.findViewById(R.id.addAddressViewZipErrorLayout);
                                        zipErrorLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        //Zip code valid, proceed to save the address
                                        saveAddress(dialog);
                                    }
                                }
                            });
                        }
                    }
                }
            });

            //State field
            EditText edittext = addAddressView.findViewById(R.id.addAddressViewState);
            edittext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity) getActivity()).hideKeyboard();
                    showAddressStatesList();
                }
            });
        }
    }

    /**
     * Inflates an empty car form and wires its cancel, save, make, model and picture controls.
     * Save runs areAddCarFieldsValid and then addCar, which creates the car and then uploads the
     * picture.
     */
    private void showAddCar() {
        if (addCarView == null) {
            //Here we assign the view
            addCarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_add_car, null, false);

            //Now we show the screen
            final Dialog dialog = new Dialog(getActivity());
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            float width = displaymetrics.widthPixels * 0.9F;
            // 90% of the width and 58% of the height, the same as the edit-car form.
            float height = displaymetrics.heightPixels * 0.58F;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addCarView);
            dialog.getWindow().setLayout((int) width, (int) height);

            //Now we show the screen
            dialog.show();

            //Here we listen to the events
            //Cancel button
            Button cancelButton = addCarView.findViewById(R.id.addCarViewCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    addCarView = null;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Back or an outside tap clears the field so the add button can open the form
                    // again.
                    addCarView = null;
                }
            });

            //Save car button
            Button saveButton = addCarView.findViewById(R.id.addCarViewSaveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //I validate if all the fields are valid
                    if (!areAddCarFieldsValid()) {
                        ((HomeActivity) getActivity()).errorMessage("Please fill all the fields");
                    } else {
                        addCar(dialog);
                    }
                }
            });

            //Car make button
            EditText makeEt = addCarView.findViewById(R.id.addCarViewMakeEt);
            makeEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The make field acts as a button that opens the fetched list of makes.
                    showCarMakeDialog();
                }
            });

            //Car model button
            EditText modelEt = addCarView.findViewById(R.id.addCarViewModelEt);
            modelEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //First I verify if the car make is not null
                    if (selectedCarMake == null) {
                        ((HomeActivity) getActivity()).errorMessage("Please select first the car Maker");
                    } else {
                        //Then I show the models
                        showCarModelDialog();
                    }
                }
            });

            //Car Image fields
            Button addImageButton = addCarView.findViewById(R.id.addCarUploadImageButton);
            addImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectCarPicture();
                }
            });
        }
    }

    /**
     * Inflates the card form and wires cancel and save. Save checks the three fields, then calls
     * addNewCard, which checks them again before sending.
     */
    private void showAddCard() {
        if (addCardView == null) {
            //Here we assign the view
            addCardView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_add_card, null, false);

            //Now we show the screen
            final Dialog dialog = new Dialog(getActivity());
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            float width = displaymetrics.widthPixels * 0.9F;
            // 90% of the width and 45% of the height; on a 1080x1920 screen that is 972x864
            // pixels.
            float height = displaymetrics.heightPixels * 0.45F;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addCardView);
            dialog.getWindow().setLayout((int) width, (int) height);

            //Now we show the screen
            dialog.show();

            //Here we listen to the events
            //First we listen to the cancel button
            Button cancelButton = addCardView.findViewById(R.id.addCardViewCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cleared here because dismiss does not fire the cancel listener set below.
                    addCardView = null;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addCardView = null;
                }
            });

            //Then we listen to the save button
            Button saveButton = addCardView.findViewById(R.id.addCardViewSaveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //First we check if every field are valid
                    if (!areCardFieldValid()) {
                        ((HomeActivity) getActivity()).errorMessage("Please fill all the fields");
                    } else {
                        addNewCard(dialog);
                    }
                }
            });
        }
    }

    /**
     * Shows a single-choice list filled by Utils.fillArrayWithStates and writes the tapped entry
     * into the state field. It does nothing unless an address form is open.
     */
    private void showAddressStatesList() {
        if (addAddressView != null) {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

            //First we change the title
            builderSingle.setTitle("Please select your state");

            //Build the array adapter to put the information on the table
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout
                    .select_dialog_singlechoice);

            //Here I fill the array to show the options
            Utils.fillArrayWithStates(arrayAdapter);

            //Now we show the options to the user
            builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Tapping an item closes the alert automatically. addAddressView is checked again
            // because the form may have closed while the list was showing.
            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selectedState = arrayAdapter.getItem(which);
                    //Now we put the state name on the corresponding Edit text
                    if (addAddressView != null) {
                        EditText stateEt = addAddressView.findViewById(R.id.addAddressViewState);
                        stateEt.setText(selectedState);
                    }
                }
            });
            builderSingle.show();
        }
    }

    /**
     * Fetches the makes, lists their names, and on a tap writes the name into the make field. It
     * also stores the matching CarMake in selectedCarMake for the model picker. Without an open
     * car form or a connection it only hides the keyboard.
     */
    private void showCarMakeDialog() {
        ((HomeActivity) getActivity()).hideKeyboard();
        if (addCarView != null) {
            if (Utils.hasInternetConnection(getActivity())) {
                ((HomeActivity) getActivity()).showLoading();
                CarWs.getMakers(new Interfaces.GetCarMakersInterface() {
                    @Override
                    public void callback(Boolean success, final ArrayList<CarMake> makes) {
                        if (getActivity() == null) return;
                        ((HomeActivity) getActivity()).stopLoading();
                        // A null list is treated like a failed call, so the loop below never sees
                        // null.
                        if (!success || makes == null) {
                            ((HomeActivity) getActivity()).errorMessage("There was an error obtaining the car makes");
                        } else {
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

                            //First we change the title
                            builderSingle.setTitle("Please select your car maker");

                            //Build the array adapter to put the information on the table
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout
                                    .select_dialog_singlechoice);

                            //Here I fill the array to show the options
                            for (CarMake carMake : makes) {
                                arrayAdapter.add(carMake.getName());
                            }

                            //Now we show the options to the user
                            builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String selectedMakeName = arrayAdapter.getItem(which);
                                    //Now we put the car make name on the corresponding Edit text
                                    if (addCarView != null) {
                                        // The field variable is named stateEt but it holds the car
                                        // form's make field.
                                        EditText stateEt = addCarView.findViewById(R.id.addCarViewMakeEt);
                                        // A model belongs to its make, so another make clears it.
                                        if (!stateEt.getText().toString().equals(selectedMakeName))
                                            ((EditText) addCarView.findViewById(R.id.addCarViewModelEt)).setText("");
                                        stateEt.setText(selectedMakeName);

                                        //I traverse the array to find the selected car make
                                        for (CarMake carMake : makes) {
                                            if (carMake.getName().equalsIgnoreCase(selectedMakeName)) {
                                                selectedCarMake = carMake;
                                                break;
                                            }
                                        }
                                    }
                                }
                            });
                            builderSingle.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the models of selectedCarMake and writes the tapped name into the model field.
     * selectedCarMake must be non-null because its id is dereferenced; the model field's click
     * handler checks this before calling.
     */
    private void showCarModelDialog() {
        ((HomeActivity) getActivity()).hideKeyboard();
        if (addCarView != null) {
            if (Utils.hasInternetConnection(getActivity())) {
                ((HomeActivity) getActivity()).showLoading();
                CarWs.getModels(selectedCarMake.getId(), new Interfaces.GetCarModelsInterface() {
                    @Override
                    public void callback(Boolean success, final ArrayList<CarModel> list) {
                        if (getActivity() == null) return;
                        ((HomeActivity) getActivity()).stopLoading();
                        // As with makes, a null list counts as failure and no picker is shown.
                        if (!success || list == null) {
                            ((HomeActivity) getActivity()).errorMessage("There was an error obtaining the car makes");
                        } else {
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

                            //First we change the title
                            builderSingle.setTitle("Please select your car model");

                            //Build the array adapter to put the information on the table
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout
                                    .select_dialog_singlechoice);

                            //Here I fill the array to show the options
                            for (CarModel carModel : list) {
                                arrayAdapter.add(carModel.getModelName());
                            }

                            //Now we show the options to the user
                            builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String selectedCarModel = arrayAdapter.getItem(which);
                                    //Now we put the car model name on the corresponding Edit text
                                    if (addCarView != null) {
                                        EditText modelEt = addCarView.findViewById(R.id.addCarViewModelEt);
                                        modelEt.setText(selectedCarModel);
                                    }
                                }
                            });
                            builderSingle.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Offers camera or gallery. Both start an activity for result, with request codes 80 and 90
     * that onActivityResult matches to decide how to read the returned image. Started from the
     * fragment, the result comes back to this fragment's onActivityResult.
     */
    private void showSelectCarPicture() {
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select car image");
        builder.setMessage("Do you want to select image from:");
        builder.setCancelable(true);
        builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_IMAGE_CAPTURE with no output Uri returns its picture as a small bitmap
                // extra, which case 80 reads.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, 80);
            }
        });
        builder.setNeutralButton("Library", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_PICK on the external images collection returns the chosen image's content
                // Uri as the result's data.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 90);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Edit counterpart of addCar. It sends the form fields with the existing car id to
     * CarWs.editCar, then uploads the picture if the image view holds one. The callback's carId
     * shadows the parameter, so the photo goes to the id returned in the callback.
     */
    private void updateCarFinalStep(final Dialog dialog, String carId) {
        if (Utils.hasInternetConnection(getActivity())) {
            ((HomeActivity) getActivity()).showLoading();
            //Obtain values
            EditText makeEt = addCarView.findViewById(R.id.addCarViewMakeEt);
            EditText modelEt = addCarView.findViewById(R.id.addCarViewModelEt);
            EditText plateEt = addCarView.findViewById(R.id.addCarViewPlateEt);
            EditText yearEt = addCarView.findViewById(R.id.addCarViewYearEt);
            EditText colorEt = addCarView.findViewById(R.id.addCarViewColorEt);
            final EditText damageReportEt = addCarView.findViewById(R.id.addCarViewDamageReportEt);

            CarWs.editCar(carId, makeEt.getText().toString(), modelEt.getText().toString(), plateEt.getText().toString(), yearEt
                            .getText().toString(), colorEt.getText().toString(), damageReportEt.getText().toString(),
                    new Interfaces.AddCarInterface() {
                        @Override
                        public void callback(Boolean success, String carId) {
                            // A failed edit keeps the form open and addCarView set, so the user
                            // can retry.
                            if (!success) {
                                if (getActivity() == null) return;
                                ((HomeActivity) getActivity()).stopLoading();
                                ((HomeActivity) getActivity()).errorMessage("There was an error editing your car");
                            } else {
                                //Add the images
                                ImageView carImageView = addCarView.findViewById(R.id.addCarViewCarImage);
                                BitmapDrawable drawable = (BitmapDrawable) carImageView.getDrawable();
                                // Without a picture the edit finishes at once; with one, the
                                // overlay stays on until the upload returns.
                                if (drawable == null) {
                                    if (getActivity() == null) return;
                                    ((HomeActivity) getActivity()).stopLoading();
                                    ((HomeActivity) getActivity()).successMessage("Car edited");
                                    dialog.dismiss();
                                    addCarView = null;
                                    buildView();
                                } else {
                                    try {
                                        Bitmap bitmap = drawable.getBitmap();
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        byte[] b = baos.toByteArray();
                                        String image = Base64.encodeToString(b, Base64.DEFAULT);
                                        // As in addCar, the upload result is not read; the edit
                                        // already succeeded, so "Car edited" is shown either way.
                                        CarWs.addCarPhoto(carId, image, new Interfaces.SuccessInterface() {
                                            @Override
                                            public void callback(Boolean success) {
                                                if (getActivity() == null) return;
                                                ((HomeActivity) getActivity()).stopLoading();
                                                ((HomeActivity) getActivity()).successMessage("Car edited");
                                                dialog.dismiss();
                                                addCarView = null;
                                                buildView();
                                            }
                                        });
                                    } catch (Exception ex) {
                                        //The image could not be sent
                                        if (getActivity() == null) return;
                                        ((HomeActivity) getActivity()).stopLoading();
                                        ((HomeActivity) getActivity()).successMessage("Car edited");
                                        // An exception while encoding or starting the upload still
                                        // ends the flow as a completed edit.
                                        dialog.dismiss();
                                        addCarView = null;
                                        buildView();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Sends name, email, phone and password to UserWs.update, with null in place of an empty
     * password. It is called after areProfileFieldsValid and the password match check. On success
     * the form closes and editProfileView is cleared, so the header can open it again.
     */
    private void updateProfile(final Dialog dialog) {
        ((HomeActivity) getActivity()).hideKeyboard();
        if (Utils.hasInternetConnection(getActivity())) {
            ((HomeActivity) getActivity()).showLoading();
            //Obtain the fields
            EditText nameEt = editProfileView.findViewById(R.id.editProfileUserName);
            EditText emailEt = editProfileView.findViewById(R.id.editProfileUserEmail);
            EditText phoneEt = editProfileView.findViewById(R.id.editProfileUserPhone);

            //password
            EditText passwordEt = editProfileView.findViewById(R.id.editProfileUsePassword);
            String password = passwordEt.getText().toString();
            // A blank password field yields null, while any typed text is sent exactly as entered.
            if (password.equalsIgnoreCase("")) {
                password = null;
            }

            UserWs.update(nameEt.getText().toString(), emailEt.getText().toString(), phoneEt.getText().toString(), password, new
                    Interfaces.SuccessInterface() {
                        @Override
                        public void callback(Boolean success) {
                            if (getActivity() == null) return;
                            ((HomeActivity) getActivity()).stopLoading();
                            // On failure the form stays open with its input so the user can try
                            // again.
                            if (!success) {
                                ((HomeActivity) getActivity()).errorMessage("There was an error updating your profile");
                            } else {
                                dialog.dismiss();
                                editProfileView = null;
                                ((HomeActivity) getActivity()).successMessage("Profile updated");
                            }
                        }
                    });
        }
    }

    /**
     * Receives the camera or gallery result requested by showSelectCarPicture and puts the picture
     * into the open car form's image view. addCar or updateCarFinalStep later read it from there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving while no car form is open are ignored, as is any request code other
        // than the two below.
        if (addCarView != null) {
            ImageView image = addCarView.findViewById(R.id.addCarViewCarImage);
            switch (requestCode) {
                case 80:
                    //Here I validate if I take an image
                    if (resultCode == Activity.RESULT_OK) {
                        // The camera returns its bitmap under the "data" extra, and that bitmap is
                        // shown directly.
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        image.setImageBitmap(photo);
                    }
                    break;
                case 90:
                    //Here we validate if an image was picked
                    if (resultCode == Activity.RESULT_OK) {
                        Uri selectedImage = data.getData();
                        // setImageURI decodes the picked content Uri into the image view,
                        // replacing any earlier pick or photo.
                        image.setImageURI(selectedImage);
                    }
                    break;
            }
        }
    }
}
