/*
 * Drives the profile tab after a demo sign-in. It checks the rows shown for the user, addresses,
 * cars and cards, and the forms that add, edit or delete them. openProfile must run first in each
 * test, because it sets home, which row, open and delete all read. Forms are dialogs found through
 * Robolectric shadows. Results come from the alert text and from the test server's snapshot of the
 * demo account, whose record counts show whether a save reached the server. A saved car photo is
 * fetched back over HTTP and compared byte for byte.
 */
package com.garvevo.takemycar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab and its address, car and card forms. */
public class ProfileTest extends AppTestCase {
    /**
     * The masked number the demo card's row displays; it is used both to find that row and to
     * delete it.
     */
    private static final String VISA = "**** **** **** 1111";
    /**
     * Set by openProfile and null until it runs.
     */
    private HomeActivity home;

    private void openProfile() {
        home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        home.bottomBar.selectTabAtPosition(1);
        // The tab fills its list later, so the test polls until profileLinearLayout exists.
        waitFor("the profile", () -> home.findViewById(R.id.profileLinearLayout) != null);
    }

    /** The profile row whose textId view shows text, or null. */
    private View row(int textId, String text) {
        LinearLayout rows = (LinearLayout) view(home, R.id.profileLinearLayout);
        // Each child is checked in order and the first match is returned. The findViewById check
        // comes first, so text is never read from a row of another kind, such as the header.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i).findViewById(textId) != null && text(rows.getChildAt(i), textId).equals(text))
                return rows.getChildAt(i);
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The rows' images react to touch, not clicks; returns the dialog shown last. */
    private static Dialog touch(View row, int id) {
        // A lone ACTION_DOWN with zero times and coordinates is enough for these images.
        row.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // If the touch opened nothing, this returns whatever dialog was shown before it.
        return ShadowDialog.getLatestDialog();
    }

    /** The button's form, opened after a first one was closed with Back. */
    private Dialog open(int buttonId) {
        return reopenedAfterBack(() -> click(home, buttonId));
    }

    private static void fill(Dialog form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Clicks any view in the form by id, not only a save button, and returns the alert text that
     * follows.
     */
    private static String save(Dialog form, int id) {
        form.findViewById(id).performClick();
        return sweetAlertText();
    }

    private static void yes() {
        // Confirms whichever alert dialog was shown last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps a car form field and picks an item of the list it opens. */
    private static void choose(Dialog form, int field, int item) {
        // The current dialog is remembered so that waitFor can tell when the field's list, which
        // may load later, has replaced it; clickOnItem then picks that list's item by index.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(field).performClick();
        waitFor("the list", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static JSONArray saved(String what) throws Exception {
        return server.snapshot(DEMO_EMAIL).getJSONArray(what);
    }

    private static String fields(JSONObject record, String... keys) {
        // Each value gets a leading space, and substring(1) removes the first one; for example,
        // title and zipcode give " Office 33131" and then "Office 33131". A missing key adds an
        // empty value, and calling with no keys throws.
        String values = "";
        for (String key : keys)
            values += " " + record.optString(key);
        return values.substring(1);
    }

    /** Deletes an address, car or card row: its delete image, the confirmation, and the row is gone. */
    private void delete(int textId, String text, int deleteId, String message, String records) throws Exception {
        // Opens the profile itself, so delete tests don't call openProfile.
        openProfile();
        touch(row(textId, text), deleteId);
        yes();
        assertEquals(message, sweetAlertText());
        assertNull(row(textId, text));
        // The demo account starts with one record of each kind, so zero shows the server removed
        // it.
        assertEquals(0, saved(records).length());
    }

    @Test
    public void profileShowsNameEmailAddressesCarsAndCards() {
        openProfile();
        View header = view(home, R.id.profileLinearLayout);
        assertEquals("Demo User " + DEMO_EMAIL, text(header, R.id.profileItemHeaderUserName) + " " + text(header, R.id.profileItemHeaderEmail));
        assertEquals("100 Biscayne Blvd", text(row(R.id.profileItemAddressTitle, "Home"), R.id.profileItemAddressText));
        assertEquals("Civic", text(row(R.id.profileItemCarBrand, "Honda"), R.id.profileItemCarModel));
        View card = row(R.id.profileItemCardNumber, VISA);
        assertEquals("Demo User 12/35", text(card, R.id.profileItemCardHolderName) + " " + text(card, R.id.profileItemCardExpiration));
    }

    @Test
    public void editProfileSavesNameEmailAndANewPasswordWhenConfirmed() throws Exception {
        openProfile();
        // The edit image sits in the header, which is the profile list's first row.
        Dialog form = reopenedAfterBack(() -> touch(view(home, R.id.profileLinearLayout), R.id.profileHeaderEditImage));
        fill(form, R.id.editProfileUserName, "Dana Demo");
        fill(form, R.id.editProfileUserEmail, "dana@example.com");
        fill(form, R.id.editProfileUsePassword, "secret99");
        fill(form, R.id.editProfileUserConfirmPassword, "secret98");
        // The confirmation differs from the password by one character, so the save is refused.
        assertEquals("The passwords are not equals", save(form, R.id.editProfileUserSaveButton));

        fill(form, R.id.editProfileUserConfirmPassword, "secret99");
        // Snapshots are keyed by email, so after the change the account is read under its new
        // email.
        assertEquals("Profile updated", save(form, R.id.editProfileUserSaveButton));
        // The street address stays the user's own.
        assertEquals("Dana Demo secret99 100 Biscayne Blvd", fields(server.snapshot("dana@example.com").getJSONObject("client"), "fullname", "password", "address"));
    }

    @Test
    public void addAddressValidatesTheZipBeforeSaving() throws Exception {
        openProfile();
        Dialog form = open(R.id.profileItemAddAddress);
        fill(form, R.id.addAddressViewTitle, "Work");
        fill(form, R.id.addAddressViewAddress, "1 Main St");
        fill(form, R.id.addAddressViewCity, "Miami");
        fill(form, R.id.addAddressViewState, "FL");
        fill(form, R.id.addAddressViewZip, "99999");
        form.findViewById(R.id.addAddressViewSaveButton).performClick();
        // The zip error appears later, so its layout is polled; the unchanged count of 1 then
        // shows the refused address never reached the server.
        waitFor("the zip error", () -> form.findViewById(R.id.addAddressViewZipErrorLayout).getVisibility() == View.VISIBLE);
        assertEquals(1, saved("addresses").length());

        fill(form, R.id.addAddressViewZip, "33130");
        assertEquals("Address added", save(form, R.id.addAddressViewSaveButton));
        assertEquals("1 Main St", text(row(R.id.profileItemAddressTitle, "Work"), R.id.profileItemAddressText));
        // Index 1 is the new record, placed after the demo account's existing one.
        assertEquals("33130", saved("addresses").getJSONObject(1).getString("zipcode"));
    }

    @Test
    public void editAddressSavesTheNewValues() throws Exception {
        openProfile();
        Dialog form = reopenedAfterBack(() -> touch(row(R.id.profileItemAddressTitle, "Home"), R.id.profileItemAddressEditButton));
        fill(form, R.id.addAddressViewTitle, "Office");
        fill(form, R.id.addAddressViewZip, "33131");
        assertEquals("Address updated", save(form, R.id.addAddressViewSaveButton));
        // The list is rebuilt after the update, so the test waits for the renamed row before
        // reading the server.
        waitFor("the edited row", () -> row(R.id.profileItemAddressTitle, "Office") != null);
        assertEquals("Office 33131", fields(saved("addresses").getJSONObject(0), "title", "zipcode"));
    }

    @Test
    public void deleteAddressAsksThenDeletes() throws Exception {
        delete(R.id.profileItemAddressTitle, "Home", R.id.profileItemAddressDeleteButton, "Address", "addresses");
    }

    @Test
    public void addCarTakesMakeAndModelFromTheListsAndUploadsThePhoto() throws Exception {
        useArabicDigits(); // the make id still goes out in ASCII digits
        openProfile();
        Dialog form = open(R.id.profileItemAddNewCar);
        // Item index 1 is picked from each list; the row and the record checked below show which
        // make and model that is.
        choose(form, R.id.addCarViewMakeEt, 1);
        choose(form, R.id.addCarViewModelEt, 1);
        fill(form, R.id.addCarViewPlateEt, "NEW42");
        fill(form, R.id.addCarViewYearEt, "2021");
        fill(form, R.id.addCarViewColorEt, "Red");
        // The upload button first asks for confirmation, and only after yes() does the camera
        // intent start.
        form.findViewById(R.id.addCarUploadImageButton).performClick();
        yes();
        waitFor("the camera", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivity().getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The camera's answer is passed straight to the fragment in homeContainer, with the bitmap
        // in the "data" extra where an image-capture result without an output file puts its
        // thumbnail.
        home.getFragmentManager().findFragmentById(R.id.homeContainer)
                .onActivityResult(80, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        assertEquals("Car added", save(form, R.id.addCarViewSaveButton));
        assertEquals("Camry", text(row(R.id.profileItemCarBrand, "Toyota"), R.id.profileItemCarModel));
        // Index 1 is the new car, placed after the demo account's one car.
        JSONObject car = saved("cars").getJSONObject(1);
        assertEquals("Toyota Camry NEW42 2021 Red", fields(car, "make", "model", "plate", "year", "color"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The same bitmap compressed to PNG must equal the bytes served at the record's image
        // path, which shows the uploaded photo is this bitmap unchanged.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertArrayEquals(png.toByteArray(), new URL(Configuration.baseUrlNoBar + car.getString("image")).openStream().readAllBytes());
    }

    @Test
    public void editCarSavesTheNewValues() throws Exception {
        openProfile();
        Dialog form = reopenedAfterBack(() -> touch(row(R.id.profileItemCarBrand, "Honda"), R.id.profileItemCarEditButton));
        fill(form, R.id.addCarViewPlateEt, "EDIT1");
        fill(form, R.id.addCarViewColorEt, "Black");
        assertEquals("Car edited", save(form, R.id.addCarViewSaveButton));
        // Plate and colour change, and the model is kept from the existing record.
        assertEquals("Civic EDIT1 Black", fields(saved("cars").getJSONObject(0), "model", "plate", "color"));
    }

    @Test
    public void deleteCarAsksThenDeletes() throws Exception {
        delete(R.id.profileItemCarBrand, "Honda", R.id.profileItemCarDeleteButton, "Car deleted", "cars");
    }

    @Test
    public void addCardShowsTheValidationMessageOrSavesTheCard() throws Exception {
        openProfile();
        Dialog form = open(R.id.profileItemAddCard);
        // This number differs from the accepted one only in its last digit.
        fill(form, R.id.addCardViewCardNumber, "5555555555554445");
        fill(form, R.id.addCardViewExpiration, "11/30");
        fill(form, R.id.addCardViewCardName, "Dana Demo");
        assertEquals("Invalid number", save(form, R.id.addCardViewSaveButton));
        // The refused card never reached the server, so the count stays at one.
        assertEquals(1, saved("cards").length());

        fill(form, R.id.addCardViewCardNumber, "5555555555554444");
        assertEquals("Card Added", save(form, R.id.addCardViewSaveButton));
        // The new row shows only the last four digits, in the same masked form as VISA.
        assertEquals("Dana Demo", text(row(R.id.profileItemCardNumber, "**** **** **** 4444"), R.id.profileItemCardHolderName));
        assertEquals("5555555555554444", saved("cards").getJSONObject(1).getString("number"));
    }

    @Test
    public void deleteCardAsksThenDeletes() throws Exception {
        delete(R.id.profileItemCardNumber, VISA, R.id.profileItemCardDeleteButton, "Card deleted", "cards");
    }

    @Test
    public void formsRefuseEmptyFieldsAndAModelBeforeAMake() throws Exception {
        openProfile();
        // Each blank form is refused before anything is sent.
        assertEquals("Please fill all the fields", save(open(R.id.profileItemAddAddress), R.id.addAddressViewSaveButton));
        assertEquals("Please fill all the fields", save(open(R.id.profileItemAddCard), R.id.addCardViewSaveButton));
        Dialog car = open(R.id.profileItemAddNewCar);
        assertEquals("Please fill all the fields", save(car, R.id.addCarViewSaveButton));
        // save just clicks and reads the alert, so it also shows what tapping the model field
        // yields when no make has been chosen.
        assertEquals("Please select first the car Maker", save(car, R.id.addCarViewModelEt));
        // One record of each kind remains, so none of the refused forms saved anything.
        assertEquals("1 1 1", saved("addresses").length() + " " + saved("cars").length() + " " + saved("cards").length());
    }
}
