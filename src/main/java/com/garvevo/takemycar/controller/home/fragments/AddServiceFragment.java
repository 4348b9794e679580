/*
 * Lets the user pick one of their cars to start a service from, or add a new car through a dialog.
 * onViewCreated wires the add button and loads the car list through CarWs.getAll. Tapping a car
 * hands it to AddServiceManager's shared instance and starts ChooseServiceActivity. While the
 * add-car dialog is open, its content view is kept in addCarView. The make and model pickers and
 * onActivityResult all write into that view, and the make picker records selectedCarMake, which
 * the model picker needs. Saving checks the fields, creates the car, uploads any chosen photo as
 * Base64 PNG, then reloads the list.
 */
package com.garvevo.takemycar.controller.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.addservice.ChooseServiceActivity;
import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.model.network.car.CarWs;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.objects.Car;
import com.garvevo.takemycar.model.objects.CarMake;
import com.garvevo.takemycar.model.objects.CarModel;
import com.garvevo.takemycar.model.utils.AddServiceManager;
import com.garvevo.takemycar.model.utils.Utils;
import com.garvevo.takemycar.view.adapter.CarListAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Every method casts getActivity() to HomeActivity for loading, message and keyboard calls, so
 * this fragment works only inside that activity.
 */
public class AddServiceFragment extends Fragment {

    /**
     * Content view of the open add-car dialog, or null when none is open. Being non-null blocks a
     * second dialog, and the pickers and the photo result look up their target fields through it.
     */
    private View addCarView;
    /**
     * Set only by choosing an entry in the make picker; the model picker uses its id. Nothing in
     * this fragment sets it back to null, so it carries over into the next add-car dialog.
     */
    private CarMake selectedCarMake;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        return inflater.inflate(R.layout.fragment_add, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view just built by onCreateView, so it is the same as the view
        // parameter here.
        final View rootView = this.getView();
        if (rootView != null) {
            Button add = rootView.findViewById(R.id.stepOneAddCar);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddCar();
                }
            });
            // The list is loaded only after the view exists, because setUpCarList finds its
            // ListView through getView().
            setUpCarList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo result that arrives when no dialog is open has no ImageView to go into and is
        // dropped.
        if (this.addCarView != null) {
            ImageView carImage = this.addCarView.findViewById(R.id.addCarViewCarImage);
            // 80: camera capture, 90: pick from gallery
            switch (requestCode) {
                case 80:
                    if (resultCode == Activity.RESULT_OK) {
                        // With no output URI in the capture intent, the camera returns a small
                        // thumbnail Bitmap in the "data" extra, not a full-size image.
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        carImage.setImageBitmap(photo);
                    }
                    break;
                case 90:
                    if (resultCode == Activity.RESULT_OK) {
                        // The gallery returns a content URI, and setImageURI loads the image from
                        // it. Either way, addCar later reads the picture back from this
                        // ImageView's drawable.
                        Uri selectedImage = data.getData();
                        carImage.setImageURI(selectedImage);
                    }
                    break;
            }
        }
    }

    /**
     * Fetches the user's cars and binds them to the list. It is called from onViewCreated and
     * again after a car is added, and each call builds a new adapter that replaces the old one.
     * With no connection it shows the internet error and sends no request. Otherwise showLoading
     * here is paired with stopLoading in the callback.
     */
    private void setUpCarList() {
        final View rootView = this.getView();
        if (rootView == null) {
            return;
        }
        if (!Utils.hasInternetConnection(this.getActivity())) {
            ((HomeActivity)this.getActivity()).errorMessageInternet();
        } else {
            ((HomeActivity)this.getActivity()).showLoading();
            CarWs.getAll(new Interfaces.GetAllCarsInterface() {
                @Override
                public void callback(Boolean success, ArrayList<Car> cars) {
                    // A fragment that has left its activity meanwhile has nothing to show.
                    if (AddServiceFragment.this.getActivity() == null) return;
                    ((HomeActivity)AddServiceFragment.this.getActivity()).stopLoading();
                    // A failure flag and a null list produce the same message. An empty list is
                    // bound as is.
                    if (!success) {
                        ((HomeActivity)AddServiceFragment.this.getActivity()).errorMessage("There was an error obtaining your cars");
                    } else if (cars == null) {
                        ((HomeActivity)AddServiceFragment.this.getActivity()).errorMessage("There was an error obtaining your cars");
                    } else {
                        ListView carsListView = rootView.findViewById(R.id.setpOneListView);
                        final CarListAdapter adapter = new CarListAdapter(cars, AddServiceFragment.this.getActivity());
                        carsListView.setAdapter(adapter);
                        carsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(AddServiceFragment.this.getActivity(), ChooseServiceActivity.class);
                                // The chosen car goes through the shared AddServiceManager, not
                                // through the intent, which carries no extras.
                                AddServiceManager.shared().setSelectedCar(adapter.getItem(position));
                                startActivity(intent);
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Opens the add-car dialog. A tap while addCarView is already set does nothing, so only one
     * dialog exists at a time. Cancel, Back and a tap outside clear it.
     */
    private void showAddCar() {
        if (this.addCarView == null) {
            // No parent is passed because setContentView below makes the dialog window its parent.
            this.addCarView = LayoutInflater.from(this.getActivity()).inflate(R.layout.custom_add_car, null, false);
            final Dialog dialog = new Dialog(this.getActivity());
            DisplayMetrics metrics = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The dialog is sized from the screen in pixels. For example, on a 1080 by 1920
            // display the width is 1080 × 0.85 = 918 and the height is 1920 × 0.55 = 1056, and the
            // int casts below truncate any fraction.
            float dialogWidth = metrics.widthPixels * 0.85f;
            float dialogHeight = metrics.heightPixels * 0.55f;
            // Android requires window features to be requested before any content is set, so this
            // call must stay above setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this.addCarView);
            // The size is set after the content because setContentView can reset the window's
            // layout parameters.
            dialog.getWindow().setLayout((int)dialogWidth,(int)dialogHeight);
            dialog.show();
            Button cancel = this.addCarView.findViewById(R.id.addCarViewCancelButton);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not fire the OnCancelListener below, so this button has to
                    // clear addCarView itself.
                    dialog.dismiss();
                    AddServiceFragment.this.addCarView = null;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    AddServiceFragment.this.addCarView = null;
                }
            });

            Button save = this.addCarView.findViewById(R.id.addCarViewSaveButton);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation only checks that five fields are non-empty. addCar then reads the
                    // same fields, plus the optional damage report.
                    if (!areAddCarFieldsValid()) {
                        ((HomeActivity)AddServiceFragment.this.getActivity()).errorMessage("Please fill all the fields");
                    } else {
                        addCar(dialog);
                    }
                }
            });

            // The make field acts as a button. Its value comes from the server list through
            // showCarMakeDialog, not from typing.
            EditText makeEt = this.addCarView.findViewById(R.id.addCarViewMakeEt);
            makeEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddServiceFragment.this.showCarMakeDialog();
                }
            });

            EditText modelEt = this.addCarView.findViewById(R.id.addCarViewModelEt);
            modelEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Models are fetched by the make's id, so the make has to be chosen before any
                    // models can be shown.
                    if (AddServiceFragment.this.selectedCarMake == null) {
                        ((HomeActivity)AddServiceFragment.this.getActivity()).errorMessage("Please select first the car Maker");
                    } else {
                        AddServiceFragment.this.showCarModelDialog();
                    }
                }
            });

            Button uploadCarPhoto = this.addCarView.findViewById(R.id.addCarUploadImageButton);
            uploadCarPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddServiceFragment.this.showSelectCarPicture();
                }
            });

        }
    }

    /**
     * Returns true only when make, model, plate, year and colour all hold at least one character.
     * The damage report is not checked. A field holding only spaces counts as filled, and with no
     * dialog open the result is false.
     */
    private boolean areAddCarFieldsValid() {
        if (this.addCarView == null) {
            return false;
        }
        EditText makeEt = this.addCarView.findViewById(R.id.addCarViewMakeEt);
        EditText modelEt = this.addCarView.findViewById(R.id.addCarViewModelEt);
        EditText plateEt = this.addCarView.findViewById(R.id.addCarViewPlateEt);
        EditText yearEt = this.addCarView.findViewById(R.id.addCarViewYearEt);
        EditText colorEt = this.addCarView.findViewById(R.id.addCarViewColorEt);
        if (makeEt.getText().toString().equalsIgnoreCase("")) {
            return false;
        }
        if (modelEt.getText().toString().equalsIgnoreCase("")) {
            return false;
        }
        if (plateEt.getText().toString().equalsIgnoreCase("")) {
            return false;
        }
        if (yearEt.getText().toString().equalsIgnoreCase("")) {
            return false;
        }
        if (colorEt.getText().toString().equalsIgnoreCase("")) {
            return false;
        }
        return true;
    }

    /**
     * Hides the keyboard, then fetches the car makes and shows them as a single-choice list.
     * Choosing one fills the make field, clears the model if the make changed, and stores the
     * matching CarMake. With no connection it returns without any message. The loading indicator
     * is shown only once the request is about to go out.
     */
    private void showCarMakeDialog() {
        ((HomeActivity)this.getActivity()).hideKeyboard();
        if (this.addCarView != null) {
            if (!Utils.hasInternetConnection(this.getActivity())) {
                return;
            }
            ((HomeActivity)this.getActivity()).showLoading();
            CarWs.getMakers(new Interfaces.GetCarMakersInterface() {
                @Override
                public void callback(Boolean success, final ArrayList<CarMake> makers) {
                    // If the fragment has left its activity before the reply arrives, no dialog or
                    // message is shown.
                    if (AddServiceFragment.this.getActivity() == null) return;
                    ((HomeActivity)AddServiceFragment.this.getActivity()).stopLoading();
                    if (!success) {
                        ((HomeActivity)AddServiceFragment.this.getActivity()).errorMessage("There was an error obtaining the car makes");
                    } else if (makers == null) {
                        ((HomeActivity)AddServiceFragment.this.getActivity()).errorMessage("There was an error obtaining the car makes");
                    } else {
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(AddServiceFragment.this.getActivity());
                        builderSingle.setTitle("Please select your car maker");

                        // The adapter holds names only, in the same order as makers. The choice is
                        // mapped back to a CarMake by name in the listener below.
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(AddServiceFragment.this.getActivity(), android.R.layout.select_dialog_singlechoice);
                        for (CarMake maker: makers) {
                            arrayAdapter.add(maker.getName());
                        }

                        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        // An AlertDialog built with setAdapter closes itself when an item is
                        // tapped, so this listener does not dismiss it.
                        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String strName = arrayAdapter.getItem(which);
                                if (AddServiceFragment.this.addCarView != null) {
                                    EditText makeEt = AddServiceFragment.this.addCarView.findViewById(R.id.addCarViewMakeEt);
                                    // A model belongs to its make, so another make clears it.
                                    if (!makeEt.getText().toString().equals(strName))
                                        ((EditText) AddServiceFragment.this.addCarView.findViewById(R.id.addCarViewModelEt)).setText("");
                                    makeEt.setText(strName);
                                    // Matching is by name and ignores case, and the first match
                                    // wins. If two makes share a name, the first one in the server
                                    // list is stored.
                                    for (CarMake maker: makers) {
                                        if (maker.getName().equalsIgnoreCase(strName)) {
                                            AddServiceFragment.this.selectedCarMake = maker;
                                            return;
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

    /**
     * Requires selectedCarMake to be non-null; the model field's click handler checks this before
     * calling. Choosing a model only sets the text, so addCar sends the model name, not a model
     * object or id.
     */
    private void showCarModelDialog() {
        ((HomeActivity)this.getActivity()).hideKeyboard();
        if (this.addCarView != null) {
            if (!Utils.hasInternetConnection(this.getActivity())) {
                return;
            }
            ((HomeActivity)this.getActivity()).showLoading();
            // Models are requested for the stored make's id, not for the text currently in the
            // make field.
            CarWs.getModels(this.selectedCarMake.getId(), new Interfaces.GetCarModelsInterface() {
                @Override
                public void callback(Boolean success, final ArrayList<CarModel> models) {
                    if (AddServiceFragment.this.getActivity() == null) return;
                    ((HomeActivity)AddServiceFragment.this.getActivity()).stopLoading();
                    if (!success) {
                        ((HomeActivity)AddServiceFragment.this.getActivity()).errorMessage("There was an error obtaining the car makes");
                    } else if (models == null) {
                        ((HomeActivity)AddServiceFragment.this.getActivity()).errorMessage("There was an error obtaining the car makes");
                    } else {
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(AddServiceFragment.this.getActivity());
                        builderSingle.setTitle("Please select your car model");

                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(AddServiceFragment.this.getActivity(), android.R.layout.select_dialog_singlechoice);
                        for (CarModel model: models) {
                            arrayAdapter.add(model.getModelName());
                        }

                        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String strName = arrayAdapter.getItem(which);
                                if (AddServiceFragment.this.addCarView != null) {
                                    EditText modelEt = AddServiceFragment.this.addCarView.findViewById(R.id.addCarViewModelEt);
                                    modelEt.setText(strName);
                                }
                            }
                        });

                        builderSingle.show();
                    }
                }
            });
        }
    }

    /**
     * Offers camera or gallery as the image source. Calling startActivityForResult on the fragment
     * routes the result to this fragment's onActivityResult. The request codes 80 and 90 must
     * match the cases handled there.
     */
    private void showSelectCarPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("Select car image");
        builder.setMessage("Do you want to select image from:");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        AddServiceFragment.this.startActivityForResult(takePictureIntent, 80);
                    }
                });

        builder.setNeutralButton(
                "Library",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        AddServiceFragment.this.startActivityForResult(pickPhoto , 90);
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * Called only from the Save button of the open dialog, so addCarView is non-null on entry.
     * With no connection it returns silently and leaves the dialog open. On success, a null
     * drawable means no photo was chosen, and the car is finished without an upload.
     */
    private void addCar(final Dialog dialog) {
        if (!Utils.hasInternetConnection(this.getActivity())) {
            return;
        }
        ((HomeActivity)this.getActivity()).showLoading();
        EditText makeEt = this.addCarView.findViewById(R.id.addCarViewMakeEt);
        EditText modelEt = this.addCarView.findViewById(R.id.addCarViewModelEt);
        EditText plateEt = this.addCarView.findViewById(R.id.addCarViewPlateEt);
        EditText yearEt = this.addCarView.findViewById(R.id.addCarViewYearEt);
        EditText colorEt = this.addCarView.findViewById(R.id.addCarViewColorEt);
        EditText damageReportET = this.addCarView.findViewById(R.id.addCarViewDamageReportEt);
        CarWs.addNewCar(makeEt.getText().toString(), modelEt.getText().toString(), plateEt.getText().toString(), yearEt.getText().toString(), colorEt.getText().toString(), damageReportET.getText().toString(), new Interfaces.AddCarInterface() {
            @Override
            public void callback(Boolean success, final String carId) {
                // If creating the car fails, the dialog and addCarView stay as they are, so the
                // user can try again without re-entering anything.
                // Without an activity the messages are skipped, but a picked photo is still sent.
                if (!success) {
                    if (AddServiceFragment.this.getActivity() == null) return;
                    ((HomeActivity)AddServiceFragment.this.getActivity()).stopLoading();
                    ((HomeActivity)AddServiceFragment.this.getActivity()).errorMessage("There was an error adding your car");
                } else {
                    ImageView carPhoto = AddServiceFragment.this.addCarView.findViewById(R.id.addCarViewCarImage);
                    // getDrawable() is null when the user never picked or took a photo, which
                    // selects the no-upload branch.
                    final BitmapDrawable bit = (BitmapDrawable) carPhoto.getDrawable();
                    if (bit == null) {
                        if (AddServiceFragment.this.getActivity() == null) return;
                        ((HomeActivity)AddServiceFragment.this.getActivity()).stopLoading();
                        ((HomeActivity)AddServiceFragment.this.getActivity()).successMessage("Car added");
                        dialog.dismiss();
                        AddServiceFragment.this.addCarView = null;
                        AddServiceFragment.this.setUpCarList();
                    } else {
                        try {
                            Bitmap bitmap = bit.getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG,100, stream);
                            byte[] byteArray = stream.toByteArray();
                            // Base64 turns every 3 bytes into 4 characters. For example, a
                            // 30,000-byte PNG becomes 40,000 characters, and DEFAULT also inserts
                            // line breaks every 76 characters.
                            String base64String = Base64.encodeToString(byteArray, Base64.DEFAULT);
                            // The upload's success flag is not read. The car already exists at
                            // this point, so both outcomes report "Car added", close the dialog
                            // and reload the list.
                            CarWs.addCarPhoto(carId, base64String, new Interfaces.SuccessInterface() {
                                @Override
                                public void callback(Boolean success) {
                                    if (AddServiceFragment.this.getActivity() == null) return;
                                    ((HomeActivity)AddServiceFragment.this.getActivity()).stopLoading();
                                    ((HomeActivity)AddServiceFragment.this.getActivity()).successMessage("Car added");
                                    dialog.dismiss();
                                    AddServiceFragment.this.addCarView = null;
                                    // setUpCarList shows the loading indicator again while the
                                    // refreshed list is fetched, so the new car appears once it
                                    // returns.
                                    AddServiceFragment.this.setUpCarList();
                                }
                            });
                        } catch (Exception e) {
                            // Any exception while reading or encoding the photo ends the same way
                            // as a car added without a photo.
                            if (AddServiceFragment.this.getActivity() == null) return;
                            ((HomeActivity)AddServiceFragment.this.getActivity()).stopLoading();
                            ((HomeActivity)AddServiceFragment.this.getActivity()).successMessage("Car added");
                            dialog.dismiss();
                            AddServiceFragment.this.addCarView = null;
                            AddServiceFragment.this.setUpCarList();
                        }
                    }
                }
            }
        });
    }
}
